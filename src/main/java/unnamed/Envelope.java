/*
 * Generates a voice's envelope sample by sample. Setters turn millisecond times into per-sample
 * steps at the sample rate, while trigger and release only change the stage. process walks the
 * stages and writes the shaped level, carrying it between blocks in the level field. init must run
 * before process, since it binds values to the voice buffer and recomputes the steps at the
 * source's rate.
 */
package unnamed;

/**
 * ADSR envelope of a voice: trigger ramps the level up to 1 over the attack time, down to the
 * sustain level over the decay time, and release ramps it to 0 over the release time (held while
 * sustained is set); active turns false once it is down. Times are in ms. process writes the
 * level of every sample into values (the same array as buffer), bent by the curve:
 * level^(1 + curve), 0 is linear. setInverted(true) makes it output -level.
 */
public class Envelope extends SynthVoice2 {

    /**
     * HOLD keeps the sustain level until release. IDLE keeps outputting the current level, which
     * is 0 after reset or a finished release.
     */
    public static final int IDLE = 0, ATTACK = 1, DECAY = 2, HOLD = 3, RELEASE = 4;

    public int updateMask = SynthVoice2.MAX_INDEX;
    public float[] values;
    public boolean active;
    /**
     * While set, a released envelope stays at its level instead of falling; the stage stays
     * RELEASE, so clearing the flag lets the fall resume.
     */
    public boolean sustained;
    public int stage = IDLE;
    public float level;
    public float sampleRate = 44100f;
    public float attackMs = 5f;
    public float decayMs = 100f;
    public float sustainLevel = 1f;
    public float releaseMs = 50f;
    public int curve;
    /**
     * Each step is the per-sample change in level: a span of 1 divided by the stage length in
     * samples.
     */
    public float attackStep;
    public float decayStep;
    public float releaseStep;
    /**
     * bipolar is passed to SynthVoice2.init, and the no-argument constructor sets it true.
     */
    public final boolean bipolar;

    public Envelope() {
        this(true);
    }

    /** bipolar: the level is used as a -1..1 modulation source rather than a 0..1 gain. */
    public Envelope(boolean bipolar) {
        this.bipolar = bipolar;
    }

    /**
     * Times set before init were converted at 44100; setting them again here converts them at the
     * source's rate.
     */
    public void init(ResampledAudioSource source) {
        super.init(source, bipolar);
        values = buffer;
        sampleRate = source.getSampleRateIn();
        setAttack(attackMs);
        setDecay(decayMs);
        setRelease(releaseMs);
        reset();
    }

    /**
     * The stage length in samples is ms * sampleRate / 1000, at least 1. 5 ms at 44100 gives 220.5
     * samples and a step of about 0.00454. 0 ms gives a step of 1, so the stage ends after one
     * sample.
     */
    final float stepFor(float ms) {
        return 1f / Math.max(1f, ms * sampleRate / 1000f);
    }

    public void setAttack(float ms) {
        attackMs = ms;
        attackStep = stepFor(ms);
    }

    /**
     * The step spans 1, so a decay to a sustain of 0.5 ends after half of decayMs; a release from
     * 0.5 likewise takes half of releaseMs.
     */
    public void setDecay(float ms) {
        decayMs = ms;
        decayStep = stepFor(ms);
    }

    public void setRelease(float ms) {
        releaseMs = ms;
        releaseStep = stepFor(ms);
    }

    /** Sustain level 0..1. */
    public void setSustain(float level) {
        // Not clamped: a value above 1 ends the decay on its first sample and holds the level at
        // that value.
        sustainLevel = level;
    }

    public void setCurve(byte curve) {
        this.curve = curve;
    }

    public int getCurve() {
        return curve;
    }

    @Override
    public void trigger() {
        // The attack starts from the current level without resetting it, so a retrigger during
        // release rises from where the level stands.
        stage = ATTACK;
        active = true;
    }

    @Override
    public void release() {
        // A release while IDLE is ignored; from attack, decay or hold, the level falls from its
        // current value.
        if (stage != IDLE) {
            stage = RELEASE;
        }
    }

    public void reset() {
        stage = IDLE;
        level = 0f;
        active = false;
    }

    @Override
    public void process(int frames) {
        float[] out = values;
        float lev = level;
        // curve 1 makes the exponent 2, so a level of 0.5 is written as 0.25; with curve 0,
        // Math.pow is skipped.
        float exponent = 1f + curve;
        for (int i = 0; i < frames; i++) {
            switch (stage) {
                case ATTACK:
                    lev += attackStep;
                    if (lev >= 1f) {
                        lev = 1f;
                        stage = DECAY;
                    }
                    break;
                case DECAY:
                    lev -= decayStep;
                    if (lev <= sustainLevel) {
                        lev = sustainLevel;
                        stage = HOLD;
                    }
                    break;
                case RELEASE:
                    if (sustained) {
                        break;
                    }
                    lev -= releaseStep;
                    if (lev <= 0f) {
                        lev = 0f;
                        stage = IDLE;
                        active = false;
                    }
                    break;
                default:
                    break;
            }
            // an inverted envelope moves its target down instead of up
            float v = exponent == 1f ? lev : (float) Math.pow(lev, exponent);
            out[i] = inverted ? -v : v;
        }
        // Stored so the next block continues where this one stopped.
        level = lev;
    }
}
