/*
 * Collects a stereo signal into rings of the last 1024 samples per channel and turns them into
 * meter bands. write fills the rings on the audio side. process copies each ring out oldest first
 * and runs that channel's Bins transform. prepare converts the band values to smoothed 0..1
 * levels, which getBands returns.
 */
package unnamed;

/**
 * Spectrum of the last block of a stereo signal for the meter strips. The audio side writes
 * blocks with write(); the meter tick runs process(), then prepare(size) and getBands(channel,
 * size) give each channel's bands as 0..1 (a -60..0 dB scale), smoothed over ticks.
 */
public class FFTAnalyzer {

    public static final int TIME_SIZE = 1024;

    public final Bins[] bins = new Bins[2];
    public final float[][] input = new float[2][TIME_SIZE];
    /**
     * block is the unrolled copy handed to the transform, so the ring itself is left as written.
     */
    public final float[][] block = new float[2][TIME_SIZE];
    public int writePos = 0;
    /**
     * volatile so the meter thread sees the flag the audio thread sets when the ring wraps.
     */
    public volatile boolean full = false;
    // Number of bands shown
    public int size = 32;
    public float[][] bands = new float[2][32];

    public FFTAnalyzer(int sampleRate) {
        for (int c = 0; c < 2; c++) {
            bins[c] = new Bins(TIME_SIZE, sampleRate);
            bins[c].setLogAverages(22, 3);
        }
    }

    // Called from the audio thread with each rendered block (mono sources pass one channel).
    public void write(float[][] buffers, int frames) {
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < 2; c++) {
                // A one-channel buffer array fills both rings with the same samples.
                float[] src = buffers[c < buffers.length ? c : 0];
                input[c][writePos] = src[i];
            }
            // The ring wraps every 1024 frames, keeping only the latest 1024.
            if (++writePos == TIME_SIZE) {
                writePos = 0;
                full = true;
            }
        }
    }

    public boolean hasData() {
        return full;
    }

    public int getSize() {
        return size;
    }

    // Starts over with size bands and no smoothing history.
    public void reset(int size) {
        this.size = size;
        // The new arrays are zeroed, so every band rises from 0 on the next prepare.
        bands = new float[2][size];
    }

    // Transforms the last TIME_SIZE samples of both channels.
    public void process() {
        // writePos points at the oldest sample, so the copy runs from oldest to newest.
        int start = writePos;
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < TIME_SIZE; i++) {
                block[c][i] = input[c][(start + i) % TIME_SIZE];
            }
            bins[c].forward(block[c]);
        }
        // Cleared here, so hasData is true again only after another full wrap of the ring.
        full = false;
    }

    /**
     * Maps the log bands onto size display bands. A band rises at once and falls by at most a
     * tenth a tick, so peaks stay visible.
     */
    public void prepare(int size) {
        if (bands[0].length != size) {
            reset(size);
        }
        for (int c = 0; c < 2; c++) {
            Bins fft = bins[c];
            int count = fft.getBandCount();
            for (int b = 0; b < size; b++) {
                // Display bands pick log bands by integer scaling. With 30 log bands and 32
                // display bands, display band 31 reads log band 31*30/32 = 29, and some log bands
                // are read twice.
                float mag = fft.getBandValue(b * count / size);
                // a full-scale sine gives about TIME_SIZE / 4 through the Hann window
                float db = 20f * (float) Math.log10(Math.max(mag * 4f / TIME_SIZE, 1e-6f));
                // Maps -60 dB to 0 and 0 dB to 1: -30 dB gives 0.5, and anything below -60 gives
                // 0.
                float level = Math.max(0f, Math.min(1f, (db + 60f) / 60f));
                float old = bands[c][b];
                // A drop from 0.8 to 0.2 shows 0.7 on this tick and 0.6 on the next.
                bands[c][b] = level >= old ? level : Math.max(level, old - 0.1f);
            }
        }
    }

    public float[] getBands(int channel, int size) {
        // Returns the live array that prepare filled, not a copy; its length is the size last
        // given to prepare or reset.
        return bands[channel];
    }
}
