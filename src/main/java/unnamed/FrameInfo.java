/*
 * Reads three fields from a BitReader2 in fixed order, two 64-bit values then a 16-bit one, and
 * prints them as key=value pairs.
 */
package unnamed;

public class FrameInfo {
    public long sampleNumber;
    public long streamOffset;
    public int frameSamples;

    public FrameInfo(BitReader2 y) {
        this.sampleNumber = y.readLong(64);
        this.streamOffset = y.readLong(64);
        this.frameSamples = y.readBits(16);
    }

    public String toString() {
        return ("sampleNumber=" + this.sampleNumber) + " streamOffset=" + this.streamOffset + " frameSamples=" + this.frameSamples;
    }
}
