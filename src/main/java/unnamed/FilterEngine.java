/*
 * Filters a stereo pair of float buffers in place with one of eight filter modes chosen by mode,
 * and turns slider positions, modulation channels and envelopes into cutoff, resonance and level
 * values. processBlock is the only place audio passes through. It copies coefficient and history
 * fields into locals and walks the block, calling updateModulation at gated samples and
 * computeCutoff or computeResonance when envelopes are passed. It recomputes coefficients when
 * anything changed and writes coefficients and histories back at the end. initialize sets the
 * channel states, sample rate and rate factors that processBlock reads, and histories persist
 * between blocks until reset. fastExp, fastLog and fastPow are table-driven approximations used
 * for the resonance and level curves.
 */
package unnamed;

/**
 * Multi-mode resonant stereo filter: 2-pole and 4-pole low-pass and high-pass biquads,
 * band-pass, notch, and two four-stage ladder variants, with per-slot modulation of
 * cutoff, resonance and level.
 */
public class FilterEngine {

    /** Smallest double above PI */
    public static final double PI_NEXT = Math.nextUp(3.141592653589793);
    /** 2^52 */
    public static final double TWO_POW_52 = 1L << 52;
    /** 2^-54, applied to results whose table entry was pre-scaled to stay normal */
    public static final double SUBNORMAL_SCALE = 0x1p-54;
    /** Smallest positive normal double */
    public static final double MIN_NORMAL = 0x1p-1022;
    /** Natural logarithm of 2 */
    public static final double LN_2 = StrictMath.log(2.0);
    /** Largest argument of fastExp with a finite result */
    public static final double MAX_EXP_ARG = 0x1.62e42fefa39efp9;
    /** Smallest argument of fastExp with a non-zero result */
    public static final double MIN_EXP_ARG = -0x1.74910d52d3051p9;

    /** e^k for integer k >= 0 */
    public static final double[] EXP_TABLE_POS = MathTables.expPosTable;
    /** e^-k for integer k >= 0 */
    public static final double[] EXP_TABLE_NEG = MathTables.expNegTable;
    /** e^(j/1024), indexed by j + 1024 */
    public static final double[] EXP_TABLE_FRAC = MathTables.expFineTable;

    /**
     * Equals 2^52 divided by ln 2, about 6.497e15; like the two constants after it, it is computed
     * once when the class initializes.
     */
    public static final double INV_LN_2_SCALED = FilterEngine.TWO_POW_52 / FilterEngine.LN_2;
    /**
     * Equals 2^52 * 1023, about 4.607e18.
     */
    public static final double EXP_SCALE_LIMIT = FilterEngine.TWO_POW_52 * 1023.0;
    /**
     * Math.ceil rounds the scaled logarithm up, so this constant holds a whole number.
     */
    public static final double TABLE_ORDER_LIMIT = Math.ceil((StrictMath
            .log(0.7357588823428847 + FilterEngine.LN_2) - FilterEngine.LN_2 - StrictMath.log(FilterEngine.LN_2))
            * FilterEngine.INV_LN_2_SCALED);

    /** Logarithm of the mantissa head, indexed by its top 8 bits */
    public static final double[] LOG_TABLE_HEAD = MathTables.logHeadTable;
    /** Reciprocal of the mantissa head, indexed by its top 8 bits */
    public static final double[] LOG_TABLE_INV = MathTables.logInvValues;
    /** Powers of two that normalize the exponent, indexed by 1074 - exponent */
    public static final double[] LOG_TABLE_EXP = MathTables.pow2Table;

    /** Mask selecting the samples at which modulation is re-evaluated */
    public static final int UPDATE_MASK = SynthVoice2.MAX_INDEX;

    /** Sine table, 4096 steps per half turn */
    public static final float[] COEF_TABLE_P = MathTables.sinTable;
    /** Hyperbolic sine table, same index scale */
    public static final float[] COEF_TABLE_Q = MathTables.sinhTable;
    /** Cosine table, same index scale */
    public static final float[] COEF_TABLE_R = MathTables.cosTable;
    /** Tangent table, same index scale */
    public static final float[] COEF_TABLE_S = MathTables.tanTable;

    /** Slider position (x10) to normalized cutoff curve */
    public static final float[] TRANSFER_TABLE = MathTables2.freqCurve;

    /** Base of the exponential level modulation */
    public static final float FLOAT_POW_BASE = (float) StrictMath.pow(2.0, 11.0);
    /** Butterworth damping */
    public static final float SQRT_TWO = (float) StrictMath.sqrt(2.0);
    /** Damping range removed by full resonance */
    public static final float SQRT_TWO_ADJUSTED = FilterEngine.SQRT_TWO - 0.05F;
    /** Natural log of 2 */
    public static final float LN_2_FLOAT = (float) StrictMath.log(2.0);

    /** Left second-stage input delay 1 (modes 5 and 6) */
    public float histA;
    /** Left second-stage input delay 2 */
    public float histB;
    /** Left second-stage output delay 1 */
    public float histC;
    /** Left second-stage output delay 2 */
    public float histD;

    /** Right ladder stage 0 (modes 7 and 8) */
    public float stageE;
    /** Right input delay 1 / ladder stage 1 */
    public float stageF;
    /** Right input delay 2 / ladder stage 2 */
    public float stageG;
    /** Right ladder stage 3 */
    public float stageH;
    /** Right ladder stage 4 */
    public float stageI;
    /** Right output delay 1 */
    public float stageJ;
    /** Right output delay 2 */
    public float stageK;

    /** Right second-stage input delay 1 (modes 5 and 6) */
    public float histL;
    /** Right second-stage input delay 2 */
    public float histM;
    /** Right second-stage output delay 1 */
    public float histN;
    /** Right second-stage output delay 2 */
    public float histO;

    /** Ladder feedback amount */
    public float coefP;
    /** Ladder pole coefficient */
    public float coefQ;
    /** Ladder pole feedback (2 * coefQ - 1) */
    public float coefR;

    /** Channel references for the modulation matrix */
    public SynthVoice2[] channels;

    /** Slot configuration for each channel */
    public ChannelState[] channelStates;
    /** Forces a coefficient recalculation */
    public boolean dirty;

    /** Optional cutoff modulator */
    public Envelope modulator;

    /** Sampling rate */
    public int sampleRate;
    /** Cutoff to normalized frequency factor for the biquad modes */
    public float inverseRate;
    /** Cutoff to normalized frequency factor for the ladder modes */
    public float halfInverseRate;

    /** Biquad coefficient b0 */
    public float normA;
    /** Biquad coefficient b1 */
    public float normB;
    /** Biquad coefficient b2 */
    public float normC;
    /** Biquad coefficient a1 */
    public float normD;
    /** Biquad coefficient a2 */
    public float normE;

    /** Left ladder stage 0 */
    public float ladderT;
    /** Left input delay 1 / ladder stage 1 */
    public float outPrev1;
    /** Left input delay 2 / ladder stage 2 */
    public float outPrev2;
    /** Left ladder stage 3 */
    public float ladderW;
    /** Left ladder stage 4 */
    public float ladderX;
    /** Left output delay 1 */
    public float inPrev1;
    /** Left output delay 2 */
    public float inPrev2;

    /** Cutoff frequency set from the slider */
    public float targetFrequency = 14000;
    /** Current cutoff frequency in Hz */
    public float baseFrequency = 14000;
    /** Resonance set from the slider, [0,1] */
    public float baseLevel = 0f;
    /** Current resonance, [0,1] */
    public float resonanceLevel = 0;
    /** Filter mode 1-8 */
    public int mode = 1;
    /** Last cutoff envelope depth */
    public float cachedGain = 0;
    /** Last resonance envelope depth */
    public float cachedResonance = 0;
    /** Cutoff slider position 0-100 */
    public int frequencyIndex = (int) MathTables2.round(baseFrequency * 100 / 14000f);
    /** Last applied cutoff position, for change detection */
    public float lastFrequency = frequencyIndex;
    /** Scale applied to level values */
    public float scaleFactor = 1f / Defaults.lookup(5, 0);
    /** Level set from outside */
    public float levelGain = 1.0f;
    /** Level including modulation */
    public float appliedGain = 1.0f;
    /** Resonance slider position 0-100 */
    public int resonanceIndex = (int) (baseLevel * 100);

    /**
     * Fast e^x: integer and 1/1024 fractional parts from tables, the remainder by polynomial.
     */
    public static double fastExp(double x) {
        // Non-negative and negative arguments take separate paths because the integer part is
        // split off by truncation, which rounds toward zero; NaN fails this test and falls through
        // to the negative path.
        if (x >= 0.0) {
            // Above MAX_EXP_ARG the result cannot be a finite double, so infinity is returned
            // before any table lookup.
            if (x > MAX_EXP_ARG) {
                return Double.POSITIVE_INFINITY;
            }
            // x is cut into 1024ths: i counts whole 1/1024 steps, kl = i / 1024 is the integer
            // part and il = i mod 1024 the fractional step, so e^x = e^kl * e^(il/1024) * e^r with
            // 0 <= r < 1/1024. Example: x = 2.5 gives i = 2560, kl = 2, il = 512 and r = 0.
            final int i = (int) (1024.0 * x);
            final int kl = i >> 10;
            final int il = i - (kl << 10);
            // r is what remains after both table parts; the polynomial below is 1 + r + r^2/2 +
            // r^3/6 + r^4/24, the Taylor series of e^r, kept to four terms because r stays below
            // 1/1024.
            final double r = x - kl - il * (1.0 / 1024.0);
            // EXP_TABLE_FRAC is indexed with il + 1024, so non-negative x reads entries 1024 to
            // 2047 and negative x reads entries 1 to 1024.
            return EXP_TABLE_POS[kl] * (EXP_TABLE_FRAC[il + 1024]
                    * (r * (((r * 0.041666666666666664 + 0.16666666666666666) * r + 0.5) * r + 1.0) + 1.0));
        }

        // also catches NaN
        final double minArg = MIN_EXP_ARG;
        // The negated test is true both for x below MIN_EXP_ARG and for NaN; the inner comparison
        // tells them apart, giving 0.0 for underflow and NaN otherwise.
        if (!(x >= minArg)) {
            if (x < minArg) {
                return 0.0;
            }
            return Double.NaN;
        }

        // Truncating -x toward zero keeps mi <= 0, and kl comes from -mi with a right shift so it
        // also rounds toward zero; il therefore lies in -1023..0 and r in (-1/1024, 0]. Example: x
        // = -2.5 gives mi = -2560, kl = -2, il = -512 and r = 0, reading EXP_TABLE_NEG[2] and
        // EXP_TABLE_FRAC[512].
        final int mi = -(int) (-x * 1024.0);
        final int kl = -(-mi >> 10);
        final int il = mi - (kl << 10);
        final double k = kl;
        final double r = x - k - il * (1.0 / 1024.0);
        final double z = EXP_TABLE_NEG[-kl] * (EXP_TABLE_FRAC[il + 1024]
                * (r * (((r * 0.041666666666666664 + 0.16666666666666666) * r + 0.5) * r + 1.0) + 1.0));
        // Only integer parts below -705 get the extra SUBNORMAL_SCALE factor; from -705 upward the
        // table product is returned unchanged.
        if (k >= -705.0) {
            return z;
        }
        return z * SUBNORMAL_SCALE;
    }

