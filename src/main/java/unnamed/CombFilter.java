/*
 * Runs one stereo comb stage over a block, using a circular delay line per channel with slightly
 * different lengths. setup reads the rate and channel count. configure sizes the lines, resets the
 * positions and sets the feedback. processBlock then advances the positions, which persist across
 * blocks. setDecayTime recomputes the feedback only when the value changes.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * Stereo feedback comb filter of a Schroeder reverb, one delay line per channel. Call setup() and
 * configure() before processBlock(). The feedback gives a 60 dB decay over decayTime ms.
 */
public class CombFilter {
    /**
     * Stays 0 until configure or setDecayTime computes it, so before then the lines never feed
     * back.
     */
    public float feedbackGain;
    /**
     * In milliseconds, like delayTime, so only their ratio enters the gain.
     */
    public float decayTime = 500f;
    public float delayTime;
    public float[][] delayBuffers;
    public int sampleRate;
    public int channelCount;
    public int bufferLengthA;
    public int bufferLengthB;
    public int indexA;
    public int indexB;

    /** Example: delayTime 29.7, decayTime 500: 0.001^0.0594 ≈ 0.663. */
    public final void updateFeedback() {
        // delayTime / decayTime is the share of the decay time covered by one pass through the
        // line. Each pass multiplies by the gain, so after decayTime the signal is down to 0.001
        // of its level, which is -60 dB.
        feedbackGain = (float) Math.pow(0.001, delayTime / decayTime);
    }

    public void setDecayTime(float decayTime) {
        // An unchanged value skips the pow call.
        if (decayTime != this.decayTime) {
            this.decayTime = decayTime;
            updateFeedback();
        }
    }

    /**
     * Filters the first two channels of input into output. With overwrite the output is replaced,
     * otherwise the comb output is added, so parallel combs sum into one buffer.
     */
    public void processBlock(float[][] input, float[][] output, int frameCount, boolean overwrite) {
        // Only lines and channels 0 and 1 are used, so delayBuffers, input and output each need at
        // least two arrays.
        float[] line0 = delayBuffers[0];
        float[] line1 = delayBuffers[1];
        float[] in0 = input[0];
        float[] in1 = input[1];
        float[] out0 = output[0];
        float[] out1 = output[1];
        float fb = feedbackGain;
        int lengthA = bufferLengthA;
        int lengthB = bufferLengthB;
        int a = indexA;
        int b = indexB;
        for (int i = 0; i < frameCount; i++) {
            // y[n] = x[n - d] + fb * y[n - d]: the line holds x + fb * delayed
            float delayedA = line0[a];
            float delayedB = line1[b];
            // New input enters at a quarter of its level on top of the fed-back delayed sample.
            line0[a] = in0[i] * 0.25f + fb * delayedA;
            line1[b] = in1[i] * 0.25f + fb * delayedB;
            if (overwrite) {
                out0[i] = delayedA;
                out1[i] = delayedB;
            } else {
                out0[i] += delayedA;
                out1[i] += delayedB;
            }
            // Each channel wraps at its own length, so the left and right outputs repeat at
            // different periods.
            if (++a >= lengthA) a = 0;
            if (++b >= lengthB) b = 0;
        }
        // Storing the positions back lets the next block continue where this one ended.
        indexA = a;
        indexB = b;
    }

    public void clearBuffers() {
        // Both buffers were allocated with the longer length, so clearing that many samples covers
        // each line whole.
        int length = bufferLengthA > bufferLengthB ? bufferLengthA : bufferLengthB;
        for (float[] buffer : delayBuffers) {
            for (int j = 0; j < length; j++) {
                buffer[j] = 0f;
            }
        }
    }

    /** Left and right delays are spread slightly below and above delay (ms). */
    public void configure(float delay, Effect.BufferProvider provider) {
        delayTime = delay;
        // Example at 48000 Hz and 29.7 ms: A gets 1412 frames and B gets 1438. The value is
        // truncated to an int and then divided by 1000 as an integer, and at least 1 frame is
        // kept.
        bufferLengthA = Math.max(1, (int) (sampleRate * (delay / 1.009)) / 1000);
        bufferLengthB = Math.max(1, (int) (sampleRate * (delay * 1.009)) / 1000);
        int length = bufferLengthA > bufferLengthB ? bufferLengthA : bufferLengthB;
        // channelCount comes from setup, so setup must have run first. Only the first two buffers
        // are read.
        delayBuffers = provider.provide(channelCount, length);
        // Positions restart at 0 for the new buffers. Their contents are whatever the provider
        // returned.
        indexA = indexB = 0;
        // Feedback uses the nominal delay, not the spread left and right lengths.
        updateFeedback();
    }

    /** Must run before configure. */
    public void setup(ResampledAudioSource audio) {
        // The input-side rate is used, because configure converts milliseconds to frames at this
        // rate.
        sampleRate = audio.getSampleRateIn();
        channelCount = audio.getChannelCount();
    }
}
