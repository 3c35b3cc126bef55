/*
 * Produces noise for a voice in one of two ways chosen by setFeedbackEnabled: sampled mode reads a
 * shared, fixed-seed table of values in [-1, 1) at a stepping position, and the other mode draws
 * fresh random values per sample and then runs the block through the SynthFilter generator. reset
 * must run first, since it builds the table, records the caller's voice states and initializes the
 * generator. setLevel and setGainLevel steer the generator, and updateStates maps each voice's
 * source state onto the generator's channel modes.
 */
package unnamed;

import java.util.Random;

public class NoiseEffect extends WavetableVoice3 {
    /**
     * Built by the first reset and shared by all instances; later resets with another sample rate
     * keep the first table.
     */
    public static float[] noiseTable = null;
    public static int noiseTableHalf = 0;
    public static final Random random = new Random(System.currentTimeMillis());
    /**
     * renderBlock re-checks gain only at sample indices n with n & updateMask equal to 0, which
     * includes n = 0.
     */
    public static final int updateMask = SynthVoice2.MAX_INDEX;
    public static final float initialLevel = Defaults.levelOf(6, 0);
    public SynthFilter generator;
    public ProcessingMath.Slot[] lastStates;
    public boolean lowLatency;
    public boolean sampled;
    public int tableIndex;

    public NoiseEffect(boolean lowLatency) {
        super(false);
        this.lowLatency = lowLatency;
        generator = new SynthFilter();
        this.generator.setMode(1);
    }

    @Override
    public void reset(ResampledAudioSource format, SynthVoice2[] voices, ProcessingMath.Slot[] states, Oscillator mathIn) {
        if (noiseTable == null) {
            synchronized (NoiseEffect.class) {
                if (noiseTable == null) {
                    Random seeded = new Random(1378361479131L);
                    int base = (int) (format.getSampleRateIn() / ProcessingMath.lowerLimit);
                    int doubled = base * 2;
                    noiseTableHalf = doubled;
                    // The length works out to 5·base + 200, e.g. base 100 gives 700 entries, and
                    // noiseTableHalf is 2·base.
                    noiseTable = new float[base + doubled + 100 + doubled + 100];
                    int n = 0;

                    for (int length = noiseTable.length; n < length; ++n) {
                        noiseTable[n] = seeded.nextFloat() * 2.0F - 1.0F;
                    }
                }
            }
        }

        this.tableIndex = 0;
        this.lastStates = states;
        this.generator.initialize(format, voices, initialLevel);
        if (this.lowLatency) {
            this.generator.setCutoffIndex(50);
        }

        this.generator.setResonanceIndex(0);
        int voiceCount = voices.length;
        // The superclass gets fresh slots, one per voice, while the caller's array stays in
        // lastStates as the input updateStates reads.
        ProcessingMath.Slot[] freshStates = new ProcessingMath.Slot[voiceCount];

        for (int n = 0; n < voiceCount; ++n) {
            freshStates[n] = new ProcessingMath.Slot();
        }

        super.reset(format, voices, freshStates, mathIn);
    }

    @Override
    public void setGainLevel(float g) {
        super.setGainLevel(g);
        if (this.lowLatency) {
            this.generator.setGain(this.gain);
        }

    }

    @Override
    public void setLevel(float l) {
        super.setLevel(l);
        // The level is scaled by 100 and truncated, so 0.379 becomes index 37; low-latency mode
        // sends it to resonance, otherwise to cutoff.
        boolean low = this.lowLatency;
        SynthFilter filter = this.generator;
        if (low) {
            filter.setResonanceIndex((int) (this.level * 100.0F));
        } else {
            filter.setCutoffIndex((int) (this.level * 100.0F));
        }

    }

