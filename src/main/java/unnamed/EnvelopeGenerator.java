/*
 * Produces a 0..1 modulation envelope per sample. The setters turn attack and decay times into
 * per-sample steps at the source's rate, and trigger and release switch stages. process advances
 * the stage and writes the shaped level into the voice buffer, while loopMode decides what follows
 * the peak and the end of the decay. init must run before process, as it sets the rate, recomputes
 * the steps and clears the buffer.
 */
package unnamed;

/**
 * Attack-decay modulation envelope (0..1). trigger starts the attack; after the peak it decays to
 * 0. Loop mode 0 stops there, 1 restarts the attack after each decay, 2 holds the peak until
 * release. The curve bends the output: level^(1 + curve), 0 is linear.
 */
public class EnvelopeGenerator extends SynthVoice2 {

    /**
     * HOLD is entered only in loop mode 2 and is left only by release.
     */
    public static final int IDLE = 0, ATTACK = 1, DECAY = 2, HOLD = 3;

    public float sampleRate = 44100f;
    public float attackMs = 10f;
    public float decayMs = 300f;
    public float attackStep;
    public float decayStep;
    public int curve;
    public int loopMode;
    public int stage = IDLE;
    public float level;

    public void init(ResampledAudioSource source) {
        super.init(source, false);
        sampleRate = source.getSampleRateIn();
        setAttack(attackMs);
        setDecay(decayMs);
        reset();
    }

    /** Attack time in ms. */
    public void setAttack(float ms) {
        attackMs = ms;
        // 10 ms at 44100 gives 441 samples and a step of about 0.00227; 0 ms gives a step of 1.
        attackStep = 1f / Math.max(1f, ms * sampleRate / 1000f);
    }

    /** Decay time in ms. */
    public void setDecay(float ms) {
        decayMs = ms;
        // The default 300 ms at 44100 spans 13230 samples.
        decayStep = 1f / Math.max(1f, ms * sampleRate / 1000f);
    }

    public void setCurve(byte curve) {
        this.curve = curve;
    }

    public int getCurve() {
        return curve;
    }

    public void setLoopMode(byte mode) {
        // Modes other than 0, 1 and 2 act as 0: the peak leads to decay, and the decay ends in
        // IDLE.
        loopMode = mode;
    }

    public int getLoopMode() {
        return loopMode;
    }

    @Override
    public void trigger() {
        // The attack restarts from the current level, so a trigger during a decay rises from
        // there.
        stage = ATTACK;
    }

    /** Lets a held envelope decay. */
    @Override
    public void release() {
        // A release during the attack cuts it short and decays from the level reached. In loop
        // mode 1 that decay still restarts the attack at 0, so release does not stop a looping
        // envelope.
        if (stage == HOLD || stage == ATTACK) {
            stage = DECAY;
        }
    }

    public void reset() {
        stage = IDLE;
        level = 0f;
        // The buffer reads 0 until the next process writes it.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0f;
        }
    }

    @Override
    public void process(int frames) {
        float[] out = buffer;
        float lev = level;
        // curve 2 gives an exponent of 3, so a level of 0.5 is written as 0.125.
        float exponent = 1f + curve;
        for (int i = 0; i < frames; i++) {
            switch (stage) {
                case ATTACK:
                    lev += attackStep;
                    if (lev >= 1f) {
                        lev = 1f;
                        stage = loopMode == 2 ? HOLD : DECAY;
                    }
                    break;
                case DECAY:
                    lev -= decayStep;
                    if (lev <= 0f) {
                        lev = 0f;
                        stage = loopMode == 1 ? ATTACK : IDLE;
                    }
                    break;
                default:
                    break;
            }
            float v = exponent == 1f ? lev : (float) Math.pow(lev, exponent);
            out[i] = inverted ? -v : v;
        }
        level = lev;
    }
}
