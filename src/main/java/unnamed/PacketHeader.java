/*
 * Decodes a fixed bit layout from a BitReader2 in call order, then reads the declared number of
 * SubEntry records from the same reader.
 */
package unnamed;

public class PacketHeader {
    public long serial;
    public byte type;
    public byte[] keyBytes = new byte[13];
    public int flagOne;
    public int flagTwo;
    public byte entryCount;
    public SubEntry[] entries;

    public PacketHeader(BitReader2 source) {
        serial = source.readLong(64);
        type = (byte) source.readBits(8);
        source.readBytes(keyBytes, 12);
        flagOne = source.readBits(1);
        flagTwo = source.readBits(1);
        source.skipBits(110);
        entryCount = (byte) source.readBits(8);

        // entryCount is a signed byte, so counts above 127 turn negative and, like zero, leave
        // entries null.
        if (entryCount > 0) {
            entries = new SubEntry[entryCount];
            for (int i = 0; i < entryCount; ++i) {
                entries[i] = new SubEntry(source);
            }
        }
    }
}