    /**
     * Fast natural logarithm: atanh series near 1, table lookup elsewhere.
     */
    public static double fastLog(double x) {
        // Stays 0 except for subnormal input, where it carries the -52 * ln 2 correction for the
        // pre-scaling.
        double subnormalOffset = 0.0;
        if (x > 0.0) {
            // Positive infinity returns directly instead of going through the exponent
            // decomposition.
            if (x == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }

            // Inputs inside (0.95, 1.14) skip the tables, since there (x - 1)/(x + 1) is small and
            // the odd series converges quickly; inputs in (0, 0.95] and [1.14, infinity) fall
            // through to the exponent and table path.
            if (x > 0.95) {
                if (x < 1.14) {
                    // ln(x) = 2*atanh((x-1)/(x+1))
                    final double z = (x - 1.0) / (x + 1.0);
                    final double z2 = z * z;
                    // The coefficients are 2/11, 2/9, 2/7, 2/5, 2/3 and 2, so this is 2*(z + z^3/3
                    // + z^5/5 + ... + z^11/11) in Horner form over z^2.
                    return z * (z2 * ((((0.18181818181818182 * z2 + 0.2222222222222222) * z2 + 0.2857142857142857) * z2
                            + 0.4) * z2 + 0.6666666666666666) + 2.0);
                }
            } else if (x < MIN_NORMAL) {
                // scale subnormals up: ln(x) = ln(x * 2^52) - 52*ln 2
                x *= TWO_POW_52;
                subnormalOffset = -52.0 * LN_2;
            }

            // eg is the upper 32 bits of the IEEE bit pattern; x is positive, so the sign bit is
            // 0, eg >> 20 is the biased exponent and eq the unbiased one. Example: x = 8.0 gives
            // eq = 3, which contributes 3 * ln 2 below.
            final int eg = (int) (Double.doubleToRawLongBits(x) >> 32);
            final int eq = (eg >> 20) - 1023;
            // Shifting left by 12 drops the sign and exponent, and the unsigned shift right by 20
            // keeps the top 12 mantissa bits, so k lies in 0..4095.
            final int k = eg << 12 >>> 20;

            // LOG_TABLE_EXP[1074 - eq] scales x back by its power of two and LOG_TABLE_INV[k]
            // divides by the table head chosen by k, so u is the small remainder in x = 2^eq *
            // head * (1 + u).
            final double u = x * LOG_TABLE_EXP[-eq + 1074] * LOG_TABLE_INV[k] - 1.0;

            // ln x = eq * ln 2 + ln(head) + ln(1 + u), with ln(1 + u) taken as u - u^2/2 + u^3/3;
            // for subnormal input the offset removes the 52 doublings applied above.
            return subnormalOffset + eq * LN_2 + (LOG_TABLE_HEAD[k] + u * (1.0 - (0.5 - 0.3333333333333333 * u) * u));
        }

        // Both +0.0 and -0.0 compare equal to 0.0, so either zero gives negative infinity;
        // negative numbers and NaN reach the NaN return below.
        if (x == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }

        // negative or NaN
        return Double.NaN;
    }

    /**
     * x^y as fastExp(fastLog(x) * y), with the IEEE special cases for x <= 0.
     */
    public static double fastPow(final double x, final double y) {
        // These checks run before x is examined, so y = 0 returns 1 even for a NaN or infinite x,
        // and y = 1 returns x unchanged.
        if (y == 0.0)
            return 1.0;
        if (y == 1.0)
            return x;

        // positive x or NaN
        if (!(x <= 0.0)) {
            // Positive x, including positive infinity, and NaN x take the log-exp route; for NaN,
            // fastLog returns NaN and fastExp passes it through.
            return fastExp(fastLog(x) * y);
        }

        // yi: 1 = even integer, -1 = odd integer, 0 = not an integer
        int yi = 1;

        // all values >= 2^53 are even integers
        final double absY = y <= 0.0 ? -y : y;
        // yi is refined only below 2^53, since every double at or above it is an even integer and
        // keeps the initial yi of 1; below Integer.MAX_VALUE the int cast tests integrality and
        // parity, above it the long cast does.
        if (!(absY >= TWO_POW_52 * 2.0)) {
            if (absY <= Integer.MAX_VALUE) {
                final int yInt = (int) y;
                // Example: y = 3 equals its cast 3, which is odd, so yi = -1; y = 2.5 differs from
                // its cast 2, so yi = 0.
                if (y == yInt) {
                    if ((yInt & 1) != 0) {
                        yi = -1;
                    }
                } else {
                    yi = 0;
                }
            } else {
                // Between 2^31 and 2^53 the long cast holds y exactly whenever y is an integer, so
                // the equality test still detects integers.
                final long yLong = (long) y;
                if (y == yLong) {
                    if ((yLong & 1L) != 0L) {
                        yi = -1;
                    }
                } else {
                    // A NaN exponent ends up here, because it fails both the 2^53 test and the
                    // int-range test and its long cast never equals it.
                    if (y != y) {
                        return Double.NaN;
                    }
                    yi = 0;
                }
            }
        }

        // Negative infinity: odd integer exponents keep the sign, so (-inf)^3 is -infinity and
        // (-inf)^-3 is -0.0; other exponents give +infinity for positive y and +0.0 for negative
        // y.
        if (x != 0.0) {
            if (x == Double.NEGATIVE_INFINITY) {
                if (yi < 0) {
                    if (y < 0.0)
                        return -0.0;
                    return Double.NEGATIVE_INFINITY;
                }
                if (y < 0.0)
                    return 0.0;
                return Double.POSITIVE_INFINITY;
            }
            // A finite negative base is raised through its magnitude and the sign restored by yi:
            // x = -2 and y = 3 give -1 * e^(3 ln 2) = -8.
            if (yi != 0) {
                return yi * fastExp(fastLog(-x) * y);
            }
            // negative x with a non-integer exponent
            return Double.NaN;
        }

        // x is +0.0 or -0.0
        if (y < 0.0) {
            // With a negative exponent, an odd integer y makes 1/x return +infinity or -infinity
            // by the sign of the zero; any other negative y gives +infinity.
            return yi < 0 ? 1.0 / x : Double.POSITIVE_INFINITY;
        }
        // With a positive exponent, even and non-integer y give +0.0 while odd y returns x, so
        // -0.0 stays -0.0.
        if (yi >= 0) {
            return 0.0;
        }
        return x;
    }

    /**
     * Set the modulation target of a channel slot (1 = cutoff, 2 = resonance, 3 = level).
     */
    public void setSlotValue(int channelIndex, int value) {
        // Needs channelStates, which initialize creates only when given a non-null voices array,
        // and an index below its length; updateModulation acts on the values 1, 2 and 3 and
        // ignores any other.
        channelStates[channelIndex].value = value;
    }

    /**
     * Enable a modulation channel.
     */
    public void enableSlot(int channelIndex) {
        // The enabled flag is read only by computeCutoff and computeResonance; updateModulation
        // picks channels by non-zero gain instead.
        channelStates[channelIndex].enabled = true;
    }

    /**
     * Cutoff in Hz with the cutoff envelope applied.
     */
    public final float computeCutoff(boolean hasModulation, int gateIndex, SynthVoice2[] channels, ChannelState[] channelStates,
                                     float[] cutoff, float modDepth) {
        // Starts from baseFrequency, which updateModulation last derived, so slot and modulator
        // changes are already included.
        float cutoffHz = baseFrequency;
        float gain;
        // processBlock passes its shouldUpdate flag here, so the channel scan runs only at gated
        // samples and the samples between them reuse cachedGain.
        if (hasModulation) {
            // A null channel array leaves modDepth at the caller's base depth.
            int channelCount = channels == null ? 0 : channels.length;
            for (int i = 0; i < channelCount; i++) {
                // Only enabled channels add to the depth; channels and channelStates are matched
                // index for index.
                if (channelStates[i].enabled) {
                    SynthVoice2 synth = channels[i];
                    // For a channel marked stereo the sample is mapped from -1..1 to 0..1 by x *
                    // 0.5 + 0.5; any other channel's sample is used as is.
                    float sample = synth.stereo
                            ? synth.buffer[gateIndex] * 0.5f + 0.5f
                            : synth.buffer[gateIndex];
                    modDepth += sample * synth.gain;
                    // Only the upper side is capped, so a negative sample times gain can push
                    // modDepth below zero.
                    if (modDepth > 1.0f) modDepth = 1.0f;
                }
            }
            // Cubing keeps small depths small (0.5 becomes 0.125), and the odd power keeps the
            // sign of a negative depth.
            gain = modDepth * modDepth * modDepth;
            cachedGain = gain;
        } else {
            gain = cachedGain;
        }
        // The magnitude of envelope times gain is used, so a negative envelope raises the cutoff
        // just as a positive one does. Example: baseFrequency 1000, envelope 0.5 and depth 0.8
        // give gain 0.512, mod 0.256 and 1000 + 0.256 * 13999, about 4583.7 Hz.
        float mod = cutoff[gateIndex] * gain;
        float result = cutoffHz + (mod < 0.0f ? -mod : mod) * 13999.0f;
        // Only the top is limited here; each mode in processBlock then clamps the result to its
        // own floor of 80 or 20 Hz.
        if (result > 14000.0f) {
            return 14000.0f;
        }
        return result;
    }

    /**
     * Resonance with the resonance envelope applied, limited to [0,1].
     */
    public final float computeResonance(boolean hasModulation, int gateIndex, SynthVoice2[] channels, ChannelState[] channelStates,
                                        float[] resonance, float modDepth, float scale) {
        float mod;
        // Same gated accumulation as computeCutoff, but the depth is cached and used linearly, not
        // cubed.
        if (hasModulation) {
            int channelCount = channels == null ? 0 : channels.length;
            for (int i = 0; i < channelCount; i++) {
                if (channelStates[i].enabled) {
                    SynthVoice2 synth = channels[i];
                    float sample = synth.stereo
                            ? synth.buffer[gateIndex] * 0.5f + 0.5f
                            : synth.buffer[gateIndex];
                    modDepth += sample * synth.gain;
                    if (modDepth > 1.0f) modDepth = 1.0f;
                }
            }
            // The linear depth is cached for the samples between gated updates.
            cachedResonance = modDepth;
            mod = modDepth;
        } else {
            mod = cachedResonance;
        }
        // The depth first pulls the current resonance down by scale * mod; then the squared
        // envelope adds or removes up to mod, with its sign taken from the envelope because
        // squaring drops it. Example: resonanceLevel 0.6, scale 0.5 and mod 0.4 give 0.48; an
        // envelope of 0.5 adds 0.1 for 0.58, while -0.5 subtracts it for 0.38.
        float damping = resonanceLevel * (1.0f - scale * mod);
        float gate = resonance[gateIndex];
        float envelope = gate * gate * mod;
        if (gate > 0.0f) {
            float result = damping + envelope;
            // processBlock clamps the returned value to [0,1] again before using it.
            if (result > 1.0f) {
                return 1.0f;
            }
            return result;
        }
        float result = damping - envelope;
        if (result < 0.0f) {
            return 0.0f;
        }
        return result;
    }

