/*
 * Reads a fixed bit layout: 128 bytes (1025>>3) into rawHeader, a 64-bit serial, a one-bit flag,
 * 2071 skipped bits, an 8-bit entry count and then that many PacketHeader records; entries stays
 * null when the count is 0.
 */
package unnamed;

public class ParsedBlock extends Offsettable {
	public byte[] rawHeader = new byte[129];
	public long serial;
	public boolean flagEnabled;
	public int entryCount;
	public PacketHeader[] entries;

	public ParsedBlock(BitReader2 biReader, int blockSizeBytes, boolean parameter) {
		super(parameter, blockSizeBytes);
		serial = 0;
		flagEnabled = false;
		entryCount = 0;
		biReader.readBytes(rawHeader, 1025>>3);
		serial = biReader.readLong(64);
		flagEnabled = biReader.readInt(1) != 0;
		biReader.skipBits(2071);
		entryCount = biReader.readInt(8);
		if (entryCount > 0) {
			entries = new PacketHeader[entryCount];
			for (int i = 0; i < entryCount; ++i) {
				entries[i] = new PacketHeader(biReader);
			}
		}
	}
}
