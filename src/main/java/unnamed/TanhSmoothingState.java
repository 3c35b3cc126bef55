package unnamed;

/**
 * Accumulates per-channel sample buffers and writes the sum out scaled and soft-clipped.
 *
 * The scale shrinks with the number of summed sources (capped at 10) and the given resolution.
 */
public class TanhSmoothingState {

    public int rows; // Number of channels expected in each buffer
    public float scale = 1.0f; // Current scale factor that is applied to the accumulated samples
    public int maxSteps; // Source count used for the scale, capped at 10
    public float[][] history; // Accumulated samples per channel
    public float[] initialState; // Samples copied to the output while a reset is pending
    public boolean copyPending; // Indicates that the next round we should change from accumulate to copy

    public TanhSmoothingState(int maxSteps, ResampledAudioSource buffer) {
        rows = buffer.getChannelCount();
        int cols = buffer.getBufferFrames();
        // Sized rows × buffer frames, so framesCollected must never exceed getBufferFrames().
        history = new float[rows][cols];
        this.maxSteps = maxSteps;
        updateScale(1f);
        // Holds the same array as buffer.scratch, so whatever that array contains at write time is
        // what gets output.
        initialState = buffer.scratch;
    }

    public void writeSoftClipped(float[][] buffer, int framesCollected) {
        // While a reset is pending, every row of buffer receives initialState, whether or not it
        // is one of the rows channels.
        if (copyPending) {
            for (float[] output : buffer) {
                System.arraycopy(initialState, 0, output, 0, framesCollected);
            }
        } else {
            float s = this.scale;
            for (int ch = 0; ch < rows; ch++) {
                float[] in = history[ch];
                float[] out = buffer[ch];
                for (int i = 0; i < framesCollected; i++) {
                    float value = in[i] * s;
                    // The clip points line up with the curve: 1.1 · 1.25 − 0.2 · 1.25³ = 1.375 −
                    // 0.390625 = 0.984375, so the output has no jump at ±1.25.
                    if (value <= -1.25f) {
                        out[i] = -0.984375f;
                    } else if (value >= 1.25f) {
                        out[i] = +0.984375f;
                    } else {
                        out[i] = value * 1.1f - 0.2f * value * value * value;
                    }
                }
            }
        }
    }

    public void markReset() {
        copyPending = true;
    }

    public void accumulateOrCopy(float[][] buffer, int framesCollected) {
        // The first accumulate after markReset overwrites history instead of adding to it, and
        // then returns to summing.
        if (copyPending) {
            for (int ch = 0; ch < rows; ch++) {
                System.arraycopy(buffer[ch], 0, history[ch], 0, framesCollected);
            }
            copyPending = false;
        } else {
            for (int ch = 0; ch < rows; ch++) {
                float[] hist = history[ch];
                float[] input = buffer[ch];
                for (int i = 0; i < framesCollected; i++) {
                    hist[i] += input[i];
                }
            }
        }
    }

    public void updateScale(float resolution) {
        int steps = Math.min(10, maxSteps);
        // Example: maxSteps 4 with resolution 1 gives 1 / (1 + 1.68) ≈ 0.373. maxSteps 20 is
        // capped to 10 and gives 1 / (1 + 4.2) ≈ 0.192.
        this.scale = 1f / (1f + 0.42f * (steps * resolution));
    }
}
