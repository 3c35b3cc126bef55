/*
 * renderBlock writes count samples into output. Each sample is read from one wavetable, or from a
 * blend of two neighbours chosen once per block from logGain. The inherited computeGain overloads
 * decide when parameters refresh and what the phase increment is. On each refresh the split point
 * is recomputed from feedbackEnabled and levelSquared. With feedbackEnabled set, a second
 * accumulator advancing by lastRatio hard-syncs the main phase. The pending-reset flag dirty and
 * the forced-refresh flag updated are read at entry and carried into the next block.
 */
package unnamed;

/**
 * Wavetable oscillator with phase 0 to 4096. A split point bends the phase so it reaches the
 * table's midpoint at the split.
 */
public class SplitPhaseRenderer extends WavetableVoice3 {
    /**
     * Kept between blocks but recomputed on every refresh, so a stored value only sets the scales
     * used before a block's first refresh.
     */
    public float splitPoint;

    /**
     * Indexed first by table number, then by sample index from 0 to 4095.
     */
    public static final float[][] TABLE = WavetableVoice3.tablesMid;

    /**
     * Parameters can refresh only on samples where (i & FRAME_MASK) == 0.
     */
    public static final int FRAME_MASK = SynthVoice2.MAX_INDEX;

    @Override
    public void renderBlock(final float[] output, final float[] modA, float baseA, float depthA, final float[] modB, float baseB, float depthB, final int count) {
        final SynthVoice2[] voices = this.modulators;
        final ProcessingMath.Slot[] envelopes = this.sources;
        float split = this.splitPoint;
        float lowScale = 1.0f / split;
        final boolean feedbackEnabled = this.feedbackEnabled;
        // The split must stay strictly between 0 and 4096, or one of the two scales becomes
        // infinite.
        float highScale = 1.0f / (4096.0f - split);
        final boolean hasModA = modA != null;
        final boolean hasModB = modB != null;
        final boolean hasMod = hasModA || hasModB;
        boolean forceRefresh = this.updated;
        boolean dirty = this.dirty;
        // These fields keep the running phase, increment and sync phase between blocks and are
        // written back at the end.
        float phase = this.cutoffAmount;
        float increment = this.attackScale;
        float syncPhase = this.resonance;
        float lastRatio = this.lastRatio;
        final float position = this.logGain;
        final int tableIndex = (int) position;
        final int nextIndex = tableIndex + 1;
        float[] table;
        float[] nextTable;
        float blend;
        // The int cast truncates toward zero: a position of -1 or below uses table 0 alone.
        // Between -1 and 0, blend comes out negative, so no blend is applied.
        if (nextIndex <= 0) {
            table = SplitPhaseRenderer.TABLE[0];
            nextTable = null;
            blend = 0.0f;
        } else {
            final int maxTableIndex = WavetableVoice3.maxTableIndex;
            if (tableIndex < maxTableIndex) {
                table = SplitPhaseRenderer.TABLE[tableIndex];
                nextTable = SplitPhaseRenderer.TABLE[nextIndex];
                // Example: position 2.25 blends tables 2 and 3 with weight 0.25. At or past
                // maxTableIndex the last table is used alone.
                blend = position - tableIndex;
            } else {
                table = SplitPhaseRenderer.TABLE[maxTableIndex];
                nextTable = null;
                blend = 0.0f;
            }
        }
        for (int i = 0; i < count; ++i) {
            // True at i = 0 and wherever i shares no set bits with FRAME_MASK.
            final boolean frameStart = ((i & SplitPhaseRenderer.FRAME_MASK) == 0x0);
            boolean advance = true;
            // Reads as (frameStart && needsUpdate) || hasMod || forceRefresh, so any modulation
            // input forces a refresh on every sample.
            if (frameStart && this.computeGain(i, voices, envelopes) || hasMod || forceRefresh) {
                // The returned increment is used for every sample until the next refresh.
                increment = this.computeGain(i, frameStart, voices, envelopes, hasModA, modA, depthA, baseA, hasModB, modB, depthB, baseB);
                // A pending reset sets both phases to scaledRate and skips advancing on this
                // sample.
                if (dirty) {
                    phase = this.scaledRate;
                    syncPhase = phase;
                    advance = false;
                    dirty = false;
                }
                if (feedbackEnabled) {
                    // This refreshes the sync step and pins the split at 2048, which maps the
                    // phase onto the table linearly while syncing.
                    lastRatio = this.lastRatio;
                    split = 2048.0f;
                } else {
                    // Example: modAmount 0 gives 2048, which is a linear mapping; modAmount 1
                    // gives 40.96.
                    split = (0.5f - this.levelSquared * 0.49f) * 4096;
                }
                lowScale = 1.0f / split;
                highScale = 1.0f / (4096 - split);
                // A forceRefresh from the previous block yields at most one refresh here unless
                // modulation is present.
                forceRefresh = hasMod;
            }
            // Hard sync: restart the phase whenever the sync phase wraps
            if (feedbackEnabled && advance) {
                // Example: syncPhase 4000 with lastRatio 200 reaches 4200, so the phase restarts
                // at 0, syncPhase becomes 104, and this sample adds no increment.
                if ((syncPhase += lastRatio) >= 4096) {
                    phase = 0.0f;
                    syncPhase -= 4096;
                    advance = false;
                }
            }
            if (advance) {
                // These loops wrap increments of any size or sign back into 0 to 4096.
                for (phase += increment; phase >= 4096; phase -= 4096) {
                }
                // Negative increments end up here: phase 100 plus -300 gives -200, which is lifted
                // to 3896.
                while (phase < 0.0f) {
                    phase += 4096;
                }
            }
            // Map the phase onto the table so that the split point lands on its middle
            float scaled;
            // Example with split 1024: phase 512 maps to 1024, and phase 2560 maps to
            // 1536/3072*2048+2048 = 3072.
            if (phase < split) {
                scaled = phase * lowScale * 2048.0f;
            } else {
                scaled = (phase - split) * highScale * 2048.0f + 2048.0f;
            }
            int sampleIndex = (int) scaled;
            // Float rounding can give 4096; masking wraps it to 0. This assumes tables of at least
            // 4096 entries.
            if (sampleIndex >= 4096) {
                sampleIndex &= 0xFFF;
            }
            final float sample = table[sampleIndex];
            float value;
            // When blend is not positive, nextTable, which may be null, is never read.
            if (blend > 0.0f) {
                // Linear blend between neighbouring tables: sample 0.8, next 0.4 and blend 0.25
                // give 0.8 - 0.4 * 0.25 = 0.7.
                value = sample + (nextTable[sampleIndex] - sample) * blend;
            } else {
                value = sample;
            }
            output[i] = value;
        }
        this.cutoffAmount = phase;
        this.attackScale = increment;
        this.resonance = syncPhase;
        // The next block starts from this split, so its scales before any refresh match the last
        // ones used here.
        this.splitPoint = split;
        // With count 0 nothing runs and every field keeps its value. Otherwise updated ends as
        // hasMod if any refresh happened.
        this.updated = forceRefresh;
        this.dirty = dirty;
    }

    public SplitPhaseRenderer() {
        super(true);
    }
}