    /**
     * Apply the modulation slots and the modulator at one sample.
     *
     * @return whether cutoff, resonance or level changed
     */
    public boolean updateModulation(int gateIndex, SynthVoice2[] channels, ChannelState[] channelStates) {
        // Targets start from the unmodulated settings: the cutoff slider position 0-100, the
        // slider resonance and the level stored by setGain.
        float fxnTarget = frequencyIndex;
        float resonanceTarget = baseLevel;
        float gainTarget = levelGain;
        // Stays 0 when the modulator pushes the position below zero, which is how the lower clamp
        // happens.
        float clampedTarget = 0.0f;
        if (channels != null) {
            int channelCount = channels.length;
            // Cutoff slots accumulate into sweepTarget while fxnTarget keeps the slider position,
            // so each slot's step is measured from the slider position, not from the running sum.
            float sweepTarget = fxnTarget;
            for (int i = 0; i < channelCount; i++) {
                SynthVoice2 synth = channels[i];
                // A channel is skipped only for zero gain; the enabled flag plays no part in this
                // method.
                float depth = synth.gain;
                if (depth == 0.0f) {
                    // inactive channel
                    continue;
                }
                switch (channelStates[i].value) {
                    case 1: {
                        // cutoff position: sweeps from the slider position towards 100
                        float sample = synth.stereo
                                ? synth.buffer[gateIndex] * 0.5f + 0.5f
                                : synth.buffer[gateIndex];
                        // A positive sample moves the position toward 100 in proportion to the
                        // room left above the slider. Example: slider 40, sample 0.5 and depth 0.5
                        // give 40 + 60 * 0.25 = 55.
                        sweepTarget += (100f - fxnTarget) * sample * depth;
                        if (sweepTarget > 100.0f) {
                            sweepTarget = 100.0f;
                        } else if (sweepTarget < 0.0f) {
                            sweepTarget = 0.0f;
                        }
                        break;
                    }
                    case 2: {
                        // resonance, linear
                        float sample = synth.stereo
                                ? synth.buffer[gateIndex] * 0.5f + 0.5f
                                : synth.buffer[gateIndex];
                        // Resonance slots add directly in 0..1 units and are clamped after each
                        // channel.
                        resonanceTarget += sample * depth;
                        if (resonanceTarget > 1.0f) resonanceTarget = 1.0f;
                        else if (resonanceTarget < 0.0f) resonanceTarget = 0.0f;
                        break;
                    }
                    case 3: {
                        // level, exponential
                        float amount = depth * depth * depth * synth.buffer[gateIndex];
                        gainTarget *= (float) FilterEngine.fastPow(FLOAT_POW_BASE, amount);
                        break;
                    }
                    default:
                        break;
                }
            }
            // The swept position replaces the slider position only when channels exist; otherwise
            // fxnTarget stays at frequencyIndex.
            fxnTarget = sweepTarget;
        }
        // Read once into a local; a null modulator leaves the slot result as it is.
        Envelope modulator = this.modulator;
        if (modulator != null) {
            // The modulator shifts the position by its buffer value times 100 times its gain,
            // after the slots, and the sum is then limited to 0..100.
            fxnTarget += modulator.buffer[gateIndex] * 100.0f * modulator.gain;
            if (fxnTarget > 100.0f) {
                clampedTarget = 100.0f;
            } else if (!(fxnTarget < 0.0f)) {
                clampedTarget = fxnTarget;
            }
        } else {
            // Without a modulator the position passes through unchanged; it is already within
            // 0..100 when it came out of the slot loop.
            clampedTarget = fxnTarget;
        }
        boolean configUpdate;
        // Exact float comparison, so the table lookup runs only when the position moved; scaling
        // by 10 and truncating reads the table in 0.1 steps, so 47.35 reads entry 473 and 100
        // reads entry 1000.
        if (clampedTarget != lastFrequency) {
            // A table value t becomes 1 + 13999 * t Hz, the same mapping frequencyAt uses for
            // whole slider positions.
            baseFrequency = TRANSFER_TABLE[(int) (10.0f * clampedTarget)] * 13999.0f + 1.0f;
            lastFrequency = clampedTarget;
            configUpdate = true;
        } else {
            configUpdate = false;
        }
        // Resonance is stored directly; processBlock clamps it again before use.
        if (resonanceTarget != resonanceLevel) {
            resonanceLevel = resonanceTarget;
            configUpdate = true;
        }
        // A level change returns true at once; cutoff and resonance were already written above, so
        // returning early loses nothing.
        if (gainTarget != appliedGain) {
            appliedGain = gainTarget;
            return true;
        }
        // True when the cutoff position or resonance moved, which makes processBlock recompute
        // coefficients at this sample.
        return configUpdate;
    }

    /**
     * Cutoff slider position as a label in Hz.
     */
    public String formatFrequency(int gateIndex) {
        // The parameter is a slider position 0-100, not a sample index; the Hz value is truncated
        // toward zero before the unit is appended.
        return String.valueOf((int) frequencyAt(gateIndex)) + "Hz";
    }

    /**
     * Resonance slider label; shown inverted in modes 3 and 4.
     */
    public String formatSliderValue(int value) {
        int v = mode;
        // Modes 3 and 4 show the complement, so a value of 30 is shown as 70.
        if (v != 3 && v != 4) {
            return String.valueOf(value);
        }
        return String.valueOf(100 - value);
    }

    /**
     * Attach the modulation channels and derive the rate dependent factors.
     */
    public void initialize(ResampledAudioSource source, SynthVoice2[] voices, float sampleRateHint) {
        // A null voices array keeps the channels and states from any earlier call.
        if (voices != null) {
            this.channels = voices;
            int length = voices.length;
            // One fresh state per voice, each with target -1 and disabled, so no channel affects
            // the filter until setSlotValue or enableSlot is called.
            ChannelState[] states = new ChannelState[length];
            for (int i = 0; i < length; i++) {
                states[i] = new ChannelState();
            }
            this.channelStates = states;
        }
        // The hint only sets scaleFactor, the multiplier used by setGain; the rate used for
        // filtering comes from the source on the next line.
        setSampleRate(sampleRateHint);
        float rate = sampleRate = source.getSampleRateIn();
        // inverseRate turns Hz into a fraction of the sample rate with the 0.957 factor applied,
        // and halfInverseRate turns Hz into a fraction of half the sample rate. Example at 44100:
        // 1000 Hz gives about 0.0217 for the biquads and 0.0454 for the ladders.
        inverseRate = 1.0f / rate * 0.957f;
        halfInverseRate = 1.0f / (rate * 0.5f);
        // reset clears every history and sets dirty, so the first processBlock computes
        // coefficients for the new rate.
        reset();
    }

    /**
     * Cutoff in Hz for a slider position 0-100.
     */
    public float frequencyAt(int gateIndex) {
        // Valid positions are 0 to 100, reading entries 0 to 1000; position p gives 1 + 13999 *
        // TRANSFER_TABLE[10p] Hz.
        return TRANSFER_TABLE[gateIndex * 10] * 13999.0f + 1.0f;
    }

