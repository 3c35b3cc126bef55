/*
 * Keeps a per-channel peak level that rises at once to a louder block and otherwise falls by a
 * fixed step per block. The constructor turns the release time into that step, measure updates
 * both levels from one block, and process does the same. A mono buffer set gives the right channel
 * the left level. isIdle becomes true only once both levels have fallen all the way to 0.
 */
package unnamed;

/**
 * Peak meter for a stereo block. process and measure store each channel's peak, falling back
 * over the release time when the signal drops; a level of exactly 0 means silence.
 */
public class ChannelMixer {

    public float leftLevel;
    public float rightLevel;
    public float release;
    public int blocksToIdle;

    /** sampleRate and block length in frames; releaseSeconds is the fall time from 1 to 0. */
    public ChannelMixer(int sampleRate, int blockFrames, float releaseSeconds) {
        // A block length below 1 is taken as 1, so the division on the next line cannot be by
        // zero.
        int frames = blockFrames < 1 ? 1 : blockFrames;
        float blocks = releaseSeconds * sampleRate / frames;
        // Step per block: at 48000 Hz, 256 frames and 0.3 s, blocks is 56.25, so release is about
        // 0.0178. A release shorter than one block drops the level to the new peak in a single
        // block.
        this.release = blocks < 1 ? 1.0f : 1.0f / blocks;
    }

    public ChannelMixer(ResampledAudioSource source) {
        this(source.getSampleRate(), source.getBufferFrames(), 0.3f);
    }

    public void measure(float[][] buffers, int frames) {
        leftLevel = peak(buffers[0], frames, leftLevel);
        // With only one buffer, the right level copies the left one.
        rightLevel = buffers.length > 1 ? peak(buffers[1], frames, rightLevel) : leftLevel;
    }

    public void process(float[][] buffers, int frames) {
        measure(buffers, frames);
    }

    private float peak(float[] data, int frames, float previous) {
        float max = 0f;
        for (int i = 0; i < frames; i++) {
            float v = data[i];
            if (v < 0) v = -v;
            if (v > max) max = v;
        }
        // A peak at or above the stored level replaces it directly, with no attack smoothing.
        if (max >= previous) return max;
        float fallen = previous - release;
        // Values under about -120 dB count as silence
        return fallen > max ? (fallen < 1e-6f ? 0f : fallen) : max;
    }

    public boolean isIdle() {
        return leftLevel == 0f && rightLevel == 0f;
    }
}
