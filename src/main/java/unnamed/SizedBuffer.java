/*
 * Records two size indices and configures its FftTables with twice the first, so setSize(8, 3)
 * configures 16.
 */
package unnamed;

public class SizedBuffer {
    public int width;
    public int height;

    public FftTables buffer;

    public SizedBuffer() {
        buffer = new FftTables();
    }

    public void setSize(int sampleRateIndex, int bitRateIndex) {
        width = sampleRateIndex;
        height = bitRateIndex;

        buffer.configure(sampleRateIndex * 2);
    }
}