    /**
     * Filter a stereo block in place.
     *
     * <p>Coefficients are recomputed at every UPDATE_MASK step when the modulation changed,
     * at every sample while a cutoff or resonance envelope is given, and once after a
     * parameter change. Filter histories are flushed to zero below 1e-8 and limited to
     * +-1.5; outputs pass a soft clipper (1.1x - 0.2x^3) that saturates at +-0.984375.</p>
     *
     * @param buffers      stereo buffers [left, right]
     * @param cutoffEnv    cutoff envelope, or null
     * @param resonanceEnv resonance envelope, or null
     * @param modDepth     base envelope depth
     * @param count        number of samples
     */
    public void processBlock(final float[][] buffers,
                             final float[] cutoffEnv, final float[] resonanceEnv,
                             final float modDepth, final int count) {
        // Hoist fields to locals
        final SynthVoice2[] channels = this.channels;
        // Locals avoid repeated field reads inside the loops; dirty is carried in a local and
        // written back after the switch.
        final ChannelState[] channelStates = this.channelStates;
        boolean dirty = this.dirty;
        // Each envelope is optional: computeCutoff runs only when cutoffEnv is given,
        // computeResonance only when resonanceEnv is given.
        final boolean hasCutoffEnv = cutoffEnv != null;
        final boolean hasResonanceEnv = resonanceEnv != null;
        // With either envelope present, coefficients are recomputed at every sample.
        final boolean hasModulation = hasCutoffEnv | hasResonanceEnv;
        final int filterMode = this.mode;
        // buffers must hold at least two arrays with at least count samples each; both are
        // overwritten with the filtered signal.
        final float[] left = buffers[0];
        final float[] right = buffers[1];
        // The gate test (s & UPDATE_MASK) == 0 picks the samples at which updateModulation runs.
        final int modulationGate = UPDATE_MASK;
        // Each mode has its own copy of the loop; modes outside 1-8 leave both buffers unchanged
        // and keep dirty as it was.
        switch (filterMode) {
            case 1: {
                // ---- 2-pole low-pass ----
                final float freqScale = this.inverseRate;
                // Coefficients and histories start from the fields so filtering continues across
                // blocks; the left channel uses outPrev1/outPrev2 as input delays and
                // inPrev1/inPrev2 as output delays, the right channel stageF/stageG and
                // stageJ/stageK.
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                // s is both the sample index and the index into the envelope and channel buffers,
                // so those arrays need at least count entries.
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    // updateModulation is evaluated first and only at gated samples, so its
                    // updates to baseFrequency, resonanceLevel and appliedGain happen even when an
                    // envelope or dirty would force the recompute anyway.
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        // The level including modulation multiplies the cutoff before it is
                        // limited to 80..14000 Hz.
                        float scaled = cutoff * this.appliedGain;
                        // The 80 Hz floor keeps omega above zero for a positive rate, which the
                        // 1/(pi * omega) branch divides by.
                        float clamped = scaled < 80.0f ? 80.0f : scaled > 14000.0f ? 14000.0f : scaled;
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f)
                                : this.resonanceLevel;
                        // resonanceLevel can hold whatever setResonance gave it, so the clamp is
                        // applied on both the envelope and the plain path.
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // omega is the cutoff as a fraction of the sample rate, with the 0.957
                        // factor; the 0.45 cap keeps it below half the sample rate.
                        float omega = clamped * freqScale;
                        if (omega > 0.45f) {
                            omega = 0.45f;
                        }
                        float cot;
                        // Below 0.1 the small-angle form 1/(pi * omega) gives cot(pi * omega);
                        // above it the tangent table is read at the complementary index (0.5 -
                        // omega) * 4096, rounded by +0.5, which on the table's 4096 steps per half
                        // turn is tan(pi/2 - pi * omega). Example: omega 0.25 reads entry 1024,
                        // where cot is 1.
                        if (omega < 0.1f) {
                            cot = 1.0f / (omega * 3.1415927f);
                        } else {
                            cot = COEF_TABLE_S[(int) ((0.5f - omega) * 4096.0f + 0.5f)];
                        }
                        float cotSq = cot * cot;
                        // Damping runs from sqrt 2 * cot at resonance 0 down to 0.05 * cot at
                        // resonance 1, following the square root of the resonance. Example:
                        // resonance 0.25 gives sqrt 2 - 0.5 * 1.364, about 0.732 times cot.
                        float damping = (SQRT_TWO - (float) fastPow(res, 0.5) * SQRT_TWO_ADJUSTED) * cot;
                        // Low-pass biquad with c = cot: b0 = b2 = 1/(1 + d + c^2), b1 = 2 * b0, a1
                        // = 2 * (1 - c^2) * b0, a2 = (1 - d + c^2) * b0. Example: c = 1 at
                        // resonance 0 gives b0 = 0.2929, b1 = 0.5858, a1 = 0 and a2 = 0.1716.
                        b0 = 1.0f / (damping + 1.0f + cotSq);
                        b1 = b0 * 2.0f;
                        a2 = (1.0f - damping + cotSq) * b0;
                        a1 = (1.0f - cotSq) * b1;
                        // Clears dirty unless an envelope keeps the recompute running at every
                        // sample.
                        dirty = hasModulation;
                        b2 = b0;
                    }
                    float inL = left[s];
                    // Direct form I: the output uses the histories as they were before this
                    // sample, and they are shifted afterwards.
                    float outL = b0 * inL + b1 * x1L + x2L * b2 - a1 * y1L - y2L * a2;
                    // The raw input has already gone into outL; only the value stored as the next
                    // x1L at the end of the loop is flushed and limited.
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        inL = 0.0f;
                    } else if (inL < -1.5f) {
                        inL = -1.5f;
                    } else if (inL > 1.5f) {
                        inL = 1.5f;
                    }
                    // x2L takes the old x1L, flushed and limited the same way, before x1L is
                    // replaced at the end of the loop.
                    if ((x1L <= 0.0f ? -x1L : x1L) < 1e-08) {
                        x2L = 0.0f;
                    } else if (x1L < -1.5f) {
                        x2L = -1.5f;
                    } else if (x1L > 1.5f) {
                        x2L = 1.5f;
                    } else {
                        x2L = x1L;
                    }
                    // The output is flushed and limited for the history only; the buffer below
                    // receives the raw output through the clipper.
                    float nextY1L = (outL <= 0.0f ? -outL : outL) < 1e-08 ? 0.0f
                            : outL < -1.5f ? -1.5f : outL > 1.5f ? 1.5f : outL;
                    if ((y1L <= 0.0f ? -y1L : y1L) < 1e-08) {
                        y2L = 0.0f;
                    } else if (y1L < -1.5f) {
                        y2L = -1.5f;
                    } else if (y1L > 1.5f) {
                        y2L = 1.5f;
                    } else {
                        y2L = y1L;
                    }
                    // Soft clipper 1.1x - 0.2x^3, hard-limited beyond ±1.25; at x = 1.25 the
                    // polynomial gives 1.375 - 0.390625 = 0.984375, so the curve meets the limit
                    // without a jump, and NaN is written as 0.
                    left[s] = outL <= -1.25f ? -0.984375f
                            : outL >= 1.25f ? 0.984375f : outL != outL ? 0.0f : outL * 1.1f - outL * 0.2f * outL * outL;
                    // The right channel uses the same coefficients with its own histories.
                    float inR = right[s];
                    float outR = b0 * inR + b1 * x1R + x2R * b2 - a1 * y1R - y2R * a2;
                    float nextX1R = (inR <= 0.0f ? -inR : inR) < 1e-08 ? 0.0f
                            : inR < -1.5f ? -1.5f : inR > 1.5f ? 1.5f : inR;
                    if ((x1R <= 0.0f ? -x1R : x1R) < 1e-08) {
                        x2R = 0.0f;
                    } else if (x1R < -1.5f) {
                        x2R = -1.5f;
                    } else if (x1R > 1.5f) {
                        x2R = 1.5f;
                    } else {
                        x2R = x1R;
                    }
                    float nextY1R = (outR <= 0.0f ? -outR : outR) < 1e-08 ? 0.0f
                            : outR < -1.5f ? -1.5f : outR > 1.5f ? 1.5f : outR;
                    if ((y1R <= 0.0f ? -y1R : y1R) < 1e-08) {
                        y2R = 0.0f;
                    } else if (y1R < -1.5f) {
                        y2R = -1.5f;
                    } else if (y1R > 1.5f) {
                        y2R = 1.5f;
                    } else {
                        y2R = y1R;
                    }
                    right[s] = outR <= -1.25f ? -0.984375f
                            : outR >= 1.25f ? 0.984375f : outR != outR ? 0.0f : outR * 1.1f - outR * 0.2f * outR * outR;
                    // The new first delays are committed only after both channels have been
                    // computed.
                    y1R = nextY1R;
                    x1R = nextX1R;
                    y1L = nextY1L;
                    x1L = inL;
                }
                // Coefficients and histories are written back so the next block continues from
                // this state.
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                break;
            }
            case 2: {
                // ---- 2-pole high-pass ----
                final float freqScale = this.inverseRate;
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        float clamped = scaled < 80.0f ? 80.0f : scaled > 14000.0f ? 14000.0f : scaled;
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f)
                                : this.resonanceLevel;
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // In this mode omega is held within 0.0001..0.45.
                        float omega = clamped * freqScale;
                        if (omega > 0.45f) {
                            omega = 0.45f;
                        } else if (omega < 0.0001f) {
                            omega = 0.0001f;
                        }
                        float tan;
                        // Below 0.05, tan(pi * omega) is taken as pi * omega; above it the table
                        // is read at omega * 4096, rounded. Example: omega 0.25 reads entry 1024,
                        // where tan is 1.
                        if (omega < 0.05f) {
                            tan = omega * 3.1415927f;
                        } else {
                            tan = COEF_TABLE_S[(int) (omega * 4096.0f + 0.5f)];
                        }
                        float tanSq = tan * tan;
                        // Same resonance-to-damping curve as mode 1, multiplied by tan instead of
                        // cot.
                        float damping = (SQRT_TWO - (float) fastPow(res, 0.5) * SQRT_TWO_ADJUSTED) * tan;
                        // High-pass biquad with t = tan: b0 = b2 = 1/(1 + d + t^2), b1 = -2 * b0,
                        // a1 = 2 * (t^2 - 1) * b0, a2 = (1 - d + t^2) * b0. Example: t = 1 at
                        // resonance 0 gives b0 = 0.2929, b1 = -0.5858, a1 = 0 and a2 = 0.1716.
                        b0 = 1.0f / (damping + 1.0f + tanSq);
                        b1 = b0 * -2.0f;
                        a2 = (1.0f - damping + tanSq) * b0;
                        a1 = b0 * 2.0f * (tanSq - 1.0f);
                        b2 = b0;
                        dirty = hasModulation;
                    }
                    float inL = left[s];
                    float outL = b0 * inL + b1 * x1L + x2L * b2 - a1 * y1L - y2L * a2;
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        inL = 0.0f;
                    } else if (inL < -1.5f) {
                        inL = -1.5f;
                    } else if (inL > 1.5f) {
                        inL = 1.5f;
                    }
                    // The old x1L and y1L are flushed and limited in place, then shifted into x2L
                    // and y2L at the end of the loop.
                    if ((x1L <= 0.0f ? -x1L : x1L) < 1e-08) {
                        x1L = 0.0f;
                    } else if (x1L < -1.5f) {
                        x1L = -1.5f;
                    } else if (x1L > 1.5f) {
                        x1L = 1.5f;
                    }
                    float nextY1L = (outL <= 0.0f ? -outL : outL) < 1e-08 ? 0.0f
                            : outL < -1.5f ? -1.5f : outL > 1.5f ? 1.5f : outL;
                    if ((y1L <= 0.0f ? -y1L : y1L) < 1e-08) {
                        y1L = 0.0f;
                    } else if (y1L < -1.5f) {
                        y1L = -1.5f;
                    } else if (y1L > 1.5f) {
                        y1L = 1.5f;
                    }
                    left[s] = outL <= -1.25f ? -0.984375f
                            : outL >= 1.25f ? 0.984375f : outL != outL ? 0.0f : outL * 1.1f - outL * 0.2f * outL * outL;
                    float inR = right[s];
                    float outR = b0 * inR + b1 * x1R + x2R * b2 - a1 * y1R - y2R * a2;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        inR = 0.0f;
                    } else if (inR < -1.5f) {
                        inR = -1.5f;
                    } else if (inR > 1.5f) {
                        inR = 1.5f;
                    }
                    if ((x1R <= 0.0f ? -x1R : x1R) < 1e-08) {
                        x2R = 0.0f;
                    } else if (x1R < -1.5f) {
                        x2R = -1.5f;
                    } else if (x1R > 1.5f) {
                        x2R = 1.5f;
                    } else {
                        x2R = x1R;
                    }
                    float nextY1R = (outR <= 0.0f ? -outR : outR) < 1e-08 ? 0.0f
                            : outR < -1.5f ? -1.5f : outR > 1.5f ? 1.5f : outR;
                    if ((y1R <= 0.0f ? -y1R : y1R) < 1e-08) {
                        y1R = 0.0f;
                    } else if (y1R < -1.5f) {
                        y1R = -1.5f;
                    } else if (y1R > 1.5f) {
                        y1R = 1.5f;
                    }
                    right[s] = outR <= -1.25f ? -0.984375f
                            : outR >= 1.25f ? 0.984375f : outR != outR ? 0.0f : outR * 1.1f - outR * 0.2f * outR * outR;
                    // The shifts run after both channels are done, so the right channel was
                    // computed from the same pre-sample state as the left.
                    y2L = y1L;
                    y1L = nextY1L;
                    x2L = x1L;
                    x1R = inR;
                    y2R = y1R;
                    x1L = inL;
                    y1R = nextY1R;
                }
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                break;
            }
            case 3: {
                // ---- band-pass, output gain follows resonance ----
                final float freqScale = this.inverseRate;
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    // Read before updateModulation can change resonanceLevel at this sample; the
                    // output gain below uses this value and not the resonance envelope.
                    float gainRes = this.resonanceLevel;
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        float clamped = scaled < 80.0f ? 80.0f : scaled > 14000.0f ? 14000.0f : scaled;
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f)
                                : this.resonanceLevel;
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // Capped at 0.42 of the sample rate, below the 0.45 used by the low-pass
                        // and high-pass modes.
                        float omega = clamped * freqScale;
                        if (omega > 0.42f) {
                            omega = 0.42f;
                        }
                        // Bandwidth falls from pi at resonance 0 to 0.1 at resonance 1, since
                        // 3.0415928 = pi - 0.1.
                        float bandwidth = 3.1415927f - (float) fastPow(res, 0.5) * 3.0415928f;
                        float theta = omega * 6.2831855f;
                        // theta = 2 * pi * omega in radians; multiplying by 1303.7972 (4096/pi)
                        // puts it on the sine and cosine tables' scale of 4096 steps per half
                        // turn, rounded by +0.5. Example: omega 0.25 gives theta = pi/2 and index
                        // 2048.
                        int idx = (int) (theta * 1303.7972f + 0.5f);
                        float cos = COEF_TABLE_R[idx];
                        // The cosine is read at the true index, but the sine index is raised to at
                        // least 1, so the sine table is never read at entry 0 for the value that
                        // divides on the next lines.
                        if (idx == 0) {
                            idx = 1;
                        }
                        float sin = COEF_TABLE_P[idx];
                        // alpha = sin(theta) * sinh(ln 2 / 2 * bandwidth * theta / sin(theta)),
                        // with the sinh argument put on the table's index scale; a wider bandwidth
                        // gives a larger alpha and a wider band.
                        float alpha = sin * COEF_TABLE_Q[(int) (LN_2_FLOAT * bandwidth * theta / (sin * 2.0f) * 1303.7972f + 0.5f)];
                        // Band-pass with zeros at DC and at half the sample rate: b0 = alpha/(1 +
                        // alpha), b1 = 0, b2 = -b0, a1 = -2 * cos/(1 + alpha), a2 = (1 - alpha)/(1
                        // + alpha).
                        float norm = 1.0f / (alpha + 1.0f);
                        a2 = (1.0f - alpha) * norm;
                        b0 = alpha * norm;
                        b1 = norm * 0.0f;
                        a1 = cos * -2.0f * norm;
                        dirty = hasModulation;
                        b2 = -alpha * norm;
                    }
                    float inL = left[s];
                    float outL = b0 * inL + b1 * x1L + x2L * b2 - a1 * y1L - a2 * y2L;
                    // Output gain 1 + 0.8 * resonance, from 1.0 at resonance 0 to 1.8 at 1; it is
                    // applied before the soft clipper and not to the stored history.
                    float outGain = gainRes * 0.8f + 1.0f;
                    float gainedL = outL * outGain;
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        inL = 0.0f;
                    } else if (inL < -1.5f) {
                        inL = -1.5f;
                    } else if (inL > 1.5f) {
                        inL = 1.5f;
                    }
                    if ((x1L <= 0.0f ? -x1L : x1L) < 1e-08) {
                        x1L = 0.0f;
                    } else if (x1L < -1.5f) {
                        x1L = -1.5f;
                    } else if (x1L > 1.5f) {
                        x1L = 1.5f;
                    }
                    // outL is flushed and limited after gainedL was taken from it, so the history
                    // keeps the ungained value.
                    if ((outL <= 0.0f ? -outL : outL) < 1e-08) {
                        outL = 0.0f;
                    } else if (outL < -1.5f) {
                        outL = -1.5f;
                    } else if (outL > 1.5f) {
                        outL = 1.5f;
                    }
                    if ((y1L <= 0.0f ? -y1L : y1L) < 1e-08) {
                        y1L = 0.0f;
                    } else if (y1L < -1.5f) {
                        y1L = -1.5f;
                    } else if (y1L > 1.5f) {
                        y1L = 1.5f;
                    }
                    left[s] = gainedL <= -1.25f ? -0.984375f
                            : gainedL >= 1.25f ? 0.984375f : gainedL != gainedL ? 0.0f
                            : gainedL * 1.1f - gainedL * 0.2f * gainedL * gainedL;
                    float inR = right[s];
                    float outR = b0 * inR + b1 * x1R + x2R * b2 - a1 * y1R - y2R * a2;
                    float gainedR = outGain * outR;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        inR = 0.0f;
                    } else if (inR < -1.5f) {
                        inR = -1.5f;
                    } else if (inR > 1.5f) {
                        inR = 1.5f;
                    }
                    if ((x1R <= 0.0f ? -x1R : x1R) < 1e-08) {
                        x2R = 0.0f;
                    } else if (x1R < -1.5f) {
                        x2R = -1.5f;
                    } else if (x1R > 1.5f) {
                        x2R = 1.5f;
                    } else {
                        x2R = x1R;
                    }
                    if ((outR <= 0.0f ? -outR : outR) < 1e-08) {
                        outR = 0.0f;
                    } else if (outR < -1.5f) {
                        outR = -1.5f;
                    } else if (outR > 1.5f) {
                        outR = 1.5f;
                    }
                    if ((y1R <= 0.0f ? -y1R : y1R) < 1e-08) {
                        y2R = 0.0f;
                    } else if (y1R < -1.5f) {
                        y2R = -1.5f;
                    } else if (y1R > 1.5f) {
                        y2R = 1.5f;
                    } else {
                        y2R = y1R;
                    }
                    right[s] = gainedR <= -1.25f ? -0.984375f
                            : gainedR >= 1.25f ? 0.984375f : gainedR != gainedR ? 0.0f
                            : gainedR * 1.1f - gainedR * 0.2f * gainedR * gainedR;
                    // x1R takes the flushed input and y1R the flushed output; x2R and y2R were
                    // already shifted above.
                    x1R = inR;
                    y1R = outR;
                    y2L = y1L;
                    y1L = outL;
                    x2L = x1L;
                    x1L = inL;
                }
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                break;
            }
            case 4: {
                // ---- notch ----
                final float freqScale = this.inverseRate;
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        float clamped = scaled < 80.0f ? 80.0f : scaled > 14000.0f ? 14000.0f : scaled;
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f)
                                : this.resonanceLevel;
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        float omega = clamped * freqScale;
                        if (omega > 0.42f) {
                            omega = 0.42f;
                        }
                        // Same bandwidth, angle and alpha as mode 3; only the numerator
                        // coefficients differ.
                        float bandwidth = 3.1415927f - (float) fastPow(res, 0.5) * 3.0415928f;
                        float theta = omega * 6.2831855f;
                        int idx = (int) (theta * 1303.7972f + 0.5f);
                        float cos = COEF_TABLE_R[idx];
                        if (idx == 0) {
                            idx = 1;
                        }
                        float sin = COEF_TABLE_P[idx];
                        float alpha = sin * COEF_TABLE_Q[(int) (LN_2_FLOAT * bandwidth * theta / (sin * 2.0f) * 1303.7972f + 0.5f)];
                        float norm = 1.0f / (alpha + 1.0f);
                        // Notch: b0 = b2 = 1/(1 + alpha) and b1 = a1 = -2 * cos/(1 + alpha), which
                        // puts the zeros at angle theta on the unit circle, while a2 = (1 -
                        // alpha)/(1 + alpha) sets the width.
                        b0 = norm * 1.0f;
                        a2 = (1.0f - alpha) * norm;
                        b1 = cos * -2.0f * norm;
                        a1 = b1;
                        dirty = hasModulation;
                        b2 = b0;
                    }
                    float inL = left[s];
                    // Same direct-form update as mode 1; this mode has no output gain stage.
                    float outL = b0 * inL + b1 * x1L + x2L * b2 - a1 * y1L - y2L * a2;
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        inL = 0.0f;
                    } else if (inL < -1.5f) {
                        inL = -1.5f;
                    } else if (inL > 1.5f) {
                        inL = 1.5f;
                    }
                    if ((x1L <= 0.0f ? -x1L : x1L) < 1e-08) {
                        x1L = 0.0f;
                    } else if (x1L < -1.5f) {
                        x1L = -1.5f;
                    } else if (x1L > 1.5f) {
                        x1L = 1.5f;
                    }
                    float nextY1L = (outL <= 0.0f ? -outL : outL) < 1e-08 ? 0.0f
                            : outL < -1.5f ? -1.5f : outL > 1.5f ? 1.5f : outL;
                    if ((y1L <= 0.0f ? -y1L : y1L) < 1e-08) {
                        y1L = 0.0f;
                    } else if (y1L < -1.5f) {
                        y1L = -1.5f;
                    } else if (y1L > 1.5f) {
                        y1L = 1.5f;
                    }
                    left[s] = outL <= -1.25f ? -0.984375f
                            : outL >= 1.25f ? 0.984375f : outL != outL ? 0.0f : outL * 1.1f - outL * 0.2f * outL * outL;
                    float inR = right[s];
                    float outR = b0 * inR + b1 * x1R + b2 * x2R - a1 * y1R - a2 * y2R;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        inR = 0.0f;
                    } else if (inR < -1.5f) {
                        inR = -1.5f;
                    } else if (inR > 1.5f) {
                        inR = 1.5f;
                    }
                    if ((x1R <= 0.0f ? -x1R : x1R) < 1e-08) {
                        x2R = 0.0f;
                    } else if (x1R < -1.5f) {
                        x2R = -1.5f;
                    } else if (x1R > 1.5f) {
                        x2R = 1.5f;
                    } else {
                        x2R = x1R;
                    }
                    float nextY1R = (outR <= 0.0f ? -outR : outR) < 1e-08 ? 0.0f
                            : outR < -1.5f ? -1.5f : outR > 1.5f ? 1.5f : outR;
                    if ((y1R <= 0.0f ? -y1R : y1R) < 1e-08) {
                        y1R = 0.0f;
                    } else if (y1R < -1.5f) {
                        y1R = -1.5f;
                    } else if (y1R > 1.5f) {
                        y1R = 1.5f;
                    }
                    right[s] = outR <= -1.25f ? -0.984375f
                            : outR >= 1.25f ? 0.984375f : outR != outR ? 0.0f : outR * 1.1f - outR * 0.2f * outR * outR;
                    // Histories shift after both channels so both used the same pre-sample state.
                    x1R = inR;
                    y2R = y1R;
                    y1R = nextY1R;
                    y2L = y1L;
                    y1L = nextY1L;
                    x2L = x1L;
                    x1L = inL;
                }
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                break;
            }
            case 5: {
                // ---- 4-pole low-pass: two cascaded 2-pole sections ----
                final float freqScale = this.inverseRate;
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                // Second-section histories; both sections share one set of coefficients, so the
                // response is the 2-pole low-pass applied twice.
                float x1L2 = histA, x2L2 = histB;
                float y1L2 = histC, y2L2 = histD;
                float x1R2 = histL, x2R2 = histM;
                float y1R2 = histN, y2R2 = histO;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    // prevX1L saves the previous input in both branches, because x1L is
                    // overwritten with the new raw input before the first section runs.
                    float prevX1L;
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        float clamped = scaled < 80.0f ? 80.0f : scaled > 14000.0f ? 14000.0f : scaled;
                        float res;
                        if (hasResonanceEnv) {
                            prevX1L = x1L;
                            res = computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f);
                        } else {
                            prevX1L = x1L;
                            res = this.resonanceLevel;
                        }
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // Resonance is scaled by 0.8 before the square root, so full resonance
                        // gives damping sqrt 2 - sqrt 0.8 * (sqrt 2 - 0.05), about 0.194 times
                        // cot, against 0.05 in mode 1.
                        float damped = res * 0.8f;
                        float omega = clamped * freqScale;
                        if (omega > 0.45f) {
                            omega = 0.45f;
                        }
                        float cot;
                        if (omega < 0.1f) {
                            cot = 1.0f / (omega * 3.1415927f);
                        } else {
                            cot = COEF_TABLE_S[(int) ((0.5f - omega) * 4096.0f + 0.5f)];
                        }
                        float cotSq = cot * cot;
                        float damping = (SQRT_TWO - (float) fastPow(damped, 0.5) * SQRT_TWO_ADJUSTED) * cot;
                        b0 = 1.0f / (damping + 1.0f + cotSq);
                        b1 = b0 * 2.0f;
                        a2 = (1.0f - damping + cotSq) * b0;
                        a1 = (1.0f - cotSq) * b1;
                        dirty = hasModulation;
                        b2 = b0;
                    } else {
                        prevX1L = x1L;
                    }
                    // x1L now holds this sample's raw input; it is flushed and limited only after
                    // both sections have used it.
                    x1L = left[s];
                    float prevY1L = y1L;
                    // The first section's raw output feeds the second section within the same
                    // sample; only the stored copies are flushed and limited.
                    float stage1L = b0 * x1L + b1 * prevX1L + x2L * b2 - a1 * prevY1L - y2L * a2;
                    float prevX1L2 = x1L2;
                    float stage2L = b0 * stage1L + b1 * prevX1L2 + x2L2 * b2 - a1 * y1L2 - y2L2 * a2;
                    if ((x1L <= 0.0f ? -x1L : x1L) < 1e-08) {
                        x1L = 0.0f;
                    } else if (x1L < -1.5f) {
                        x1L = -1.5f;
                    } else if (x1L > 1.5f) {
                        x1L = 1.5f;
                    }
                    if ((prevX1L <= 0.0f ? -prevX1L : prevX1L) < 1e-08) {
                        prevX1L = 0.0f;
                    } else if (prevX1L < -1.5f) {
                        prevX1L = -1.5f;
                    } else if (prevX1L > 1.5f) {
                        prevX1L = 1.5f;
                    }
                    // The first section's output is stored twice: as its own output delay y1L and,
                    // below, as the second section's input delay x1L2.
                    if ((stage1L <= 0.0f ? -stage1L : stage1L) < 1e-08) {
                        y1L = 0.0f;
                    } else if (stage1L < -1.5f) {
                        y1L = -1.5f;
                    } else if (stage1L > 1.5f) {
                        y1L = 1.5f;
                    } else {
                        y1L = stage1L;
                    }
                    if ((prevY1L <= 0.0f ? -prevY1L : prevY1L) < 1e-08) {
                        y2L = 0.0f;
                    } else if (prevY1L < -1.5f) {
                        y2L = -1.5f;
                    } else if (prevY1L > 1.5f) {
                        y2L = 1.5f;
                    } else {
                        y2L = prevY1L;
                    }
                    if ((stage1L <= 0.0f ? -stage1L : stage1L) < 1e-08) {
                        x1L2 = 0.0f;
                    } else if (stage1L < -1.5f) {
                        x1L2 = -1.5f;
                    } else if (stage1L > 1.5f) {
                        x1L2 = 1.5f;
                    } else {
                        x1L2 = stage1L;
                    }
                    if ((prevX1L2 <= 0.0f ? -prevX1L2 : prevX1L2) < 1e-08) {
                        x2L2 = 0.0f;
                    } else if (prevX1L2 < -1.5f) {
                        x2L2 = -1.5f;
                    } else if (prevX1L2 > 1.5f) {
                        x2L2 = 1.5f;
                    } else {
                        x2L2 = prevX1L2;
                    }
                    float nextY1L2 = (stage2L <= 0.0f ? -stage2L : stage2L) < 1e-08 ? 0.0f
                            : stage2L < -1.5f ? -1.5f : stage2L > 1.5f ? 1.5f : stage2L;
                    if ((y1L2 <= 0.0f ? -y1L2 : y1L2) < 1e-08) {
                        y1L2 = 0.0f;
                    } else if (y1L2 < -1.5f) {
                        y1L2 = -1.5f;
                    } else if (y1L2 > 1.5f) {
                        y1L2 = 1.5f;
                    }
                    // Only the second section's output reaches the buffer, through the same soft
                    // clipper as the other modes.
                    left[s] = stage2L <= -1.25f ? -0.984375f
                            : stage2L >= 1.25f ? 0.984375f : stage2L != stage2L ? 0.0f
                            : stage2L * 1.1f - stage2L * 0.2f * stage2L * stage2L;
                    float inR = right[s];
                    float prevX1R = x1R;
                    float prevY1R = y1R;
                    float stage1R = b0 * inR + b1 * prevX1R + b2 * x2R - a1 * prevY1R - y2R * a2;
                    // stage2R still uses the previous first-section output in x1R2; nextX1R2
                    // replaces it only at the end of the loop.
                    float stage2R = b0 * stage1R + b1 * x1R2 + x2R2 * b2 - a1 * y1R2 - a2 * y2R2;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        x1R = 0.0f;
                    } else if (inR < -1.5f) {
                        x1R = -1.5f;
                    } else if (inR > 1.5f) {
                        x1R = 1.5f;
                    } else {
                        x1R = inR;
                    }
                    if ((prevX1R <= 0.0f ? -prevX1R : prevX1R) < 1e-08) {
                        x2R = 0.0f;
                    } else if (prevX1R < -1.5f) {
                        x2R = -1.5f;
                    } else if (prevX1R > 1.5f) {
                        x2R = 1.5f;
                    } else {
                        x2R = prevX1R;
                    }
                    if ((stage1R <= 0.0f ? -stage1R : stage1R) < 1e-08) {
                        y1R = 0.0f;
                    } else if (stage1R < -1.5f) {
                        y1R = -1.5f;
                    } else if (stage1R > 1.5f) {
                        y1R = 1.5f;
                    } else {
                        y1R = stage1R;
                    }
                    if ((prevY1R <= 0.0f ? -prevY1R : prevY1R) < 1e-08) {
                        y2R = 0.0f;
                    } else if (prevY1R < -1.5f) {
                        y2R = -1.5f;
                    } else if (prevY1R > 1.5f) {
                        y2R = 1.5f;
                    } else {
                        y2R = prevY1R;
                    }
                    float nextX1R2 = (stage1R <= 0.0f ? -stage1R : stage1R) < 1e-08 ? 0.0f
                            : stage1R < -1.5f ? -1.5f : stage1R > 1.5f ? 1.5f : stage1R;
                    if ((x1R2 <= 0.0f ? -x1R2 : x1R2) < 1e-08) {
                        x2R2 = 0.0f;
                    } else if (x1R2 < -1.5f) {
                        x2R2 = -1.5f;
                    } else if (x1R2 > 1.5f) {
                        x2R2 = 1.5f;
                    } else {
                        x2R2 = x1R2;
                    }
                    float nextY1R2 = (stage2R <= 0.0f ? -stage2R : stage2R) < 1e-08 ? 0.0f
                            : stage2R < -1.5f ? -1.5f : stage2R > 1.5f ? 1.5f : stage2R;
                    if ((y1R2 <= 0.0f ? -y1R2 : y1R2) < 1e-08) {
                        y1R2 = 0.0f;
                    } else if (y1R2 < -1.5f) {
                        y1R2 = -1.5f;
                    } else if (y1R2 > 1.5f) {
                        y1R2 = 1.5f;
                    }
                    right[s] = stage2R <= -1.25f ? -0.984375f
                            : stage2R >= 1.25f ? 0.984375f : stage2R != stage2R ? 0.0f
                            : stage2R * 1.1f - stage2R * 0.2f * stage2R * stage2R;
                    // End-of-loop shifts for the delays not already assigned in place above.
                    x1R2 = nextX1R2;
                    y2L2 = y1L2;
                    x2L = prevX1L;
                    y1L2 = nextY1L2;
                    y2R2 = y1R2;
                    y1R2 = nextY1R2;
                }
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                // Second-section histories go to the hist fields, which only modes 5 and 6 use.
                histA = x1L2;
                histB = x2L2;
                histC = y1L2;
                histD = y2L2;
                histL = x1R2;
                histM = x2R2;
                histN = y1R2;
                histO = y2R2;
                break;
            }
            case 6: {
                // ---- 4-pole high-pass: two cascaded 2-pole sections ----
                final float freqScale = this.inverseRate;
                float b0 = this.normA, b1 = this.normB, b2 = this.normC;
                float a1 = this.normD, a2 = this.normE;
                float x1L = this.outPrev1, x2L = this.outPrev2;
                float y1L = this.inPrev1, y2L = this.inPrev2;
                float x1R = this.stageF, x2R = this.stageG;
                float y1R = this.stageJ, y2R = this.stageK;
                float x1L2 = histA, x2L2 = histB;
                float y1L2 = histC, y2L2 = histD;
                float x1R2 = histL, x2R2 = histM;
                float y1R2 = histN, y2R2 = histO;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    // Both are saved in either branch so the right channel reads the pre-sample
                    // output delays of both sections after y1R and y1R2 have been overwritten.
                    float prevY1R;
                    float prevY1R2;
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        if (scaled < 80.0f) {
                            scaled = 80.0f;
                        } else if (scaled > 14000.0f) {
                            scaled = 14000.0f;
                        }
                        float res;
                        if (hasResonanceEnv) {
                            prevY1R2 = y1R2;
                            res = computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.5f);
                        } else {
                            prevY1R2 = y1R2;
                            res = this.resonanceLevel;
                        }
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // Same 0.8 resonance scale as mode 5, combined with mode 2's high-pass
                        // coefficients.
                        float damped = res * 0.8f;
                        float omega = scaled * freqScale;
                        if (omega > 0.45f) {
                            omega = 0.45f;
                        } else if (omega < 0.0001f) {
                            omega = 0.0001f;
                        }
                        float tan;
                        if (omega < 0.05f) {
                            tan = omega * 3.1415927f;
                        } else {
                            tan = COEF_TABLE_S[(int) (omega * 4096.0f + 0.5f)];
                        }
                        float tanSq = tan * tan;
                        prevY1R = y1R;
                        float damping = (SQRT_TWO - (float) fastPow(damped, 0.5) * SQRT_TWO_ADJUSTED) * tan;
                        b0 = 1.0f / (damping + 1.0f + tanSq);
                        b1 = b0 * -2.0f;
                        b2 = b0;
                        a2 = (1.0f - damping + tanSq) * b0;
                        a1 = b0 * 2.0f * (tanSq - 1.0f);
                        dirty = hasModulation;
                    } else {
                        prevY1R = y1R;
                        prevY1R2 = y1R2;
                    }
                    // The left channel saves its previous delays in locals here, while the right
                    // channel uses prevY1R and prevY1R2 saved in the update branch.
                    float inL = left[s];
                    float prevX1L = x1L;
                    float prevY1L = y1L;
                    float stage1L = b0 * inL + b1 * prevX1L + b2 * x2L - a1 * prevY1L - a2 * y2L;
                    float stage2L = b0 * stage1L + b1 * x1L2 + x2L2 * b2 - a1 * y1L2 - a2 * y2L2;
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        x1L = 0.0f;
                    } else if (inL < -1.5f) {
                        x1L = -1.5f;
                    } else if (inL > 1.5f) {
                        x1L = 1.5f;
                    } else {
                        x1L = inL;
                    }
                    if ((prevX1L <= 0.0f ? -prevX1L : prevX1L) < 1e-08) {
                        x2L = 0.0f;
                    } else if (prevX1L < -1.5f) {
                        x2L = -1.5f;
                    } else if (prevX1L > 1.5f) {
                        x2L = 1.5f;
                    } else {
                        x2L = prevX1L;
                    }
                    if ((stage1L <= 0.0f ? -stage1L : stage1L) < 1e-08) {
                        y1L = 0.0f;
                    } else if (stage1L < -1.5f) {
                        y1L = -1.5f;
                    } else if (stage1L > 1.5f) {
                        y1L = 1.5f;
                    } else {
                        y1L = stage1L;
                    }
                    if ((prevY1L <= 0.0f ? -prevY1L : prevY1L) < 1e-08) {
                        y2L = 0.0f;
                    } else if (prevY1L < -1.5f) {
                        y2L = -1.5f;
                    } else if (prevY1L > 1.5f) {
                        y2L = 1.5f;
                    } else {
                        y2L = prevY1L;
                    }
                    float nextX1L2 = (stage1L <= 0.0f ? -stage1L : stage1L) < 1e-08 ? 0.0f
                            : stage1L < -1.5f ? -1.5f : stage1L > 1.5f ? 1.5f : stage1L;
                    if ((x1L2 <= 0.0f ? -x1L2 : x1L2) < 1e-08) {
                        x1L2 = 0.0f;
                    } else if (x1L2 < -1.5f) {
                        x1L2 = -1.5f;
                    } else if (x1L2 > 1.5f) {
                        x1L2 = 1.5f;
                    }
                    float nextY1L2 = (stage2L <= 0.0f ? -stage2L : stage2L) < 1e-08 ? 0.0f
                            : stage2L < -1.5f ? -1.5f : stage2L > 1.5f ? 1.5f : stage2L;
                    if ((y1L2 <= 0.0f ? -y1L2 : y1L2) < 1e-08) {
                        y1L2 = 0.0f;
                    } else if (y1L2 < -1.5f) {
                        y1L2 = -1.5f;
                    } else if (y1L2 > 1.5f) {
                        y1L2 = 1.5f;
                    }
                    left[s] = stage2L <= -1.25f ? -0.984375f
                            : stage2L >= 1.25f ? 0.984375f : stage2L != stage2L ? 0.0f
                            : stage2L * 1.1f - stage2L * 0.2f * stage2L * stage2L;
                    float inR = right[s];
                    float prevX1R = x1R;
                    // The right first section reads the saved prevY1R and the second section the
                    // saved prevY1R2.
                    float stage1R = b0 * inR + b1 * prevX1R + b2 * x2R - a1 * prevY1R - y2R * a2;
                    float stage2R = b0 * stage1R + b1 * x1R2 + b2 * x2R2 - a1 * prevY1R2 - a2 * y2R2;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        x1R = 0.0f;
                    } else if (inR < -1.5f) {
                        x1R = -1.5f;
                    } else if (inR > 1.5f) {
                        x1R = 1.5f;
                    } else {
                        x1R = inR;
                    }
                    if ((prevX1R <= 0.0f ? -prevX1R : prevX1R) < 1e-08) {
                        prevX1R = 0.0f;
                    } else if (prevX1R < -1.5f) {
                        prevX1R = -1.5f;
                    } else if (prevX1R > 1.5f) {
                        prevX1R = 1.5f;
                    }
                    if ((stage1R <= 0.0f ? -stage1R : stage1R) < 1e-08) {
                        y1R = 0.0f;
                    } else if (stage1R < -1.5f) {
                        y1R = -1.5f;
                    } else if (stage1R > 1.5f) {
                        y1R = 1.5f;
                    } else {
                        y1R = stage1R;
                    }
                    if ((prevY1R <= 0.0f ? -prevY1R : prevY1R) < 1e-08) {
                        prevY1R = 0.0f;
                    } else if (prevY1R < -1.5f) {
                        prevY1R = -1.5f;
                    } else if (prevY1R > 1.5f) {
                        prevY1R = 1.5f;
                    }
                    float nextX1R2 = (stage1R <= 0.0f ? -stage1R : stage1R) < 1e-08 ? 0.0f
                            : stage1R < -1.5f ? -1.5f : stage1R > 1.5f ? 1.5f : stage1R;
                    if ((x1R2 <= 0.0f ? -x1R2 : x1R2) < 1e-08) {
                        x1R2 = 0.0f;
                    } else if (x1R2 < -1.5f) {
                        x1R2 = -1.5f;
                    } else if (x1R2 > 1.5f) {
                        x1R2 = 1.5f;
                    }
                    if ((stage2R <= 0.0f ? -stage2R : stage2R) < 1e-08) {
                        y1R2 = 0.0f;
                    } else if (stage2R < -1.5f) {
                        y1R2 = -1.5f;
                    } else if (stage2R > 1.5f) {
                        y1R2 = 1.5f;
                    } else {
                        y1R2 = stage2R;
                    }
                    if ((prevY1R2 <= 0.0f ? -prevY1R2 : prevY1R2) < 1e-08) {
                        prevY1R2 = 0.0f;
                    } else if (prevY1R2 < -1.5f) {
                        prevY1R2 = -1.5f;
                    } else if (prevY1R2 > 1.5f) {
                        prevY1R2 = 1.5f;
                    }
                    right[s] = stage2R <= -1.25f ? -0.984375f
                            : stage2R >= 1.25f ? 0.984375f : stage2R != stage2R ? 0.0f
                            : stage2R * 1.1f - stage2R * 0.2f * stage2R * stage2R;
                    x2L2 = x1L2;
                    x1L2 = nextX1L2;
                    y2L2 = y1L2;
                    y1L2 = nextY1L2;
                    // The saved right delays, flushed and limited above, shift into the second
                    // delays here.
                    y2R = prevY1R;
                    y2R2 = prevY1R2;
                    x2R2 = x1R2;
                    x1R2 = nextX1R2;
                    x2R = prevX1R;
                }
                this.normA = b0;
                this.normB = b1;
                this.normC = b2;
                this.normD = a1;
                this.normE = a2;
                this.outPrev1 = x1L;
                this.outPrev2 = x2L;
                this.inPrev1 = y1L;
                this.inPrev2 = y2L;
                stageF = x1R;
                stageG = x2R;
                stageJ = y1R;
                stageK = y2R;
                histA = x1L2;
                histB = x2L2;
                histC = y1L2;
                histD = y2L2;
                histL = x1R2;
                histM = x2R2;
                histN = y1R2;
                histO = y2R2;
                break;
            }
            case 7: {
                // ---- four-stage ladder low-pass with resonance feedback ----
                final float rateScale = this.halfInverseRate;
                // sampleRate is the source rate stored by initialize; below 22050 Hz both
                // resonance factors drop to 0.84.
                final int sampleRate = this.sampleRate;
                // Ladder coefficients persist in coefP, coefQ and coefR between blocks.
                float feedback = coefP;
                float pole = coefQ;
                float poleFeedback = coefR;
                // Each channel keeps five states: s0 is the previous input after feedback, s1 to
                // s3 the previous stage outputs and s4 the previous shaped output, which also
                // drives the feedback.
                float s0L = this.ladderT, s1L = this.outPrev1, s2L = this.outPrev2;
                float s3L = this.ladderW, s4L = this.ladderX;
                float s0R = stageE, s1R = stageF, s2R = stageG, s3R = stageH, s4R = stageI;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    float drive = this.resonanceLevel;
                    float resScale = 0.89f;
                    // outDrive, taken from resonanceLevel before this sample's update, sets the
                    // output makeup; its factor is 0.84 below 22050 Hz and 0.89 otherwise.
                    float outDrive = drive * (sampleRate < 22050 ? 0.84f : 0.89f);
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        // This mode accepts cutoffs down to 20 Hz, below the 80 Hz floor of the
                        // other modes.
                        if (scaled < 20.0f) {
                            scaled = 20.0f;
                        } else if (scaled > 14000.0f) {
                            scaled = 14000.0f;
                        }
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.25f)
                                : this.resonanceLevel;
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        // The feedback uses the same rate split: res * 0.89, or res * 0.84 below
                        // 22050 Hz.
                        if (sampleRate < 22050) {
                            resScale = 0.84f;
                        }
                        float resAmount = res * resScale;
                        // omega is the cutoff over half the sample rate, capped at 0.63492066.
                        float omega = scaled * rateScale;
                        if (omega > 0.63492066f) {
                            omega = 0.63492066f;
                        }
                        float inv = 1.0f - omega;
                        // pole = omega + 0.8 * omega * (1 - omega), poleFeedback = 2 * pole - 1,
                        // and the feedback factor grows as omega falls. Example: omega 0.5 gives
                        // pole 0.7, poleFeedback 0.4 and a feedback factor of 1 + 0.25 * (0.5 +
                        // 1.4) = 1.475 times resAmount.
                        pole = omega + omega * 0.8f * inv;
                        feedback = resAmount * (inv * 0.5f * (1.0f - inv + inv * 5.6f * inv) + 1.0f);
                        poleFeedback = pole + pole - 1.0f;
                        dirty = hasModulation;
                    }
                    // Resonance: the previous shaped output times feedback is subtracted from the
                    // input.
                    float inL = left[s] - feedback * s4L;
                    // Each stage adds its input to that input's previous value, multiplies by pole
                    // and subtracts its own previous output times poleFeedback; every stage takes
                    // this sample's output of the stage before it.
                    float o1L = (s0L + inL) * pole - s1L * poleFeedback;
                    float o2L = (s1L + o1L) * pole - s2L * poleFeedback;
                    float o3L = (s2L + o2L) * pole - s3L * poleFeedback;
                    float o4L = (s3L + o3L) * pole - s4L * poleFeedback;
                    // Cubic shaping x - x^3/6 of the last stage; the result is both the stored
                    // state s4L and the signal sent to the output.
                    float shapedL = o4L - o4L * o4L * o4L * 0.166667f;
                    // inL is flushed after feeding the first stage and becomes s0L at the end of
                    // the loop.
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        inL = 0.0f;
                    }
                    if ((o1L <= 0.0f ? -o1L : o1L) < 1e-08) {
                        o1L = 0.0f;
                    }
                    if ((o2L <= 0.0f ? -o2L : o2L) < 1e-08) {
                        o2L = 0.0f;
                    }
                    if ((o3L <= 0.0f ? -o3L : o3L) < 1e-08) {
                        o3L = 0.0f;
                    }
                    s4L = (shapedL <= 0.0f ? -shapedL : shapedL) < 1e-08 ? 0.0f : shapedL;
                    // Makeup 1 + 4 * outDrive: 1 at resonance 0 and 4.56 at resonance 1 for rates
                    // of 22050 Hz and above.
                    float makeup = outDrive * 4.0f + 1.0f;
                    float outL = shapedL * makeup;
                    left[s] = outL <= -1.25f ? -0.984375f
                            : outL >= 1.25f ? 0.984375f : outL != outL ? 0.0f : outL * 1.1f - outL * 0.2f * outL * outL;
                    // The right channel reuses the left channel's coefficients and makeup with its
                    // own five states.
                    float inR = right[s] - feedback * s4R;
                    float o1R = (s0R + inR) * pole - s1R * poleFeedback;
                    float o2R = (o1R + s1R) * pole - s2R * poleFeedback;
                    float o3R = (o2R + s2R) * pole - s3R * poleFeedback;
                    float o4R = (s3R + o3R) * pole - s4R * poleFeedback;
                    float shapedR = o4R - o4R * o4R * o4R * 0.166667f;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        inR = 0.0f;
                    }
                    if ((o1R <= 0.0f ? -o1R : o1R) < 1e-08) {
                        s1R = 0.0f;
                    } else {
                        s1R = o1R;
                    }
                    if ((o2R <= 0.0f ? -o2R : o2R) < 1e-08) {
                        s2R = 0.0f;
                    } else {
                        s2R = o2R;
                    }
                    if ((o3R <= 0.0f ? -o3R : o3R) < 1e-08) {
                        o3R = 0.0f;
                    }
                    if ((shapedR <= 0.0f ? -shapedR : shapedR) < 1e-08) {
                        s4R = 0.0f;
                    } else {
                        s4R = shapedR;
                    }
                    float outR = shapedR * makeup;
                    right[s] = outR <= -1.25f ? -0.984375f
                            : outR >= 1.25f ? 0.984375f : outR != outR ? 0.0f : outR * 1.1f - outR * 0.2f * outR * outR;
                    // s1R, s2R and s4R were assigned inside the flush tests; the remaining states
                    // are committed here.
                    s3R = o3R;
                    s0R = inR;
                    s3L = o3L;
                    s2L = o2L;
                    s1L = o1L;
                    s0L = inL;
                }
                coefP = feedback;
                coefQ = pole;
                coefR = poleFeedback;
                this.ladderT = s0L;
                this.outPrev1 = s1L;
                this.outPrev2 = s2L;
                this.ladderW = s3L;
                this.ladderX = s4L;
                stageE = s0R;
                stageF = s1R;
                stageG = s2R;
                stageH = s3R;
                stageI = s4R;
                break;
            }
            case 8: {
                // ---- four-stage ladder, output is input minus the low-pass ----
                final float rateScale = this.halfInverseRate;
                final int sampleRate = this.sampleRate;
                float feedback = coefP;
                float pole = coefQ;
                float poleFeedback = coefR;
                float s0L = this.ladderT, s1L = this.outPrev1, s2L = this.outPrev2;
                float s3L = this.ladderW, s4L = this.ladderX;
                float s0R = stageE, s1R = stageF, s2R = stageG, s3R = stageH, s4R = stageI;
                for (int s = 0; s < count; s++) {
                    final boolean shouldUpdate = (s & modulationGate) == 0;
                    float drive = this.resonanceLevel;
                    // Same ladder as mode 7, with 0.92 instead of 0.89 for rates of 22050 Hz and
                    // above.
                    float resScale = 0.92f;
                    float outDrive = drive * (sampleRate < 22050 ? 0.84f : 0.92f);
                    if ((shouldUpdate && updateModulation(s, channels, channelStates)) || hasModulation || dirty) {
                        float cutoff = hasCutoffEnv
                                ? computeCutoff(shouldUpdate, s, channels, channelStates, cutoffEnv, modDepth)
                                : this.baseFrequency;
                        float scaled = cutoff * this.appliedGain;
                        if (scaled < 80.0f) {
                            scaled = 80.0f;
                        } else if (scaled > 14000.0f) {
                            scaled = 14000.0f;
                        }
                        float res = hasResonanceEnv
                                ? computeResonance(shouldUpdate, s, channels, channelStates, resonanceEnv, modDepth, 0.25f)
                                : this.resonanceLevel;
                        if (res < 0.0f) {
                            res = 0.0f;
                        } else if (res > 1.0f) {
                            res = 1.0f;
                        }
                        if (sampleRate < 22050) {
                            resScale = 0.84f;
                        }
                        float resAmount = res * resScale;
                        float omega = scaled * rateScale;
                        if (omega > 0.63492066f) {
                            omega = 0.63492066f;
                        }
                        float inv = 1.0f - omega;
                        pole = omega + omega * 0.8f * inv;
                        poleFeedback = pole + pole - 1.0f;
                        feedback = resAmount * (inv * 0.5f * (1.0f - inv + inv * 5.6f * inv) + 1.0f);
                        dirty = hasModulation;
                    }
                    float inL = left[s] - feedback * s4L;
                    float o1L = (inL + s0L) * pole - s1L * poleFeedback;
                    float o2L = (s1L + o1L) * pole - s2L * poleFeedback;
                    float o3L = (s2L + o2L) * pole - s3L * poleFeedback;
                    float o4L = (s3L + o3L) * pole - s4L * poleFeedback;
                    // The shaping coefficient grows with resonance, from 1/6 at resonance 0 to
                    // about 0.167 + 0.307 = 0.473 at resonance 1 with the 0.92 factor.
                    float curve = 0.333333f * outDrive + 0.166667f;
                    float shapedL = o4L - o4L * o4L * o4L * curve;
                    // Here s0L is set from the flushed input straight away rather than at the end
                    // of the loop.
                    if ((inL <= 0.0f ? -inL : inL) < 1e-08) {
                        s0L = 0.0f;
                    } else {
                        s0L = inL;
                    }
                    if ((o1L <= 0.0f ? -o1L : o1L) < 1e-08) {
                        o1L = 0.0f;
                    }
                    if ((o2L <= 0.0f ? -o2L : o2L) < 1e-08) {
                        o2L = 0.0f;
                    }
                    if ((o3L <= 0.0f ? -o3L : o3L) < 1e-08) {
                        o3L = 0.0f;
                    }
                    s4L = (shapedL <= 0.0f ? -shapedL : shapedL) < 1e-08 ? 0.0f : shapedL;
                    // Makeup 1 + 2 * outDrive, half the slope used in mode 7.
                    float makeup = outDrive * 2.0f + 1.0f;
                    // The output is the feedback-adjusted input minus the shaped low-pass, leaving
                    // the part of the signal above the cutoff.
                    float highL = (inL - shapedL) * makeup;
                    float outL;
                    if (highL <= -1.25f) {
                        outL = -0.984375f;
                    } else if (highL >= 1.25f) {
                        outL = 0.984375f;
                    } else if (highL != highL) {
                        outL = 0.0f;
                    } else {
                        outL = highL * 1.1f - highL * 0.2f * highL * highL;
                    }
                    if (outL > 1.0f) {
                        outL = 1.0f;
                    } else if (outL < -1.0f) {
                        outL = -1.0f;
                    }
                    left[s] = outL;
                    // The right channel follows the same steps with its own states and the shared
                    // curve and makeup.
                    float inR = right[s] - feedback * s4R;
                    float o1R = (inR + s0R) * pole - s1R * poleFeedback;
                    float o2R = (o1R + s1R) * pole - s2R * poleFeedback;
                    float o3R = (o2R + s2R) * pole - s3R * poleFeedback;
                    float o4R = (o3R + s3R) * pole - s4R * poleFeedback;
                    float shapedR = o4R - o4R * o4R * o4R * curve;
                    if ((inR <= 0.0f ? -inR : inR) < 1e-08) {
                        s0R = 0.0f;
                    } else {
                        s0R = inR;
                    }
                    if ((o1R <= 0.0f ? -o1R : o1R) < 1e-08) {
                        o1R = 0.0f;
                    }
                    if ((o2R <= 0.0f ? -o2R : o2R) < 1e-08) {
                        o2R = 0.0f;
                    }
                    if ((o3R <= 0.0f ? -o3R : o3R) < 1e-08) {
                        o3R = 0.0f;
                    }
                    s4R = (shapedR <= 0.0f ? -shapedR : shapedR) < 1e-08 ? 0.0f : shapedR;
                    float highR = (inR - shapedR) * makeup;
                    float outR;
                    if (highR <= -1.25f) {
                        outR = -0.984375f;
                    } else if (highR >= 1.25f) {
                        outR = 0.984375f;
                    } else if (highR != highR) {
                        outR = 0.0f;
                    } else {
                        outR = highR * 1.1f - highR * 0.2f * highR * highR;
                    }
                    if (outR > 1.0f) {
                        outR = 1.0f;
                    } else if (outR < -1.0f) {
                        outR = -1.0f;
                    }
                    right[s] = outR;
                    // Stage states not assigned in the flush tests are committed after both
                    // channels.
                    s1R = o1R;
                    s3L = o3L;
                    s2R = o2R;
                    s3R = o3R;
                    s2L = o2L;
                    s1L = o1L;
                }
                coefP = feedback;
                coefQ = pole;
                coefR = poleFeedback;
                this.ladderT = s0L;
                this.outPrev1 = s1L;
                this.outPrev2 = s2L;
                this.ladderW = s3L;
                this.ladderX = s4L;
                stageE = s0R;
                stageF = s1R;
                stageG = s2R;
                stageH = s3R;
                stageI = s4R;
                break;
            }
            default:
                break;
        }
        // Writing the local back keeps a pending recompute for the next block if this loop never
        // ran one, for example when count is 0.
        this.dirty = dirty;
    }

    /**
     * Clear all filter histories and force a coefficient update.
     */
    public void reset() {
        // Coefficients are not cleared; dirty makes the next processBlock recompute them at its
        // first sample.
        dirty = true;
        // Every delay and ladder state of both channels is zeroed, including the fields that
        // biquad and ladder modes both use.
        inPrev2 = 0;
        inPrev1 = 0;
        ladderX = 0;
        ladderW = 0;
        outPrev2 = 0;
        outPrev1 = 0;
        ladderT = 0;
        histD = 0;
        histC = 0;
        histB = 0;
        histA = 0;
        stageK = 0;
        stageJ = 0;
        stageI = 0;
        stageH = 0;
        stageG = 0;
        stageF = 0;
        stageE = 0;
        histO = 0;
        histN = 0;
        histM = 0;
        histL = 0;
    }

    /**
     * Reset the level to unity.
     */
    public void resetLevels() {
        // Drops any level modulation; the next updateModulation compares its target against 1.0.
        appliedGain = 1.0f;
        levelGain = 1.0f;
        dirty = true;
    }

    /**
     * Sets scaleFactor to 1/rate, which setGain multiplies into its value; processBlock does not
     * read it.
     */
    public final void setSampleRate(float rate) {
        scaleFactor = 1f / rate;
    }

    /**
     * No range check: modes outside 1-8 make processBlock leave audio unchanged; histories are not
     * cleared, and modes share fields such as outPrev1 and stageF, so values left by one mode
     * carry into the next unless reset is called.
     */
    public void setMode(int mode) {
        this.mode = mode;
        dirty = true;
    }

    /**
     * levelGain is the unmodulated level that updateModulation starts from, and appliedGain is set
     * to match at once. Example: scaleFactor 0.5 and value 2 give 1.0, which then multiplies the
     * cutoff in processBlock.
     */
    public void setGain(float value) {
        levelGain = appliedGain = value * scaleFactor;
        dirty = true;
    }

    /**
     * Repeated positions are ignored; setting lastFrequency to the new position stops
     * updateModulation from treating it as a change, because without modulation its target equals
     * frequencyIndex.
     */
    public void setFrequency(int index) {
        if (index == frequencyIndex) return;
        frequencyIndex = index;
        lastFrequency = index;
        baseFrequency = targetFrequency = frequencyAt(index);
        dirty = true;
    }

    /**
     * Position 35 gives 0.35; there is no range check here, and processBlock clamps to [0,1]
     * before use.
     */
    public void setResonance(int index) {
        if (index == resonanceIndex) return;
        resonanceIndex = index;
        resonanceLevel = baseLevel = index / 100.0f;
        dirty = true;
    }

    /**
     * Clear a channel's modulation target.
     */
    public void clearSlot(int channelIndex) {
        // -1 matches no case in updateModulation, so the channel stops modulating cutoff,
        // resonance and level, though an enabled channel still adds to the envelope depth.
        channelStates[channelIndex].value = -1;
    }

    /**
     * Disable a modulation channel.
     */
    public void disableSlot(int channelIndex) {
        // Removes the channel only from the envelope depth sums in computeCutoff and
        // computeResonance; its slot target still applies in updateModulation.
        channelStates[channelIndex].enabled = false;
    }

    /** Modulation slot configuration of one channel */
    public static class ChannelState {
        /** Modulation target: 1 = cutoff, 2 = resonance, 3 = level, -1 = none */
        public int value = -1;
        /** Whether the channel drives the cutoff and resonance envelopes */
        public boolean enabled = false;
    }
}
