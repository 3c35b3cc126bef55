/*
 * Callers set sampleRate, then call prepare, init or initWithBuffers to size and allocate the two
 * delay lines. After that they set the pitch through setPitch or the ratio fields and call process
 * for each block. writePos and delay carry the heads' positions from one block to the next, so a
 * stream plays on without clicks between blocks.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * Delay-line pitch shifter: two read heads sweep through a window behind the write head at the
 * pitch ratio and are crossfaded with triangular gains, so one fades in while the other jumps
 * back. The pitch factor is pitchRatio * ratio; the output lags by half a window (getLatency).
 */
public class PitchShiftEngine {

    public static final float DEFAULT_WINDOW_MS = 20f; // per overlap step

    public int sampleRate = 44100;
    public int overlap = 2;
    /** Pitch factor from setPitch (or set directly). */
    public float pitchRatio = 1f;
    /** Extra pitch factor, 1 when unused. */
    public float ratio = 1f;
    /**
     * -128 is outside toSemitones' 0 to 100 input, so the first setPitch always computes a ratio,
     * and after resetPitch the next one does too.
     */
    public int pitchValue = -128;

    public int windowSize;
    public int lineLength;
    public float[][] lines;
    public int writePos;
    public float delay; // delay of the first head in frames, 0..windowSize

    public PitchShiftEngine() {
    }

    /** overlap scales the window: a larger value gives longer, smoother grains. */
    public PitchShiftEngine(int overlap) {
        this.overlap = overlap < 1 ? 1 : overlap;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Allocates the delay lines for the current sample rate. */
    public void prepare() {
        computeSizes();
        lines = new float[2][lineLength];
        clear();
    }

    public void init(int sampleRate) {
        this.sampleRate = sampleRate;
        prepare();
    }

    /** Like init, with the delay lines taken from the first provider. */
    public void initWithBuffers(int sampleRate, Effect.BufferProvider... providers) {
        this.sampleRate = sampleRate;
        computeSizes();
        lines = providers[0].provide(2, lineLength);
        clear();
    }

    final void computeSizes() {
        // Example: 44100 Hz and overlap 2 give 44100 * 20 * 2 / 1000 = 1764 frames, lineLength
        // 1766 and a latency of 882 frames; very low rates are held to 16 frames.
        windowSize = Math.max(16, (int) (sampleRate * DEFAULT_WINDOW_MS * overlap / 1000f));
        lineLength = windowSize + 2;
    }

    public int getLatency() {
        return windowSize / 2;
    }

    /** 0..100 to -12..+12 semitones, 50 is unchanged. */
    public int toSemitones(int value) {
        // Example: 50 gives 12 - 12 = 0; 100 gives +12, ratio 2; 37 gives 8.88, truncated to 8, so
        // -4.
        return (int) (value / 100.0F * 24.0F) - 12;
    }

    public void setPitch(int value) {
        if (value == pitchValue) {
            return;
        }
        pitchValue = value;
        pitchRatio = (float) Math.pow(2.0, toSemitones(value) / 12.0);
    }

    public void resetPitch() {
        pitchValue = -128;
    }

    public String formatPitch(int value) {
        return FormatUtils.format(toSemitones(value));
    }

    public void clear() {
        if (lines != null) {
            for (float[] line : lines) {
                java.util.Arrays.fill(line, 0f);
            }
        }
        writePos = 0;
        delay = 0f;
    }

    public void reset() {
        clear();
    }

    /** Shifts the first two channels of in into out; in and out may be the same arrays. */
    public void process(float[][] in, float[][] out, int count) {
        // lines must already exist from prepare, init or initWithBuffers, since they are used here
        // without a check.
        float[] line0 = lines[0];
        float[] line1 = lines[1];
        float[] in0 = in[0];
        // Mono input feeds both lines, and a single output array receives only the left result.
        float[] in1 = in.length > 1 ? in[1] : in[0];
        float[] out0 = out[0];
        float[] out1 = out.length > 1 ? out[1] : null;
        int length = lineLength;
        float window = windowSize;
        float half = window * 0.5f;
        // the delay shrinks when the heads read faster than the writer
        float step = 1f - pitchRatio * ratio;
        int w = writePos;
        float d = delay;
        for (int i = 0; i < count; i++) {
            line0[w] = in0[i];
            line1[w] = in1[i];
            // The second head stays half a window away, so when d wraps, where g1 is 0, the other
            // head carries full gain and hides the jump.
            float d2 = d + half;
            if (d2 >= window) d2 -= window;
            // triangular gains: 0 at the window edges, 1 in the middle; the two sum to 1
            float g1 = 1f - Math.abs(2f * d / window - 1f);
            float g2 = 1f - g1;
            float l = g1 * read(line0, w, d, length) + g2 * read(line0, w, d2, length);
            float r = g1 * read(line1, w, d, length) + g2 * read(line1, w, d2, length);
            out0[i] = l;
            if (out1 != null) out1[i] = r;
            d += step;
            if (d >= window) d -= window;
            else if (d < 0f) d += window;
            if (++w >= length) w = 0;
        }
        writePos = w;
        delay = d;
    }

    static float read(float[] line, int writePos, float delay, int length) {
        // delay stays below the window, so pos is never more than one length below zero and a
        // single addition wraps it.
        float pos = writePos - delay;
        if (pos < 0f) pos += length;
        int i0 = (int) pos;
        float frac = pos - i0;
        int i1 = i0 + 1;
        if (i1 >= length) i1 -= length;
        if (i0 >= length) i0 -= length;
        // Linear interpolation: pos 10.25 returns line[10] + 0.25 * (line[11] - line[10]).
        return line[i0] + (line[i1] - line[i0]) * frac;
    }
}
