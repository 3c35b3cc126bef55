/*
 * Keeps a ring buffer of the last SIZE stereo samples, which write fills from the audio thread.
 * Once the buffer has wrapped, full turns on. process then copies the samples oldest first into
 * points, computes the correlation and clears full until the next wrap of writePos.
 */
package unnamed;

/**
 * Stereo phase of the last block for the meter strip: the points the phase scope plots (left
 * and right samples) and the correlation of the two channels, -1 (opposite) to 1 (mono).
 */
public class VectorScope {

    public static final int SIZE = 1024;

    public final float[][] input = new float[2][SIZE];
    public final float[][] points = new float[2][SIZE];
    public float correlation = 0f;
    public int writePos = 0;
    public volatile boolean full = false;

    // Called from the audio thread with each rendered block.
    public void write(float[][] buffers, int frames) {
        for (int i = 0; i < frames; i++) {
            input[0][writePos] = buffers[0][i];
            // A mono block feeds channel 0 to both sides, which gives a correlation of 1 whenever
            // it is not silent.
            input[1][writePos] = buffers[buffers.length > 1 ? 1 : 0][i];
            if (++writePos == SIZE) {
                writePos = 0;
                full = true;
            }
        }
    }

    public boolean hasData() {
        return full;
    }

    // Copies the last SIZE samples into points and measures their correlation.
    public void process() {
        double lr = 0, ll = 0, rr = 0;
        int start = writePos;
        for (int i = 0; i < SIZE; i++) {
            float l = input[0][(start + i) % SIZE];
            float r = input[1][(start + i) % SIZE];
            points[0][i] = l;
            points[1][i] = r;
            lr += l * r;
            ll += l * l;
            rr += r * r;
        }
        double norm = Math.sqrt(ll * rr);
        // Identical channels give 1 and r = -l gives -1. Silence makes norm 0, which is kept as
        // correlation 0 so no division by zero happens.
        correlation = norm > 0 ? (float) (lr / norm) : 0f;
        full = false;
    }
}
