/*
 * Needs this order for each block: begin clears sum, accumulate runs once per rendered voice, and
 * finish overwrites the target. Skipping begin would carry the previous block's voices into the
 * next one.
 */
package unnamed;

/**
 * Sums the voices of a synth: each voice renders into the block, accumulate adds it to the sum,
 * and finish writes the sum, scaled by the gain, back into the block.
 */
public class VoiceMixer {

    public final float[][] sum;
    public final int maxVoices;
    public float gain = 1.0f;

    public VoiceMixer(int maxVoices, ResampledAudioSource source) {
        this.maxVoices = maxVoices;
        // The sum is sized once from the source, so frames must not exceed getBufferFrames and
        // buffers need at least getChannelCount channels.
        this.sum = new float[source.getChannelCount()][source.getBufferFrames()];
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void begin() {
        for (float[] channel : sum) {
            java.util.Arrays.fill(channel, 0f);
        }
    }

    public void accumulate(float[][] buffers, int frames) {
        for (int c = 0; c < sum.length; c++) {
            float[] s = sum[c];
            float[] b = buffers[c];
            for (int i = 0; i < frames; i++) {
                s[i] += b[i];
            }
        }
    }

    public void finish(float[][] buffers, int frames) {
        float g = gain;
        for (int c = 0; c < sum.length; c++) {
            float[] s = sum[c];
            float[] b = buffers[c];
            for (int i = 0; i < frames; i++) {
                // Voices of 0.3 and 0.4 at gain 0.5 give 0.35.
                b[i] = s[i] * g;
            }
        }
    }
}
