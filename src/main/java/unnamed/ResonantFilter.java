/*
 * Keeps cutoff and resonance values, set directly or by index, and turns them into biquad
 * coefficients lazily: the setters, setFilterType and reset only raise coeffsDirty, and
 * processBlock recomputes at its first sample when the flag is set. configure must run before
 * processing or setting cutoffs, because it derives binScale and nyquistBins from the source's
 * input rate and resets the histories. processBlock filters pcm[0] and pcm[1] in place with shared
 * coefficients but separate histories, held in state1–state4 and in state5–state7 plus
 * historyState between calls.
 */
package unnamed;

/**
 * Stereo biquad filter (low-pass, high-pass or band-pass) with clamped state
 * and soft saturation of the output.
 */
public class ResonantFilter {

    public static final double PI_UP = Math.nextUp(Math.PI);
    public static final double TWO_POW_52 = Double.longBitsToDouble(4841369599423283200L);
    public static final double TWO_POW_NEG_54 = Double.longBitsToDouble(4363988038922010624L);
    public static final double MIN_NORMAL = Double.longBitsToDouble(4503599627370496L);
    public static final double LN2 = StrictMath.log(2.0);
    public static final double EXP_OVERFLOW_LIMIT = Double.longBitsToDouble(4649454530587146735L);
    public static final double EXP_UNDERFLOW_LIMIT = Double.longBitsToDouble(-4573606559926636463L);
    public static final double[] COS_TABLE = MathTables.expPosTable;
    public static final double[] SIN_TABLE = MathTables.expNegTable;
    public static final double[] WINDOW_TABLE = MathTables.expFineTable;
    public static final double LOG_STEP = TWO_POW_52 / LN2;
    public static final double MAX_BIAS = TWO_POW_52 * 1023.0;
    public static final double TABLE_SIZE_LOG = Math.ceil((StrictMath.log(0.7357588823428847 + LN2) - LN2 - StrictMath.log(LN2)) * LOG_STEP);

    public static final double[] FREQ_TABLE = MathTables.freqTable;
    public static final double[] BIN_TABLE = MathTables.logInvValues;
    public static final double[] SLOPE_TABLE = MathTables.pow2Table;
    public static final float[] FLOAT_TABLE_A = MathTables.sinTable;
    public static final float[] FLOAT_TABLE_B = MathTables.sinhTable;
    public static final float[] FLOAT_TABLE_C = MathTables.cosTable;
    public static final float[] FLOAT_TABLE_D = MathTables.tanTable;
    public static final float[] FREQ_CURVE = MathTables2.freqCurve;

    /**
     * Damping factor √2 in the low- and high-pass formulas gives the 1/√2 quality factor of a
     * Butterworth response.
     */
    public static final float SQRT2 = (float)StrictMath.sqrt(2.0);
    public static final float SQRT2_MINUS = (SQRT2 - 0.05f);
    public static final float LN2_F = (float)StrictMath.log(2.0);
    /**
     * Second channel's output from two samples back (y[n-2]); carried between processBlock calls
     * and zeroed by reset.
     */
    public float historyState;

    // ====================================================================

    public boolean coeffsDirty;
    /**
     * Holds the input sample rate truncated to an int, set by configure.
     */
    public int fftSize;
    /**
     * Half the input sample rate in Hz, truncated; upper bound for frequencies from getFrequency
     * and setCutoff. It is zero until configure runs.
     */
    public int nyquistBins;
    /**
     * Equals 0.957 / sample rate, so cutoff * binScale is the cutoff as a fraction of the sample
     * rate, scaled by 0.957; e.g. 1000 Hz at 44100 gives about 0.0217.
     */
    public float binScale;
    public float invNyquist;

