/*
 * Renders one oscillator block sample by sample. It picks two wavetables by the table position and
 * blends them by its fraction, advances a phase from 0 to 4096 by the increment computeGain
 * returns, and reads the table at the integer phase. Phase, increment, sync phase and the refresh
 * and restart flags are loaded from fields at the start and written back at the end, so each block
 * continues where the previous one stopped. Parameters are recomputed on frame starts where
 * computeGain reports it, on every sample while a modulation input is present, or once after an
 * update flag.
 */
package unnamed;

/**
 * Plain band-limited wavetable oscillator with phase 0 to 4096: it reads the table of the current
 * note range (blended with the next one) without phase shaping. In feedback mode the phase is
 * hard-synced to a second phase running at the base rate.
 */
public class BasicVoice extends WavetableVoice3 {

    public static final float[][] TABLE = WavetableVoice3.tablesHigh;

    /** Parameters can refresh only on samples where (i & FRAME_MASK) == 0. */
    public static final int FRAME_MASK = SynthVoice2.MAX_INDEX;

    public BasicVoice() {
        super(true);
    }

    @Override
    public void renderBlock(final float[] output, final float[] modA, float baseA, float depthA, final float[] modB, float baseB, float depthB, final int count) {
        final SynthVoice2[] voices = this.modulators;
        final ProcessingMath.Slot[] slots = this.sources;
        final boolean feedbackEnabled = this.feedbackEnabled;
        final boolean hasModA = modA != null;
        final boolean hasModB = modB != null;
        final boolean hasMod = hasModA || hasModB;
        boolean refresh = this.updated;
        boolean dirty = this.dirty;
        // running phase, increment and sync phase, kept between blocks like the sibling renderers
        float phase = this.cutoffAmount;
        float increment = this.attackScale;
        float syncPhase = this.resonance;
        float lastRatio = this.lastRatio;
        final float position = this.logGain;
        final int maxTableIndex = WavetableVoice3.maxTableIndex;
        // Example: position 2.25 below maxTableIndex picks tables 2 and 3 with blend 0.25; a
        // position between -1 and 0 truncates to 0 and gives a negative blend, so table 0 is read
        // alone.
        int tableIndex = (int) position;
        float[] table;
        float[] nextTable = null;
        float blend = 0.0f;
        // A position at or below -1 makes tableIndex -1 or less and uses table 0; at or above
        // maxTableIndex the top table is used without blending.
        if (tableIndex + 1 <= 0) {
            table = TABLE[0];
        } else if (tableIndex < maxTableIndex) {
            table = TABLE[tableIndex];
            nextTable = TABLE[tableIndex + 1];
            blend = position - tableIndex;
        } else {
            table = TABLE[maxTableIndex];
        }
        for (int i = 0; i < count; ++i) {
            final boolean frameStart = (i & FRAME_MASK) == 0;
            boolean advance = true;
            // && binds tighter than ||, so the frame check calls computeGain only on frame starts,
            // while a modulation input or a pending refresh forces a recompute on this sample.
            if (frameStart && computeGain(i, voices, slots) || hasMod || refresh) {
                increment = computeGain(i, frameStart, voices, slots, hasModA, modA, depthA, baseA, hasModB, modB, depthB, baseB);
                if (dirty) {
                    // a pending restart sets both phases to scaledRate without advancing
                    phase = this.scaledRate;
                    syncPhase = phase;
                    advance = false;
                    dirty = false;
                }
                if (feedbackEnabled) {
                    // Read again after computeGain so the sync rate follows any change it made.
                    lastRatio = this.lastRatio;
                }
                // With modulation the recompute repeats on every sample; without it, recomputes
                // fall back to frame starts.
                refresh = hasMod;
            }
            if (feedbackEnabled && advance) {
                // Example: a syncPhase of 4000 plus a lastRatio of 200 reaches 4200, so the phase
                // resets to 0, syncPhase keeps 104 and the main phase does not advance on this
                // sample.
                if ((syncPhase += lastRatio) >= 4096) {
                    phase = 0.0f;
                    syncPhase -= 4096;
                    advance = false;
                }
            }
            if (advance) {
                // The loops wrap steps of any size or sign into 0 to 4096; for example 4100
                // becomes 4 and -10 becomes 4086.
                for (phase += increment; phase >= 4096; phase -= 4096) {
                }
                while (phase < 0.0f) {
                    phase += 4096;
                }
            }
            int sampleIndex = (int) phase;
            // A phase set without advancing, such as the restart value, skips the wrap loops, and
            // masking brings it into 0 to 4095.
            if (sampleIndex >= 4096) {
                sampleIndex &= 0xFFF;
            }
            float value = table[sampleIndex];
            if (blend > 0.0f) {
                // Linear blend: with blend 0.25, values 0.8 and 0.4 give 0.8 + (0.4 - 0.8) * 0.25
                // = 0.7.
                value += (nextTable[sampleIndex] - value) * blend;
            }
            output[i] = value;
        }
        this.cutoffAmount = phase;
        this.attackScale = increment;
        this.resonance = syncPhase;
        this.updated = refresh;
        this.dirty = dirty;
    }
}
