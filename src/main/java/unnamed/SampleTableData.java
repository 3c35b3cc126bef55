/*
 * Holder of the samples and the two byte rows per track read from an old song file; the arrays are
 * kept as given, not copied.
 */
package unnamed;

/**
 * The sample table of an old song file: the samples and two byte rows per track.
 */
public class SampleTableData {
    public SampleEntry[] samples;
    public byte[][] entryBytesA;
    public byte[][] entryBytesB;

    // the fourth value is not stored in these files
    public SampleTableData(SampleEntry[] samples, byte[][] entryBytesA, byte[][] entryBytesB, Object unused) {
        this.samples = samples;
        this.entryBytesA = entryBytesA;
        this.entryBytesB = entryBytesB;
    }
}