    /**
     * Biquad coefficients shared by both channels. Low- and high-pass use y = coef0·x + coef1·x1 +
     * coef4·x2 − coef2·y1 − coef3·y2; band-pass uses only coef0, coef2 and coef3.
     */
    public float coef0;
    public float coef1;
    public float coef4;
    public float coef2;
    public float coef3;
    /**
     * First channel (pcm[0]) history: state1 and state2 are the last two clipped inputs, state3
     * and state4 the last two clipped outputs.
     */
    public float state1;
    public float state2;
    public float state3;
    public float state4;
    /**
     * Second channel (pcm[1]) history: state5 and state6 hold its input history, state7 and
     * historyState its last two outputs.
     */
    public float state5;
    public float state6;
    public float state7;

    /**
     * These defaults match the no-argument constructor; the four-argument constructor overwrites
     * all of them except filterType, cutoffIndex and resonanceIndex.
     */
    public float minFreq = 1;  // Hz
    public float maxFreq = 14000;  // Hz
    public float freqRange = 14000.0f - 1.0f;
    public float cutoff = 14000;
    public float resonanceMin = 0.5f;
    public float resonanceMax = 10f;
    public float resonanceRange = 10.0f - 0.5f;
    public float resonance = 0.5f;
    /**
     * 1 selects low-pass, 2 high-pass and 9 band-pass; processBlock leaves the samples untouched
     * for any other value.
     */
    public int filterType = 1;
    /**
     * Built from 100 · 14000 / 14000 through MathTables2.round; the constructors do not recompute
     * it, so with other limits it need not match cutoff until setCutoffIndex runs.
     */
    public int cutoffIndex = (int) MathTables2.round(100.0f * 14000.0f / 14000.0f);
    /**
     * Index 0 maps to resonanceMin, matching the initial resonance.
     */
    public int resonanceIndex = 0;

    public ResonantFilter(float minFreq, float maxFreq) {
        this(minFreq, maxFreq, 0.5f, 10f);
    }

    public ResonantFilter() {
        this(1, 14000f);
    }

    /**
     * Starts at the widest setting: cutoff at maxFreq, resonance at resonanceMin. nyquistBins
     * stays 0 until configure, so a setCutoff call before it ends at minFreq.
     */
    public ResonantFilter(float minFreq, float maxFreq, float resonanceMin,
                          float resonanceMax) {
        this.minFreq = minFreq;
        this.maxFreq = maxFreq;
        freqRange = maxFreq - minFreq;
        cutoff = maxFreq;

        this.resonanceMin = resonanceMin;
        this.resonanceMax = resonanceMax;
        resonanceRange = resonanceMax - resonanceMin;
        resonance = resonanceMin;
    }

    /**
     * Truncates toward zero, e.g. a frequency of 440.9 gives "440Hz".
     */
    public String formatFrequency(int cutoffIndex) {
        float freq = getFrequency(cutoffIndex);
        return String.valueOf((int)freq) + "Hz";
    }

    public int getCutoffIndex() {
        return cutoffIndex;
    }

    /**
     * Formats getResonance(index) through FloatFormat with 1 as the second argument; e.g. index 50
     * with default limits formats 5.25.
     */
    public String formatResonance(int resonanceIndex) {
        float res = getResonance(resonanceIndex);
        return String.valueOf(FloatFormat.format(res, 1));
    }

    /**
     * Derives every rate-dependent value from the source's input rate, e.g. 44100 Hz gives fftSize
     * 44100, nyquistBins 22050 and binScale ≈ 2.17e-5, then resets so the next block rebuilds the
     * coefficients with them.
     */
    public void configure(ResampledAudioSource audioInfo) {
        float rate = (float)audioInfo.getSampleRateIn();

        fftSize = (int)rate;
        nyquistBins = (int)(rate * 0.5f);
        binScale = (1.0f / fftSize) * 0.957f;
        invNyquist = 1.0f / (rate * 0.5f);

        reset();
    }

    /**
     * Reads every tenth FREQ_CURVE entry, so cutoffIndex * 10 must be a valid index into it. E.g.
     * a curve value of 0.5 with the defaults gives 1 + 0.5·13999 = 7000.5 Hz, then the result is
     * capped at nyquistBins.
     */
    public float getFrequency(int cutoffIndex) {
        float freq = minFreq + FREQ_CURVE[cutoffIndex * 10] * freqRange;
        if (freq > nyquistBins) {
            return nyquistBins;
        }
        return freq;
    }

