/*
 * Refills a 4096-byte buffer from the stream on demand, shifts its bytes into a long bit cache and
 * returns values of any width from the top of that cache. Every other read is built on
 * readInt(bits), so bit-level and byte-level reads can be mixed at any position. The methods cover
 * FLAC field types: signed and unsigned fixed widths, unary and Rice codes, UTF-8 style frame
 * numbers and little-endian comment lengths.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a FLAC stream bit by bit, most significant bit first. Reads past the end throw
 * EOFException (unchecked here as a RuntimeException wrapper, see {@link #nextByte}).
 */
public class BitReader2 {
    public InputStream in;
    public byte[] buffer = new byte[4096];
    public int pos;
    public int limit;
    // bits taken from the buffer but not used yet, right-aligned
    public long cache;
    public int cacheBits;
    public boolean endOfStream;

    public BitReader2(InputStream in) {
        this.in = in;
    }

    public int nextByte() {
        if (pos == limit) {
            try {
                limit = in.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            pos = 0;
            if (limit <= 0) {
                limit = 0;
                endOfStream = true;
                throw new EndOfStream();
            }
        }
        return buffer[pos++] & 255;
    }

    /** Thrown when the stream ends inside a read. */
    public static class EndOfStream extends RuntimeException {
        public EndOfStream() {
            super(new EOFException());
        }
    }

    /** Unsigned value of the next bits (at most 32). */
    public int readInt(int bits) {
        if (bits == 0) {
            return 0;
        }
        while (cacheBits < bits) {
            // Whole bytes go in at the low end; at most 7 leftover bits plus four bytes is 39
            // bits, which fits the long for a 32-bit read.
            cache = (cache << 8) | nextByte();
            cacheBits += 8;
        }
        cacheBits -= bits;
        // The wanted bits sit just above the cacheBits still kept. Example: cache 1011 holding 4
        // bits, readInt(3) leaves cacheBits 1 and returns 101 = 5; the next line clears those
        // returned bits.
        int value = (int) ((cache >>> cacheBits) & ((1L << bits) - 1));
        cache &= (1L << cacheBits) - 1;
        return value;
    }

    /** Two's complement value of the next bits (at most 32). */
    public int readBits(int bits) {
        if (bits == 0) {
            return 0;
        }
        int value = readInt(bits);
        // Sign extension by shifting up and arithmetically back: 4 bits 1110 (14) become -2.
        return bits == 32 ? value : (value << (32 - bits)) >> (32 - bits);
    }

    /** Unsigned value of the next bits (at most 64). */
    public long readLong(int bits) {
        if (bits <= 32) {
            return readInt(bits) & 0xFFFFFFFFL;
        }
        // The high bits come first in the stream, then a full 32-bit low word.
        long high = readInt(bits - 32) & 0xFFFFFFFFL;
        return (high << 32) | (readInt(32) & 0xFFFFFFFFL);
    }

    /** A little-endian 32-bit value, as Vorbis comments store lengths. */
    public int readInt() {
        int b0 = readInt(8);
        int b1 = readInt(8);
        int b2 = readInt(8);
        int b3 = readInt(8);
        // b3 shifted by 24 lands in the sign bit, so a top byte of 0x80 or more gives a negative
        // int.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    /** Reads len bytes into data, or skips them when data is null. */
    public void readBytes(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            int b = readInt(8);
            if (data != null) {
                data[i] = (byte) b;
            }
        }
    }

    public void skipBits(int bits) {
        while (bits > 32) {
            readInt(32);
            bits -= 32;
        }
        readInt(bits);
    }

    /** Counts zero bits up to the next one bit, which is consumed too. */
    public int readUnary() {
        int zeros = 0;
        while (readInt(1) == 0) {
            zeros++;
        }
        return zeros;
    }

    /** A Rice coded value with parameter k, zig-zag mapped to a signed value. */
    public int readRice(int k) {
        int q = readUnary();
        int u = (q << k) | readInt(k);
        // Zig-zag: even u maps to u/2, odd u to -(u+1)/2. Example k = 2, q = 1, low bits 3: u = 7,
        // giving -4; u = 4 gives 2.
        return (u >>> 1) ^ -(u & 1);
    }

    /** The UTF-8 like coding of frame and sample numbers (up to 36 bits). */
    public long readUtf8Long() {
        int first = readInt(8);
        if ((first & 0x80) == 0) {
            return first;
        }
        int extra = 0;
        int mask = 0x40;
        // Counts the one bits after the top bit. First byte 0xC3 gives extra 1 and mask 0x20, so
        // value starts at 3 and one continuation byte follows.
        while ((first & mask) != 0) {
            extra++;
            mask >>= 1;
        }
        // extra 0 means the first byte is itself a continuation byte (10xxxxxx); more than 6
        // happens only for 0xFF.
        if (extra == 0 || extra > 6) {
            return -1;
        }
        long value = first & (mask - 1);
        for (int i = 0; i < extra; i++) {
            int b = readInt(8);
            // Each continuation byte must be 10xxxxxx; on -1 the bytes read so far stay consumed.
            if ((b & 0xC0) != 0x80) {
                return -1;
            }
            value = (value << 6) | (b & 0x3F);
        }
        return value;
    }

    public void alignToByte() {
        // The cache is filled in whole bytes, so cacheBits % 8 is the unread tail of the current
        // byte.
        readInt(cacheBits % 8);
    }

    /** Whole bytes taken from the underlying stream but not read yet. */
    public int getAvailableByteCount() {
        // Whole bytes still in the bit cache plus bytes left in the buffer.
        return cacheBits / 8 + (limit - pos);
    }
}
