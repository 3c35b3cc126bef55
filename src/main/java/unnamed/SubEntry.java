/*
 * Reads one fixed 96-bit record: 64 bits for offset, 8 for number, and 24 skipped, which leaves
 * the reader just past the record.
 */
package unnamed;

/**
 * One index point of a cue sheet track: offset in samples, index number, 3 reserved bytes.
 */
public class SubEntry {
    public long offset;
    public int number;

    public SubEntry(BitReader2 reader) {
        offset = reader.readLong(64);
        number = reader.readInt(8);
        reader.skipBits(24);
    }
}
