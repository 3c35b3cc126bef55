/*
 * Collects decoded samples: write appends after length and grows data as needed, while clear only
 * resets length so the same array is reused for the next frame. Only the first length entries of
 * getData are valid.
 */
package unnamed;

/**
 * Growable run of 16-bit samples, interleaved by channel; ended marks that no more will come.
 */
public class PcmBuffer {
    public short[] data = new short[0];
    public int length;
    public boolean ended;

    public short[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Makes room for count more samples. */
    public void ensureCapacity(int count) {
        if (length + count > data.length) {
            // Grows to exactly the needed size; for example, length 100 plus 50 more gives a
            // 150-slot array.
            data = java.util.Arrays.copyOf(data, length + count);
        }
    }

    public void write(short[] samples, int offset, int count) {
        ensureCapacity(count);
        System.arraycopy(samples, offset, data, length, count);
        length += count;
    }

    public void clear() {
        length = 0;
    }
}