    /**
     * Linear mapping: index 0 gives resonanceMin and 100 gives resonanceMax; e.g. with 0.5..10,
     * index 50 yields 0.5 + 50·9.5/100 = 5.25. Indexes outside 0..100 are not clamped.
     */
    public float getResonance(int resonanceIndex) {
        float res = resonanceMin + resonanceIndex * resonanceRange / 100;
        return res;
    }

    /**
     * Filters the first num samples of pcm[0] and pcm[1] in place, so both arrays must hold at
     * least num samples. With sponge set, each sample becomes the dry input plus depth times the
     * shaped filter output; otherwise it is replaced by the shaped output.
     */
    public void processBlock(float[][] pcm, int num, boolean sponge, float depth) {
        // Fields are copied into locals and stored back after the loop. For an unknown filter type
        // the flag is written back unchanged.
        boolean coeffsDirty = this.coeffsDirty;

        float maxFreq = this.maxFreq;
        int type = filterType;

        float[] inputs = pcm[0];
        float[] outputs = pcm[1];

        if (type == 1) {
            // Low-pass biquad
            float binScale = this.binScale;
            float coef0 = this.coef0;
            float coef1 = this.coef1;
            float coef4 = this.coef4;
            float coef2 = this.coef2;
            float coef3 = this.coef3;
            float state1 = this.state1;
            float state2 = this.state2;
            float state3 = this.state3;
            float state4 = this.state4;
            float state5 = this.state5;
            float state6 = this.state6;
            float state7 = this.state7;
            float history = historyState;

            int i = 0;
            while (i < num) {
                // Coefficients are rebuilt at most once per call, at the first sample, because the
                // local flag is cleared below.
                if (coeffsDirty) {
                    float cutoff = this.cutoff;
                    // Cutoff is held within 80 Hz..maxFreq regardless of minFreq.
                    if (cutoff < 80.0f) {
                        cutoff = 80.0f;
                    } else if (cutoff > maxFreq) {
                        cutoff = maxFreq;
                    }
                    float normFreq = cutoff * binScale;
                    // Capping at 0.45, and skipping the table below 0.1, keeps the table index in
                    // 205..1638.
                    if (normFreq > 0.45f) {
                        normFreq = 0.45f;
                    }
                    // cot(pi * f): approximated for small f, otherwise from the tangent table
                    float warped;
                    if (normFreq < 0.1f) {
                        // E.g. 1000 Hz at 44100 Hz: normFreq ≈ 0.0217, so warped ≈ 1/(0.0217·π) ≈
                        // 14.7.
                        warped = 1.0f / (normFreq * 3.1415927f);
                    } else {
                        warped = FLOAT_TABLE_D[(int) ((0.5f - normFreq) * 4096.0f + 0.5f)];
                    }
                    float warpedSq = warped * warped;
                    float damping = SQRT2 * warped;
                    // Butterworth low-pass normalised by 1/(1 + √2·K + K²); the feed-forward gains
                    // coef0, 2·coef0 and coef0 sum with the feedback terms to unity gain at DC.
                    // With K ≈ 14.7 this gives coef0 ≈ 0.0042.
                    coef0 = 1.0f / (damping + 1.0f + warpedSq);
                    coef1 = coef0 * 2.0f;
                    coef2 = (1.0f - warpedSq) * coef1;
                    coeffsDirty = false;
                    coef3 = (1.0f - damping + warpedSq) * coef0;
                    coef4 = coef0;
                }

                float firstIn = inputs[i];
                float firstOut = coef0 * firstIn + coef1 * state1 + state2 * coef4 - coef2 * state3 - state4 * coef3;
                float firstMagnitude;
                if (firstIn <= 0.0f) {
                    firstMagnitude = -firstIn;
                } else {
                    firstMagnitude = firstIn;
                }
                // Values below 1e-8 in magnitude are flushed to exactly 0 and the rest are clamped
                // to ±1.5. Only these clipped values enter the history, which keeps the recursion
                // bounded.
                float firstClippedIn = firstMagnitude < 1e-08 ? 0.0f : firstIn < -1.5f ? -1.5f : firstIn > 1.5f ? 1.5f : firstIn;
                // state1 and state3 are clipped in place before the shift at the loop end moves
                // them into state2 and state4.
                if ((state1 <= 0.0f ? -state1 : state1) < 1e-08) {
                    state1 = 0.0f;
                } else if (state1 < -1.5f) {
                    state1 = -1.5f;
                } else if (state1 > 1.5f) {
                    state1 = 1.5f;
                }
                float firstClippedOut = (firstOut <= 0.0f ? -firstOut : firstOut) < 1e-08 ? 0.0f : firstOut < -1.5f ? -1.5f : firstOut > 1.5f ? 1.5f : firstOut;
                if ((state3 <= 0.0f ? -state3 : state3) < 1e-08) {
                    state3 = 0.0f;
                } else if (state3 < -1.5f) {
                    state3 = -1.5f;
                } else if (state3 > 1.5f) {
                    state3 = 1.5f;
                }
                float firstShaped;
                // Soft clipper 1.1·y − 0.2·y³, held at ±0.984375 beyond ±1.25, where the cubic
                // reaches exactly that value (1.375 − 0.390625), so the curve is continuous.
                if (firstOut <= -1.25f) {
                    firstShaped = -0.984375f;
                } else if (firstOut >= 1.25f) {
                    firstShaped = 0.984375f;
                } else if (firstOut != firstOut) {
                    firstShaped = 0.0f;
                } else {
                    firstShaped = firstOut * 1.1f - firstOut * 0.2f * firstOut * firstOut;
                }
                // E.g. input 0.2, shaped 0.1 and depth 0.5 give 0.25.
                if (sponge) {
                    inputs[i] = firstIn + firstShaped * depth;
                } else {
                    inputs[i] = firstShaped;
                }

                float secondIn = outputs[i];
                // The second channel uses the same formula, with state5/state6 as its input terms
                // and state7/historyState as its output history.
                float secondOut = coef0 * secondIn + coef1 * state5 + state6 * coef4 - coef2 * state7 - history * coef3;
                float secondClippedIn = (secondIn <= 0.0f ? -secondIn : secondIn) < 1e-08 ? 0.0f : secondIn < -1.5f ? -1.5f : secondIn > 1.5f ? 1.5f : secondIn;
                if ((state5 <= 0.0f ? -state5 : state5) < 1e-08) {
                    state6 = 0.0f;
                } else if (state5 < -1.5f) {
                    state6 = -1.5f;
                } else if (state5 > 1.5f) {
                    state6 = 1.5f;
                } else {
                    state6 = state5;
                }
                float secondClippedOut = (secondOut <= 0.0f ? -secondOut : secondOut) < 1e-08 ? 0.0f : secondOut < -1.5f ? -1.5f : secondOut > 1.5f ? 1.5f : secondOut;
                if ((state7 <= 0.0f ? -state7 : state7) < 1e-08) {
                    state7 = 0.0f;
                } else if (state7 < -1.5f) {
                    state7 = -1.5f;
                } else if (state7 > 1.5f) {
                    state7 = 1.5f;
                }
                float secondShaped;
                if (secondOut <= -1.25f) {
                    secondShaped = -0.984375f;
                } else if (secondOut >= 1.25f) {
                    secondShaped = 0.984375f;
                } else if (secondOut != secondOut) {
                    secondShaped = 0.0f;
                } else {
                    secondShaped = secondOut * 1.1f - secondOut * 0.2f * secondOut * secondOut;
                }
                if (sponge) {
                    outputs[i] = secondIn + secondShaped * depth;
                } else {
                    outputs[i] = secondShaped;
                }

                // For each history pair the older slot must take the previous value before the
                // newer slot is overwritten, e.g. state2 = state1 before state1 = firstClippedIn.
                i++;
                state5 = secondClippedIn;
                history = state7;
                state7 = secondClippedOut;
                state2 = state1;
                state1 = firstClippedIn;
                state4 = state3;
                state3 = firstClippedOut;
            }

            // Coefficients are stored back too, so later calls reuse them until coeffsDirty is
            // raised again.
            this.coef0 = coef0;
            this.coef1 = coef1;
            this.coef4 = coef4;
            this.coef2 = coef2;
            this.coef3 = coef3;
            this.state1 = state1;
            this.state2 = state2;
            this.state3 = state3;
            this.state4 = state4;
            this.state5 = state5;
            this.state6 = state6;
            this.state7 = state7;
            historyState = history;
        } else if (type == 2) {
            // High-pass biquad
            float binScale = this.binScale;
            float coef0 = this.coef0;
            float coef1 = this.coef1;
            float coef4 = this.coef4;
            float coef2 = this.coef2;
            float coef3 = this.coef3;
            float state1 = this.state1;
            float state2 = this.state2;
            float state3 = this.state3;
            float state4 = this.state4;
            float state5 = this.state5;
            float state6 = this.state6;
            float state7 = this.state7;
            float history = historyState;

            int i = 0;
            while (i < num) {
                if (coeffsDirty) {
                    float cutoff = this.cutoff;
                    if (cutoff < 80.0f) {
                        cutoff = 80.0f;
                    } else if (cutoff > maxFreq) {
                        cutoff = maxFreq;
                    }
                    float normFreq = cutoff * binScale;
                    if (normFreq > 0.45f) {
                        normFreq = 0.45f;
                    } else if (normFreq < 0.0001f) {
                        normFreq = 0.0001f;
                    }
                    // tan(pi * f): approximated for small f, otherwise from the tangent table
                    float warped;
                    if (normFreq < 0.05f) {
                        warped = normFreq * 3.1415927f;
                    } else {
                        // Here the table is read at normFreq·4096 rounded, covering indexes
                        // 205..1843 for normFreq 0.05..0.45.
                        warped = FLOAT_TABLE_D[(int) (normFreq * 4096.0f + 0.5f)];
                    }
                    float warpedSq = warped * warped;
                    float damping = SQRT2 * warped;
                    // Butterworth high-pass with K = tan(π·f): the feed-forward gains coef0,
                    // −2·coef0 and coef0 cancel at DC. It shares the denominator and coef3 with
                    // the low-pass, with coef2 = 2·coef0·(K² − 1). E.g. 1000 Hz at 44100 gives K ≈
                    // 0.068 and coef0 ≈ 0.908.
                    coef0 = 1.0f / (damping + 1.0f + warpedSq);
                    coef1 = -2.0f * coef0;
                    coef2 = coef0 * 2.0f * (warpedSq - 1.0f);
                    coeffsDirty = false;
                    coef3 = (1.0f - damping + warpedSq) * coef0;
                    coef4 = coef0;
                }

                float firstIn = inputs[i];
                float firstOut = coef0 * firstIn + coef1 * state1 + state2 * coef4 - coef2 * state3 - state4 * coef3;
                float firstMagnitude;
                if (firstIn <= 0.0f) {
                    firstMagnitude = -firstIn;
                } else {
                    firstMagnitude = firstIn;
                }
                float firstClippedIn = firstMagnitude < 1e-08 ? 0.0f : firstIn < -1.5f ? -1.5f : firstIn > 1.5f ? 1.5f : firstIn;
                if ((state1 <= 0.0f ? -state1 : state1) < 1e-08) {
                    state1 = 0.0f;
                } else if (state1 < -1.5f) {
                    state1 = -1.5f;
                } else if (state1 > 1.5f) {
                    state1 = 1.5f;
                }
                float firstClippedOut = (firstOut <= 0.0f ? -firstOut : firstOut) < 1e-08 ? 0.0f : firstOut < -1.5f ? -1.5f : firstOut > 1.5f ? 1.5f : firstOut;
                if ((state3 <= 0.0f ? -state3 : state3) < 1e-08) {
                    state3 = 0.0f;
                } else if (state3 < -1.5f) {
                    state3 = -1.5f;
                } else if (state3 > 1.5f) {
                    state3 = 1.5f;
                }
                float firstShaped;
                if (firstOut <= -1.25f) {
                    firstShaped = -0.984375f;
                } else if (firstOut >= 1.25f) {
                    firstShaped = 0.984375f;
                } else if (firstOut != firstOut) {
                    firstShaped = 0.0f;
                } else {
                    firstShaped = firstOut * 1.1f - firstOut * 0.2f * firstOut * firstOut;
                }
                if (sponge) {
                    inputs[i] = firstIn + firstShaped * depth;
                } else {
                    inputs[i] = firstShaped;
                }

                float secondIn = outputs[i];
                float secondOut = coef0 * secondIn + coef1 * state5 + state6 * coef4 - coef2 * state7 - history * coef3;
                float secondClippedIn = (secondIn <= 0.0f ? -secondIn : secondIn) < 1e-08 ? 0.0f : secondIn < -1.5f ? -1.5f : secondIn > 1.5f ? 1.5f : secondIn;
                if ((state5 <= 0.0f ? -state5 : state5) < 1e-08) {
                    state5 = 0.0f;
                } else if (state5 < -1.5f) {
                    state5 = -1.5f;
                } else if (state5 > 1.5f) {
                    state5 = 1.5f;
                }
                float secondClippedOut = (secondOut <= 0.0f ? -secondOut : secondOut) < 1e-08 ? 0.0f : secondOut < -1.5f ? -1.5f : secondOut > 1.5f ? 1.5f : secondOut;
                if ((state7 <= 0.0f ? -state7 : state7) < 1e-08) {
                    state7 = 0.0f;
                } else if (state7 < -1.5f) {
                    state7 = -1.5f;
                } else if (state7 > 1.5f) {
                    state7 = 1.5f;
                }
                float secondShaped;
                if (secondOut <= -1.25f) {
                    secondShaped = -0.984375f;
                } else if (secondOut >= 1.25f) {
                    secondShaped = 0.984375f;
                } else if (secondOut != secondOut) {
                    secondShaped = 0.0f;
                } else {
                    secondShaped = secondOut * 1.1f - secondOut * 0.2f * secondOut * secondOut;
                }
                if (sponge) {
                    outputs[i] = secondIn + secondShaped * depth;
                } else {
                    outputs[i] = secondShaped;
                }

                // Both channels shift input and output histories by one sample; each older slot is
                // copied before its newer slot is overwritten.
                i++;
                state6 = state5;
                state5 = secondClippedIn;
                history = state7;
                state7 = secondClippedOut;
                state2 = state1;
                state1 = firstClippedIn;
                state4 = state3;
                state3 = firstClippedOut;
            }

            this.coef0 = coef0;
            this.coef1 = coef1;
            this.coef4 = coef4;
            this.coef2 = coef2;
            this.coef3 = coef3;
            this.state1 = state1;
            this.state2 = state2;
            this.state3 = state3;
            this.state4 = state4;
            this.state5 = state5;
            this.state6 = state6;
            this.state7 = state7;
            historyState = history;
        } else if (type == 9) {
            // Band-pass biquad
            float binScale = this.binScale;
            float coef0 = this.coef0;
            float coef2 = this.coef2;
            float coef3 = this.coef3;
            float state1 = this.state1;
            float state2 = this.state2;
            float state3 = this.state3;
            float state4 = this.state4;
            float state5 = this.state5;
            float state6 = this.state6;
            float state7 = this.state7;
            float history = historyState;

            int i = 0;
            while (i < num) {
                if (coeffsDirty) {
                    // Resonance is used only here, dividing the tangent-table index; the low- and
                    // high-pass branches ignore it.
                    float resonance = this.resonance;
                    float cutoff = this.cutoff;
                    if (cutoff < 80.0f) {
                        cutoff = 80.0f;
                    } else if (cutoff > maxFreq) {
                        cutoff = maxFreq;
                    }
                    // Angular cutoff in radians per sample, capped at 1.5; e.g. 1000 Hz at 44100
                    // gives about 0.136.
                    float omega = cutoff * binScale * 6.2831855f;
                    if (omega > 1.5f) {
                        omega = 1.5f;
                    }
                    // Angle as an index into the 8192-entry trigonometric tables
                    float phase = (int) (omega * 1303.7972f + 0.5f);
                    // Larger resonance shrinks the index: with phase 178, resonance 0.5 reads
                    // entry 178 and resonance 10 reads entry 9. The 0x1fff mask wraps the index
                    // into 0..8191.
                    float tanOut = FLOAT_TABLE_D[(int) (phase / (resonance * 2.0f) + 0.5f) & 0x1fff];
                    // With β = (1 − t)/(1 + t), coef3 is β/2 and coef0 is (1 − β)/4. After the
                    // final ×2 in the output, the input gain is (1 − β)/2 and the feedback terms
                    // are (1 + β)·c and β, where c is the FLOAT_TABLE_C entry at phase.
                    coef3 = (1.0f - tanOut) / (tanOut + 1.0f) * 0.5f;
                    coef0 = (0.5f - coef3) / 2.0f;
                    coef2 = (coef3 + 0.5f) * FLOAT_TABLE_C[(int) (phase + 0.5f) & 0x1fff];
                    coeffsDirty = false;
                }

                float firstIn = inputs[i];
                // Band-pass form y = 2·(coef0·(x − x[n-2]) + coef2·y[n-1] − coef3·y[n-2]); the
                // input term skips x[n-1], so state1 only feeds state2 through the shift.
                float firstOut = ((firstIn - state2) * coef0 + coef2 * state3 - state4 * coef3) * 2.0f;
                float firstClippedIn = (firstIn <= 0.0f ? -firstIn : firstIn) < 1e-08 ? 0.0f : firstIn < -1.5f ? -1.5f : firstIn > 1.5f ? 1.5f : firstIn;
                if ((state1 <= 0.0f ? -state1 : state1) < 1e-08) {
                    state1 = 0.0f;
                } else if (state1 < -1.5f) {
                    state1 = -1.5f;
                } else if (state1 > 1.5f) {
                    state1 = 1.5f;
                }
                float firstClippedOut = (firstOut <= 0.0f ? -firstOut : firstOut) < 1e-08 ? 0.0f : firstOut < -1.5f ? -1.5f : firstOut > 1.5f ? 1.5f : firstOut;
                if ((state3 <= 0.0f ? -state3 : state3) < 1e-08) {
                    state3 = 0.0f;
                } else if (state3 < -1.5f) {
                    state3 = -1.5f;
                } else if (state3 > 1.5f) {
                    state3 = 1.5f;
                }
                float firstShaped;
                if (firstOut <= -1.25f) {
                    firstShaped = -0.984375f;
                } else if (firstOut >= 1.25f) {
                    firstShaped = 0.984375f;
                } else if (firstOut != firstOut) {
                    firstShaped = 0.0f;
                } else {
                    firstShaped = firstOut * 1.1f - firstOut * 0.2f * firstOut * firstOut;
                }
                if (sponge) {
                    inputs[i] = firstIn + firstShaped * depth;
                } else {
                    inputs[i] = firstShaped;
                }

                float secondIn = outputs[i];
                // Same form for pcm[1], with state6 as x[n-2], state7 as y[n-1] and historyState
                // as y[n-2].
                float secondOut = (coef0 * (secondIn - state6) + coef2 * state7 - history * coef3) * 2.0f;
                float secondClippedIn = (secondIn <= 0.0f ? -secondIn : secondIn) < 1e-08 ? 0.0f : secondIn < -1.5f ? -1.5f : secondIn > 1.5f ? 1.5f : secondIn;
                if ((state5 <= 0.0f ? -state5 : state5) < 1e-08) {
                    state5 = 0.0f;
                } else if (state5 < -1.5f) {
                    state5 = -1.5f;
                } else if (state5 > 1.5f) {
                    state5 = 1.5f;
                }
                float secondClippedOut = (secondOut <= 0.0f ? -secondOut : secondOut) < 1e-08 ? 0.0f : secondOut < -1.5f ? -1.5f : secondOut > 1.5f ? 1.5f : secondOut;
                if ((state7 <= 0.0f ? -state7 : state7) < 1e-08) {
                    state7 = 0.0f;
                } else if (state7 < -1.5f) {
                    state7 = -1.5f;
                } else if (state7 > 1.5f) {
                    state7 = 1.5f;
                }
                float secondShaped;
                if (secondOut <= -1.25f) {
                    secondShaped = -0.984375f;
                } else if (secondOut >= 1.25f) {
                    secondShaped = 0.984375f;
                } else if (secondOut != secondOut) {
                    secondShaped = 0.0f;
                } else {
                    secondShaped = secondOut * 1.1f - secondOut * 0.2f * secondOut * secondOut;
                }
                if (sponge) {
                    outputs[i] = secondIn + secondShaped * depth;
                } else {
                    outputs[i] = secondShaped;
                }

                // Output history shifts before input history here; each pair still copies its
                // older slot first, so the order across pairs does not matter.
                i++;
                history = state7;
                state7 = secondClippedOut;
                state6 = state5;
                state5 = secondClippedIn;
                state2 = state1;
                state1 = firstClippedIn;
                state4 = state3;
                state3 = firstClippedOut;
            }

            this.coef0 = coef0;
            this.coef2 = coef2;
            this.coef3 = coef3;
            this.state1 = state1;
            this.state2 = state2;
            this.state3 = state3;
            this.state4 = state4;
            this.state5 = state5;
            this.state6 = state6;
            this.state7 = state7;
            historyState = history;
        }

        // Written back after every call, so a recomputation in one block is not repeated in the
        // next.
        this.coeffsDirty = coeffsDirty;
    }

