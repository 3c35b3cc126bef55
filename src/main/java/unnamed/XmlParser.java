/*
 * parse reads the header fields straight from a DataInputStream and turns the division word into
 * the Sequence's timing. It then loads each track chunk whole into a byte array before handing it
 * to readTrack. readTrack walks that array with a one-element int array as its cursor, which
 * readVarLen and slice advance in place, so every helper leaves the position just past what it
 * consumed. Ticks are summed from the delta times, so each event carries its absolute tick. skip
 * is the only stream helper and serves both the header tail and foreign chunks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a standard MIDI file (header chunk MThd, then one MTrk chunk per track) into a Sequence.
 * Every event becomes a TimestampedValue at its tick; running status is honoured and chunks of
 * other types are skipped.
 */
public class XmlParser {

    public Sequence parse(InputStream inputStream) throws IOException, MessageException {
        DataInputStream in = new DataInputStream(inputStream);
        if (in.readInt() != 0x4D546864) { // "MThd"
            throw new MessageException("Invalid MIDI file: no MThd header");
        }
        // headerLength counts the bytes after the length field. The three shorts read next take 6
        // of them, so the skip below drops whatever is left, and nothing when the length is 6 or
        // less.
        int headerLength = in.readInt();
        in.readUnsignedShort(); // format
        int trackCount = in.readUnsignedShort();
        int division = in.readUnsignedShort();
        skip(in, headerLength - 6);

        float divisionType;
        int resolution;
        // High bit set means SMPTE timing. Example: division 0xE728 gives the byte 0xE7, which is
        // -25, so fps is 25, and the low byte 0x28 gives 40 ticks per frame. The value 29 is
        // stored as 29.97.
        if ((division & 0x8000) != 0) {
            // SMPTE: frames per second as a negative byte, then ticks per frame.
            int fps = -((byte) (division >> 8));
            divisionType = fps == 29 ? 29.97F : fps;
            resolution = division & 0xFF;
        } else {
            // Ticks per quarter note: divisionType 0 marks this case, and the whole 15-bit value
            // is the resolution.
            divisionType = 0.0F;
            resolution = division;
        }
        Sequence sequence = new Sequence(divisionType, resolution);

        // A foreign chunk undoes its increment with t--, so trackCount counts only MTrk chunks. An
        // end of stream before a chunk header stops the loop and returns the tracks read so far.
        for (int t = 0; t < trackCount; t++) {
            int chunkType;
            int length;
            try {
                chunkType = in.readInt();
                length = in.readInt();
            } catch (EOFException e) {
                break;
            }
            if (chunkType != 0x4D54726B) { // not "MTrk"
                skip(in, length);
                t--;
                continue;
            }
            // readFully throws EOFException if the stream ends inside the chunk, so a truncated
            // track never reaches readTrack.
            byte[] chunk = new byte[length];
            in.readFully(chunk);
            readTrack(chunk, sequence.addTrack());
        }
        return sequence;
    }

    public void readTrack(byte[] chunk, PatternEvent track) throws MessageException {
        // A one-element array, so that readVarLen and slice can move the shared position.
        int[] pos = {0};
        long tick = 0;
        // Starts at 0, which no branch accepts: a data byte before any channel status ends in the
        // exception below.
        int runningStatus = 0;
        while (pos[0] < chunk.length) {
            tick += readVarLen(chunk, pos);
            int status = chunk[pos[0]] & 0xFF;
            // A byte below 0x80 is data, so pos is not advanced and the byte is read again below
            // as the first data byte.
            if (status < 0x80) {
                // Running status: the data byte belongs to the previous status.
                status = runningStatus;
            } else {
                pos[0]++;
            }
            ByteMessage message;
            // Meta event: type byte, variable length, then data. It is added here, and continue
            // skips the second add, so it leaves runningStatus unchanged. Example: FF 2F 00 is end
            // of track and stops reading even if bytes remain.
            if (status == 0xFF) {
                int type = chunk[pos[0]++] & 0xFF;
                int len = readVarLen(chunk, pos);
                byte[] data = slice(chunk, pos, len);
                MetaMessage meta = new MetaMessage();
                meta.setData(type, data, len);
                message = meta;
                track.add(new TimestampedValue(message, tick));
                if (type == 0x2F) {
                    break; // end of track
                }
                continue;
            } else if (status == 0xF0 || status == 0xF7) {
                int len = readVarLen(chunk, pos);
                SysexMessage sysex = new SysexMessage();
                sysex.setMessage(status, slice(chunk, pos, len), len);
                message = sysex;
            } else if (status >= 0x80 && status < 0xF0) {
                runningStatus = status;
                int command = status & 0xF0;
                // Program change (0xC0) and channel pressure (0xD0) carry one data byte, the
                // others two. For example, 0x93 becomes a 3-byte message and 0xC3 a 2-byte one.
                int dataBytes = (command == 0xC0 || command == 0xD0) ? 1 : 2;
                byte[] bytes = new byte[1 + dataBytes];
                bytes[0] = (byte) status;
                for (int i = 1; i <= dataBytes; i++) {
                    bytes[i] = chunk[pos[0]++];
                }
                message = new ChannelEvent(bytes);
            } else {
                // Reached by 0xF1 to 0xFE other than 0xF7, and by a running-status byte with no
                // status before it.
                throw new MessageException("Invalid MIDI file: status byte 0x" + Integer.toHexString(status));
            }
            track.add(new TimestampedValue(message, tick));
        }
    }

    /** A variable-length quantity: 7 bits a byte, high bit set on all but the last. */
    public static int readVarLen(byte[] data, int[] pos) {
        // Groups come high first: each byte shifts the value left 7 and adds its low 7 bits.
        // Example: 0x81 0x00 gives (1 << 7) | 0 = 128, and 0x7F alone gives 127. Reading past the
        // array end throws ArrayIndexOutOfBoundsException.
        int value = 0;
        int b;
        do {
            b = data[pos[0]++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public static byte[] slice(byte[] data, int[] pos, int len) {
        // Copies len bytes at the cursor and moves the cursor past them. A len beyond the array
        // end makes System.arraycopy throw IndexOutOfBoundsException.
        byte[] out = new byte[len];
        System.arraycopy(data, pos[0], out, 0, len);
        pos[0] += len;
        return out;
    }

    public static void skip(DataInputStream in, int count) throws IOException {
        // skipBytes may skip fewer bytes than asked, so it loops. A return of 0 means the stream
        // ended and becomes EOFException. A count of 0 or less skips nothing.
        while (count > 0) {
            int skipped = in.skipBytes(count);
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }
}
