/*
 * Tracks the rectified level of a stereo signal block by block. The constructor turns an attack
 * window and a release time into per-sample coefficients. process runs a one-pole rise or fall on
 * each channel and notes the block's peaks. follow also records the louder channel's level before
 * and after the block, while analyze is plain process.
 */
package unnamed;

/**
 * Follows the level of a stereo signal: the level rises towards |x| over the attack window (in
 * frames) and falls back exponentially with the release time. After each block levelLeft and
 * levelRight hold the followed levels and peakLeft and peakRight the block's raw peaks.
 */
public class EnvelopeFollower {

    public static final float DEFAULT_RELEASE = 0.1f; // seconds

    public float attackCoef;
    public float releaseCoef;
    public float levelLeft;
    public float levelRight;
    public float peakLeft;
    public float peakRight;
    /** Combined level at the start of the last followed block (used by follow). */
    public float gain;
    /** Combined level at the end of the last followed block (used by follow). */
    public float smoothing;

    /** window: attack in frames at sampleRate; release in seconds. */
    public EnvelopeFollower(int sampleRate, int window, float release) {
        // A window of 0 or less counts as 1, which makes the level jump straight to |x|. A window
        // of 100 closes 1/100 of the gap on each rising sample.
        attackCoef = 1f / (window < 1 ? 1 : window);
        // This is the per-sample fall factor: 0.1 s at 44100 gives exp(-1/4410), about 0.99977, so
        // the level falls to about 37% after 4410 quieter samples. A release of 0 gives exp of
        // negative infinity, which is 0, so the level drops to 0 on any falling sample.
        releaseCoef = (float) Math.exp(-1.0 / (release * sampleRate));
    }

    /** Attack over window frames, release 0.1 s. */
    public EnvelopeFollower(ResampledAudioSource source, int window) {
        this(source.getSampleRateIn(), window, DEFAULT_RELEASE);
    }

    /** Instant attack, release in seconds. */
    public EnvelopeFollower(ResampledAudioSource source, float release) {
        this(source.getSampleRateIn(), 1, release);
    }

    public void reset() {
        levelLeft = levelRight = 0f;
        peakLeft = peakRight = 0f;
        gain = smoothing = 0f;
    }

    /** Follows both channels over count frames; a mono buffer feeds both levels. */
    public void process(float[][] buffers, int count) {
        float[] left = buffers[0];
        // A one-channel array feeds the same samples to both levels.
        float[] right = buffers.length > 1 ? buffers[1] : buffers[0];
        float attack = attackCoef;
        float release = releaseCoef;
        float levL = levelLeft;
        float levR = levelRight;
        // Peaks restart at 0 for each block, while levels carry over between blocks.
        float peakL = 0f;
        float peakR = 0f;
        for (int i = 0; i < count; i++) {
            float l = left[i] < 0 ? -left[i] : left[i];
            float r = right[i] < 0 ? -right[i] : right[i];
            if (l > peakL) peakL = l;
            if (r > peakR) peakR = r;
            // Above the level, it climbs by a fraction attack of the gap; otherwise it decays by
            // the release factor, even if |x| is only slightly lower.
            levL = l > levL ? levL + (l - levL) * attack : levL * release;
            levR = r > levR ? levR + (r - levR) * attack : levR * release;
        }
        levelLeft = levL;
        levelRight = levR;
        peakLeft = peakL;
        peakRight = peakR;
    }

    public void analyze(float[][] buffers, int count) {
        process(buffers, count);
    }

    /** Like process, and keeps the louder channel's level before (gain) and after (smoothing). */
    public void follow(float[][] buffers, int count) {
        // The previous block's end level becomes gain before this block is measured, so follow
        // must be called once per block for the pair to line up.
        gain = smoothing;
        process(buffers, count);
        smoothing = levelLeft > levelRight ? levelLeft : levelRight;
    }
}
