/*
 * Views one page as a header slice of buffer starting at offset and a body slice of data.
 * Accessors read header fields little-endian at fixed offsets. writeChecksum runs a table-driven
 * CRC over the header and then the body, and stores the result in header bytes 22 to 25. The table
 * is filled once, when the class loads.
 */
package unnamed;

public class OggPage {
    public static int[] crcTable = new int[256];

    static {
        for (int i = 0; i < crcTable.length; i++) {
            crcTable[i] = computeCrcTableEntry(i);
        }
    }

    public byte[] buffer;
    public int offset;
    public int headerLength;
    public byte[] data;
    public int dataOffset;
    public int dataLength;

    public static int computeCrcTableEntry(int index) {
        // Each entry is computed MSB-first. Index 1 starts as 0x01000000 and reaches 0x80000000
        // after seven shifts; the eighth shift plus the XOR then yields 0x04c11db7.
        int r = index << 24;
        for (int i = 0; i < 8; i++) {
            if ((r & 0x80000000) != 0) {
                r = (r << 1) ^ 0x04c11db7;
            } else {
                r = (r << 1);
            }
        }

        return r;
    }

    public int isBeginOfStream() {
        // Returns the masked flag bit rather than a boolean: 2 when set and 0 otherwise.
        // isContinued and isEndOfStream give 1 and 4.
        return buffer[offset + 5] & 2;
    }

    public void writeChecksum() {
        int r = 0;
        for (int i = 0; i < headerLength; i++) {
            // The running value starts at zero. Its top byte, XORed with the next input byte,
            // indexes the table.
            r = (r << 8) ^ crcTable[((r >>> 24) & 0xff) ^ (buffer[offset + i] & 0xff)];
        }

        for (int i = 0; i < dataLength; i++) {
            r = (r << 8) ^ crcTable[((r >>> 24) & 0xff) ^ (data[dataOffset + i] & 0xff)];
        }

        // Stored least-significant byte first.
        buffer[offset + 22] = (byte) r;
        buffer[offset + 23] = (byte) (r >>> 8);
        buffer[offset + 24] = (byte) (r >>> 16);
        buffer[offset + 25] = (byte) (r >>> 24);
    }

    public int isContinued() {
        return buffer[offset + 5] & 1;
    }

    public int isEndOfStream() {
        return buffer[offset + 5] & 4;
    }

    public long getGranulePosition() {
        // Bytes 6 to 13 form a 64-bit little-endian value; byte 6 equal to 1 with the rest 0 gives
        // 1.
        long gp = (buffer[offset + 13] & 0xff);
        gp = (gp << 8) | (buffer[offset + 12] & 0xff);
        gp = (gp << 8) | (buffer[offset + 11] & 0xff);
        gp = (gp << 8) | (buffer[offset + 10] & 0xff);
        gp = (gp << 8) | (buffer[offset + 9] & 0xff);
        gp = (gp << 8) | (buffer[offset + 8] & 0xff);
        gp = (gp << 8) | (buffer[offset + 7] & 0xff);
        gp = (gp << 8) | (buffer[offset + 6] & 0xff);

        return gp;
    }

    public int getSerialNumber() {
        int sn = (buffer[offset + 18] & 0xff);
        sn |= (buffer[offset + 19] & 0xff) << 8;
        sn |= (buffer[offset + 20] & 0xff) << 16;
        sn |= (buffer[offset + 21] & 0xff) << 24;

        return sn;
    }

    public int getSequenceNumber() {
        int sn = (buffer[offset + 14] & 0xff);
        sn |= (buffer[offset + 15] & 0xff) << 8;
        sn |= (buffer[offset + 16] & 0xff) << 16;
        sn |= (buffer[offset + 17] & 0xff) << 24;

        return sn;
    }

    public int getVersion() {
        return buffer[offset + 4] & 0xff;
    }
}
