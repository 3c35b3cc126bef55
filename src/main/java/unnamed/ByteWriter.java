/*
 * Collects bits in a long and writes each completed byte to out. Example: writeBits(5, 3) then
 * writeBits(0x1F, 5) writes 0xBF. A partial byte stays in bits until more bits arrive.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Writes values bit by bit, most significant bit first, into a byte array stream.
 */
public class ByteWriter {
    public ByteArrayOutputStream out;
    public long bits;
    public int bitCount;

    public ByteWriter(ByteArrayOutputStream out) {
        this.out = out;
    }

    public void writeBits(long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bits = (bits << 1) | ((value >>> i) & 1);
            if (++bitCount == 8) {
                out.write((int) bits);
                bits = 0;
                bitCount = 0;
            }
        }
    }

    public void writeBytes(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            writeBits(data[i] & 255, 8);
        }
    }
}