    /**
     * Clears both channels' histories and forces a rebuild; the coefficients keep their values
     * until the next processBlock recomputes them.
     */
    public void reset() {
        coeffsDirty = true;
        state4 = 0;
        state3 = 0;
        state2 = 0f;
        state1 = 0;
        historyState = 0;
        state7 = 0;
        state6 = 0;
        state5 = 0;
    }

    /**
     * Histories are not cleared, so the new type starts from the old type's past samples; call
     * reset to start clean.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        coeffsDirty = true;
    }

    /**
     * Clamps in the order nyquistBins, maxFreq, minFreq, so minFreq wins if it exceeds
     * nyquistBins. E.g. 30000 with nyquistBins 22050 and maxFreq 14000 gives 14000. cutoffIndex is
     * not updated.
     */
    public void setCutoff(float frequency) {
        if (frequency > nyquistBins) {
            // frequency = MIN(frequency, nyquist)
            frequency = nyquistBins;
        }

        if (frequency > maxFreq) {
            // frequency = MIN(maxFreq, frequency)
            frequency = maxFreq;
        } else if (frequency < minFreq) {
            // frequency = MAX(minFreq, frequency)
            frequency = minFreq;
        }

        cutoff = frequency;
        // Need to recompute coefficients
        coeffsDirty = true;
    }

    /**
     * The early return compares only against the stored index, so after setCutoff the same index
     * is ignored even though cutoff has since changed.
     */
    public void setCutoffIndex(int cutoffIndex) {
        if (cutoffIndex == this.cutoffIndex) {
            return;
        }
        this.cutoffIndex = cutoffIndex;

        cutoff = getFrequency(cutoffIndex);
        coeffsDirty = true;
    }

    /**
     * Same early-return rule as setCutoffIndex; resonance affects only the band-pass type.
     */
    public void setResonanceIndex(int resonanceIndex) {
        if (resonanceIndex == this.resonanceIndex) {
            return;
        }
        this.resonanceIndex = resonanceIndex;

        resonance = getResonance(resonanceIndex);
        coeffsDirty = true;
    }


}
