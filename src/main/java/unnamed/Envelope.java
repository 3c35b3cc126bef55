package unnamed;

/**
 * Gate envelope of a voice: trigger ramps the level up to 1 over attackTime, release ramps it
 * back to 0 over releaseTime (held while sustained is set), and active turns false once it is
 * down. process writes the level of every sample into values (the same array as buffer).
 */
public class Envelope extends SynthVoice2 {

    public static final int IDLE = 0, ATTACK = 1, HOLD = 2, RELEASE = 3;

    public int updateMask = SynthVoice2.MAX_INDEX;
    public float[] values;
    public boolean active;
    public boolean sustained;
    public int stage = IDLE;
    public float level;
    public float attackTime = 0.005f;  // seconds
    public float releaseTime = 0.05f;  // seconds
    public float attackStep;
    public float releaseStep;
    public final boolean bipolar;

    public Envelope() {
        this(true);
    }

    /** bipolar: the level is used as a -1..1 modulation source rather than a 0..1 gain. */
    public Envelope(boolean bipolar) {
        this.bipolar = bipolar;
    }

    public void init(ResampledAudioSource source) {
        super.init(source, bipolar);
        values = buffer;
        float rate = source.getSampleRateIn();
        attackStep = 1f / Math.max(1f, attackTime * rate);
        releaseStep = 1f / Math.max(1f, releaseTime * rate);
        reset();
    }

    public void trigger() {
        stage = ATTACK;
        active = true;
    }

    @Override
    public void release() {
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
        for (int i = 0; i < frames; i++) {
            switch (stage) {
                case ATTACK:
                    lev += attackStep;
                    if (lev >= 1f) {
                        lev = 1f;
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
            out[i] = lev;
        }
        level = lev;
    }
}
