/*
 * Wraps an EnvelopeFollower, and init must run before smooth.
 */
package unnamed;

/**
 * Smoothed level of an input signal (an envelope follower with 10 ms attack and 100 ms release),
 * read once per block as a modulation depth.
 */
public class InputSmoother {

    public EnvelopeFollower follower;

    public void init(ResampledAudioSource source) {
        // The attack is the sample rate over 100 samples, e.g. 480 at 48000 Hz, which is 10 ms.
        follower = new EnvelopeFollower(source.getSampleRateIn(), source.getSampleRateIn() / 100,
                EnvelopeFollower.DEFAULT_RELEASE);
    }

    /** Follows count frames of buffers and returns the louder channel's level, at most 1. */
    public float smooth(float[][] buffers, int count) {
        follower.process(buffers, count);
        float level = Math.max(follower.levelLeft, follower.levelRight);
        // The level is clamped only from above: values over 1 become 1, and others pass unchanged.
        return level > 1f ? 1f : level;
    }
}