    @Override
    public void renderBlock(float[] target, float[] curve1, float offset1, float scale1, float[] curve2, float offset2, float scale2, int count) {
        SynthVoice2[] voices = this.modulators;
        ProcessingMath.Slot[] states = this.sources;
        boolean sampled = this.sampled;
        boolean hasCurve1;
        if (curve1 != null) {
            hasCurve1 = true;
        } else {
            hasCurve1 = false;
        }

        boolean hasCurve2;
        if (curve2 != null) {
            hasCurve2 = true;
        } else {
            hasCurve2 = false;
        }

        boolean hasCurves;
        if (hasCurve1 || hasCurve2) {
            hasCurves = true;
        } else {
            hasCurves = false;
        }

        SynthFilter filter = this.generator;
        boolean mod = this.updated;
        boolean dirty = this.dirty;
        float position = this.cutoffAmount;
        float rate = this.attackScale;
        boolean advance;
        float phase;
        int offset;
        float tableIndex;
        float[] table;
        int tableLength;
        if (sampled) {
            phase = this.resonance;
            tableIndex = this.lastRatio;
            offset = this.tableIndex;
            table = noiseTable;
            tableLength = table.length;
        } else {
            phase = 0.0F;
            tableIndex = 1.0F;
            offset = 0;
            table = null;
            tableLength = 100;
        }

        int mask = updateMask;

        for (int n = 0; n < count; ++n) {
            boolean onBoundary;
            if ((n & mask) == 0) {
                onBoundary = true;
            } else {
                onBoundary = false;
            }

            float value;
            // Java binds && before ||, so computeGain(n, voices, states) is asked only on boundary
            // samples, while curves or a pending update force a recompute on every sample.
            if (onBoundary && this.computeGain(n, voices, states) || hasCurves || mod) {
                rate = this.computeGain(n, onBoundary, voices, states, hasCurve1, curve1, scale1, offset1, hasCurve2, curve2, scale2, offset2);
                // On the first recompute after dirty, phase and position both start at scaledRate
                // and that sample does not advance.
                if (dirty) {
                    phase = position = this.scaledRate;
                    advance = false;
                    dirty = false;
                } else {
                    advance = true;
                }

                if (sampled) {
                    // The table start moves in fifteenths of noiseTableHalf: level 0.5 gives (int)
                    // 7.5 = 7 steps, so with noiseTableHalf 200 the offset is 7 · 13 = 91.
                    offset = (int) (this.level * 15.0F) * (noiseTableHalf / 15);
                    tableIndex = this.lastRatio;
                } else {
                    offset = 0;
                }

                // Carried into this.updated, so a block that had curves starts the next block
                // recomputing too.
                mod = hasCurves;
            } else {
                advance = true;
            }

            // phase wraps at 4096: 4090 plus a step of 10 becomes 4 and restarts position at 0
            // without the usual advance.
            if (sampled && advance) {
                value = phase + tableIndex;
                phase = value;
                if (value >= 4096.0F) {
                    phase = value - 4096.0F;
                    position = 0.0F;
                    advance = false;
                }
            }

            if (advance) {
                position += 1.0F;
                value = rate;
                if (rate < 0.0F) {
                    value = -rate;
                }

                // Position resets once |rate|·position reaches 4096, so with rate -8 it returns to
                // 0 on reaching 512.
                if (value * position >= 4096.0F) {
                    position = 0.0F;
                }
            }

            if (sampled) {
                int raw = (int) position + offset;
                int wrapped = raw;
                // Negative indices clamp to 0 and larger ones wrap by repeated subtraction, so
                // offset 91 plus position 650 in a 700-entry table reads entry 41.
                if (raw < 0) {
                    wrapped = 0;
                } else {
                    for (; wrapped >= tableLength; wrapped -= tableLength) {
                    }
                }

                value = table[wrapped];
            } else {
                value = random.nextFloat() * 2.0F - 1.0F;
            }

            target[n] = value;
        }

        this.cutoffAmount = position;
        this.attackScale = rate;
        if (sampled) {
            this.resonance = phase;
            this.tableIndex = offset;
        } else {
            // Only the random mode goes through the generator, which filters target in place after
            // the loop; sampled output is not filtered here.
            filter.process(target, null, null, 0.0F, count);
        }

        this.updated = mod;
        this.dirty = dirty;
    }

    /**
     * The superclass always sees false; the argument instead selects sampled mode, after which the
     * voice states are rebuilt.
     */
    @Override
    public void setFeedbackEnabled(boolean a) {
        super.setFeedbackEnabled(false);
        this.sampled = a;
        this.updateStates();
    }

    /**
     * Needs reset to have run, since lastStates is null before that. Each voice's flagA is cleared
     * and flagB survives only in sampled mode. In sampled mode source index 1 or 2 is copied and
     * the generator channel disabled; otherwise the index becomes -1 and the channel gets mode 2
     * (low latency) or 1 for source index 1, and mode 3 for index 2. Any other source index clears
     * the channel mode in both modes.
     */
    public void updateStates() {
        int voiceCount = this.modulators.length;
        ProcessingMath.Slot[] sourceStates = this.lastStates;
        ProcessingMath.Slot[] targetStates = this.sources;
        SynthFilter generator = this.generator;
        for (int i = 0; i < voiceCount; i++) {
            ProcessingMath.Slot source = sourceStates[i];
            int state = -1;

            if (source.flagB) {
                targetStates[i].flagA = false;
                if (this.sampled) {
                    targetStates[i].flagB = true;
                } else {
                    targetStates[i].flagB = false;
                }
            } else {
                targetStates[i].flagA = false;
                targetStates[i].flagB = false;
            }

            int sourceState = source.index;
            if (sourceState == 1) {
                if (this.sampled) {
                    state = 1;
                    targetStates[i].index = state;
                    generator.disableChannel(i);
                } else if (this.lowLatency) {
                    generator.setChannelMode(i, 2);
                    targetStates[i].index = -1;
                } else {
                    generator.setChannelMode(i, 1);
                    targetStates[i].index = -1;
                }
            } else if (sourceState != 2) {
                generator.clearChannelMode(i);
                targetStates[i].index = -1;
            } else if (this.sampled) {
                state = 2;
                targetStates[i].index = state;
                generator.disableChannel(i);
            } else if (this.lowLatency) {
                generator.setChannelMode(i, 3);
                targetStates[i].index = -1;
            } else {
                generator.setChannelMode(i, 3);
                targetStates[i].index = -1;
            }
        }
    }
}
