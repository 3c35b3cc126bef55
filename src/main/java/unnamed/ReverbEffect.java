/*
 * Two-channel allpass reverb stage: setup reads the sample rate, channel count and latency, and
 * configure sizes the delay lines from the delay time. updateFeedback derives three gains from
 * delayTime and decayTime. processBlock runs each sample through the left or right allpass in
 * place, advancing wrapping read and write indexes kept between calls. setDecayTime recomputes the
 * gains, and clearBuffers silences the delay lines without moving the indexes.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 Stereo allpass reverb stage with one delay line per channel.
 Call setup() and configure() before processBlock().

 Channel 0 is left, Channel 1 is right
 */
public class ReverbEffect {
    /**
     * These starting gains apply only until configure or setDecayTime calls updateFeedback.
     */
    public float feedbackGain = -0.7f;
    public float dampingGain = 0.51f;
    public float mixGain = 0.7f;
    public float decayTime = 65f;
    public float delayTime;
    public float[][] delayBuffers;
    public int sampleRate;
    public int latencySamples;
    public int bufferLengthA;
    public int bufferLengthB;
    public int writeIndexA;
    public int writeIndexB;
    public int readIndexA;
    public int readIndexB;
    public int channelCount;

    public final void updateFeedback() {
        // fb is the gain that falls to 0.001 over decayTime in steps of delayTime. For example,
        // delayTime 10 and decayTime 65 give fb ≈ 0.346, feedbackGain ≈ -0.346, dampingGain ≈
        // 0.881 and mixGain ≈ 0.346.
        float fb = (float) Math.pow(0.001, delayTime / decayTime);
        feedbackGain = -fb;
        dampingGain = 1.0f - (fb * fb);
        mixGain = fb;
    }

    public void setDecayTime(float decayTime) {
        // An unchanged value skips the pow call.
        if (decayTime != this.decayTime) {
            this.decayTime = decayTime;
            this.updateFeedback();
        }
    }

    /**
     * Only channels 0 and 1 of samples and delayBuffers are read, and each channel array needs at
     * least frameCount entries. Output overwrites the input in place.
     */
    public void processBlock(float[][] samples, int frameCount, boolean checkRange) {
        float[] delayBuf0 = this.delayBuffers[0];
        float[] delayBuf1 = this.delayBuffers[1];
        float[] samp0 = samples[0];
        float[] samp1 = samples[1];
        // Gains and indexes are copied to locals for the loop, and the indexes are stored back
        // after it, so the next block resumes the delay lines where this one stopped.
        float localFeedback = this.feedbackGain;
        float localDamping = this.dampingGain;
        float localMix = this.mixGain;
        int localLengthA = this.bufferLengthA;
        int localLengthB = this.bufferLengthB;
        int localReadA = this.readIndexA;
        int localWriteA = this.writeIndexA;
        int localReadB = this.readIndexB;
        int localWriteB = this.writeIndexB;

        for (int i = 0; i < frameCount; i++) {
            float sampleVal = samp0[i];
            if (checkRange) {
                // attenuate the input
                sampleVal *= 0.25f;
            }
            // Per channel, out = feedbackGain·x + dampingGain·delayed, and the line stores x +
            // mixGain·delayed.
            float monoInput = sampleVal * localFeedback;

            // The read index runs latencySamples ahead of the write index in a ring of
            // bufferLength. It therefore returns the value written bufferLength − latencySamples
            // frames earlier, which is the channel's delay in samples.
            float delayed = delayBuf0[localReadA];
            float wetOutput = monoInput + (localDamping * delayed);
            samp0[i] = wetOutput;

            delayBuf0[localWriteA] = sampleVal + delayed * localMix;

            sampleVal = samp1[i];
            if (checkRange) {
                // attenuate the input
                sampleVal *= 0.25f;
            }
            monoInput = sampleVal * localFeedback;

            delayed = delayBuf1[localReadB];
            wetOutput = monoInput + (localDamping * delayed);
            samp1[i] = wetOutput;

            delayBuf1[localWriteB] = sampleVal + delayed * localMix;

            ++localReadA;
            // Each index advances by one per frame, so the modulo only wraps it from bufferLength
            // back to 0.
            localReadA = (localReadA >= localLengthA) ? localReadA % localLengthA : localReadA;
            ++localWriteA;
            localWriteA = (localWriteA >= localLengthA) ? localWriteA % localLengthA : localWriteA;

            ++localReadB;
            localReadB = (localReadB >= localLengthB) ? localReadB % localLengthB : localReadB;
            ++localWriteB;
            localWriteB = (localWriteB >= localLengthB) ? localWriteB % localLengthB : localWriteB;
        }

        this.readIndexA = localReadA;
        this.writeIndexA = localWriteA;

        this.readIndexB = localReadB;
        this.writeIndexB = localWriteB;
    }

    public void clearBuffers() {
        // Every buffer is zeroed up to the longer of the two lengths, which is the length
        // configure requested.
        int length = (this.bufferLengthA > this.bufferLengthB) ? this.bufferLengthA : this.bufferLengthB;
        int channelCount = this.delayBuffers.length;

        for (int i = 0; i < channelCount; i++) {
            float[] buffer = this.delayBuffers[i];
            for (int j = 0; j < length; j++) {
                buffer[j] = 0.0f;
            }
        }
    }

    // The left and right delays are spread slightly below and above the base delay.
    public void configure(float delay, Effect.BufferProvider provider) {
        this.delayTime = delay;

        // Calculate left and right delay times based on sample rate.
        int leftSamples = (int) (this.sampleRate * ((delay / 1.009) + 0.5)) / 1000;
        int rightSamples = (int) (this.sampleRate * ((delay * 1.009) + 0.5)) / 1000;

        // Both lines are lengthened by latencySamples, so the read index can sit that far ahead of
        // the write index.
        this.bufferLengthA = leftSamples + this.latencySamples; // Pad by latency
        this.bufferLengthB = rightSamples + this.latencySamples; // Pad by latency

        int length = (this.bufferLengthA > this.bufferLengthB) ? this.bufferLengthA : this.bufferLengthB;

        // Both channels get buffers of the longer length, and the shorter line uses only its first
        // bufferLengthA or bufferLengthB entries.
        this.delayBuffers = provider.provide(this.channelCount, length);

        this.writeIndexA = 0;
        this.writeIndexB = 0;

        // Starting the read index at latencySamples with the write index at 0 sets the delay
        // offset described in processBlock.
        this.readIndexB = this.readIndexA = this.latencySamples;

        // The gains must be recomputed because they depend on the new delayTime.
        this.updateFeedback();
    }

    /**
     * Must run before configure, which uses sampleRate, channelCount and latencySamples.
     */
    public void setup(ResampledAudioSource audio) {
        this.sampleRate = audio.getSampleRateIn();
        this.channelCount = audio.getChannelCount();
        this.latencySamples = audio.getBufferFrames();
    }
}
