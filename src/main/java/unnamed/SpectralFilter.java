/*
 * Filters two float sample buffers in place, with nine modes built from biquads or a four-stage
 * ladder, and provides table-driven exp, log and pow helpers used for the square root of
 * resonance. Setters and reset only store parameters and raise dirty. process then lets
 * updateModulation move freqCurrent and gainLevel on control ticks, recomputes coefficients when
 * something changed, filters both channels and writes coefficients and history back to fields.
 * setup must run before process so that freqScale, bwScale and sampleRate are set. History fields
 * are shared across modes, and the ladder modes reuse the In1/In2 fields as stage memory.
 */
package unnamed;

public class SpectralFilter {

    // Filter modes:
    //   1 = two-pole low pass
    //   2 = two-pole high pass
    //   3 = band pass
    //   4 = band stop
    //   5 = four-pole low pass (two cascaded biquads)
    //   6 = four-pole high pass (two cascaded biquads)
    //   7 = ladder low pass
    //   8 = ladder high pass
    //   9 = band pass with adjustable Q (qMin..qMax)
    public static final double PI_NEXT = Math.nextUp(3.141592653589793);
    /**
     * SCALE_UP, DENORM_SCALE and SUBNORMAL_LIMIT are built from fixed bit patterns. fastLog
     * multiplies inputs below SUBNORMAL_LIMIT by SCALE_UP, and fastExp multiplies results whose
     * integer part is −705 or lower by DENORM_SCALE. fastPow treats any exponent whose magnitude
     * reaches twice SCALE_UP as an even integer.
     */
    public static final double SCALE_UP = Double.longBitsToDouble(4841369599423283200L);
    public static final double DENORM_SCALE = Double.longBitsToDouble(4363988038922010624L);
    public static final double SUBNORMAL_LIMIT = Double.longBitsToDouble(4503599627370496L);
    public static final double LN2 = StrictMath.log(2.0);
    /**
     * fastExp returns positive infinity above EXP_MAX and 0.0 below EXP_MIN, so its table lookups
     * only see arguments between these two bounds.
     */
    public static final double EXP_MAX = Double.longBitsToDouble(4649454530587146735L);
    public static final double EXP_MIN = Double.longBitsToDouble(-4573606559926636463L);
    /**
     * EXP_TABLE_POS is indexed by the integer part of a non-negative argument, and EXP_TABLE_NEG
     * by the negated integer part of a negative one. EXP_FRAC_TABLE is read at 1024 plus the
     * signed count of 1/1024 steps, so positive arguments use indices 1024 to 2047 and negative
     * ones use 1 to 1024.
     */
    public static final double[] EXP_TABLE_POS = MathTables.expPosTable;
    public static final double[] EXP_TABLE_NEG = MathTables.expNegTable;
    public static final double[] EXP_FRAC_TABLE = MathTables.expFineTable;
    public static final double LOG_SCALE = SCALE_UP / LN2;
    public static final double LOG_BIAS = SCALE_UP * 1023.0;
    public static final double LOG_TABLE_SIZE = Math.ceil((StrictMath.log(0.7357588823428847 + LN2) - LN2
            - StrictMath.log(LN2)) * LOG_SCALE);
    /**
     * fastLog indexes LOG_TABLE_A and LOG_INV_TABLE by the top 12 mantissa bits, 0 to 4095. It
     * indexes LOG_MANT_TABLE by 1074 minus the unbiased exponent, so larger inputs read lower
     * entries.
     */
    public static final double[] LOG_TABLE_A = MathTables.logTable;
    public static final double[] LOG_INV_TABLE = MathTables.logInvValues;
    public static final double[] LOG_MANT_TABLE = MathTables.pow2Table;
    /**
     * process reads these four float tables. BANDWIDTH_TABLE and COS_TABLE are read at
     * normalized·8192, since 6.2831855·1303.7972 ≈ 8192, and PHASE_TABLE at a scaled alpha
     * argument. WINDOW_TABLE feeds the locals named tan (index normalized·4096) and cot (index
     * (0.5 − normalized)·4096), and in mode 9 a Q-divided index.
     */
    public static final float[] BANDWIDTH_TABLE = MathTables.sinTable;
    public static final float[] PHASE_TABLE = MathTables.sinhTable;
    public static final float[] COS_TABLE = MathTables.cosTable;
    public static final float[] WINDOW_TABLE = MathTables.tanTable;
    /**
     * GAIN_TABLE maps ten times a frequency position to a fraction of freqRange. Whole positions 0
     * to 100 read entries 0 to 1000, and updateModulation uses fractional positions to reach the
     * entries between whole steps.
     */
    public static final float[] GAIN_TABLE = MathTables2.gainTable;
    /**
     * SQRT2_MARGIN is about 1.36421. The biquad damping factor SQRT2_F − √resonance·SQRT2_MARGIN
     * therefore falls from about 1.41421 at resonance 0 to exactly 0.05 at resonance 1, and then
     * multiplies cot or tan.
     */
    public static final float SQRT2_F = (float) StrictMath.sqrt(2.0);
    public static final float SQRT2_MARGIN = SQRT2_F - 0.05f;
    /**
     * Used only in modes 3 and 4, where it scales the argument whose rounded value indexes
     * PHASE_TABLE.
     */
    public static final float LN2_F = (float) StrictMath.log(2.0);

    // Biquad feedback coefficients
    public float coefY1;
    /**
     * Every biquad mode except 9 subtracts coefY1 times the last output and coefY2 times the
     * output before that. Mode 9 instead adds coefY1·y1 inside its own doubled formula and
     * subtracts coefY2·y2.
     */
    public float coefY2;

    // Left channel history; leftIn1/leftIn2 also hold ladder stages 1 and 2 in modes 7 and 8
    public float leftLadder0;
    /**
     * In biquad modes, leftIn1 and leftIn2 are the inputs one and two samples back. In ladder
     * modes they hold the previous outputs of stages 1 and 2, and leftLadder0 holds the previous
     * ladder input. Switching modes without reset therefore carries one meaning into the other.
     */
    public float leftIn1;
    public float leftIn2;
    /**
     * Previous stage-3 output of the left ladder. No biquad mode reads or writes it.
     */
    public float leftLadder3;
    /**
     * Previous saturated stage-4 output of the left ladder. Modes 7 and 8 subtract ladderFeedback
     * times this value from the next input, which closes the resonance loop.
     */
    public float leftLadder4;
    /**
     * Outputs one and two samples back. In modes 5 and 6 these belong to the first biquad, whose
     * output becomes the input history of the second biquad held in the Stage2 fields.
     */
    public float leftOut1;
    public float leftOut2;

    // Left channel history of the second biquad (modes 5 and 6)
    public float leftStage2In1;
    public float leftStage2In2;
    public float leftStage2Out1;
    public float leftStage2Out2;

    // Right channel history; rightIn1/rightIn2 also hold ladder stages 1 and 2 in modes 7 and 8
    public float rightLadder0;
    public float rightIn1;
    public float rightIn2;
    public float rightLadder3;
    public float rightLadder4;
    public float rightOut1;
    public float rightOut2;

    // Right channel history of the second biquad (modes 5 and 6)
    public float rightStage2In1;
    public float rightStage2In2;
    public float rightStage2Out1;
    public float rightStage2Out2;

    // Ladder coefficients (modes 7 and 8)
    public float ladderFeedback;
    /**
     * One-pole coefficient shared by all four ladder stages: coef = n + 0.8·n·(1 − n), where n =
     * cutoff·bwScale is capped at 0.63492066.
     */
    public float ladderCoef;
    /**
     * pole = 2·coef − 1. For a constant input x a stage settles where y·(1 + pole) = 2·coef·x,
     * that is y = x, so each stage passes DC at unity gain. At 1000 Hz and 44100 Hz, coef ≈ 0.080
     * and pole ≈ −0.840.
     */
    public float ladderPole;

    /**
     * Modulation sources, paired by index with bands. updateModulation reads each source's gain,
     * stereo flag and buffer at the current sample offset.
     */
    public SynthVoice2[] modulators;
    /**
     * Routing per source. setup creates it with the same length as modulators, and
     * updateModulation indexes it with the modulators' indices.
     */
    public BandState[] bands;
    /**
     * Raised by reset and by setMode, setFreqModulated, setGainModulated, setFrequencyIndex and
     * setGainPercent when they store a new value. process starts from it and stores false once
     * coefficients were recomputed in that call.
     */
    public boolean dirty;
    /**
     * When non-null, updateModulation adds its buffer sample times 100 times its gain to the
     * frequency position after the routed sources, then keeps the sum between 0 and 100.
     */
    public Envelope gainModulator;

    // Audio parameters
    public int sampleRate;
    /**
     * setup sets it to 0.957/sampleRate. At 44100 Hz that is about 2.170e-5, so a 1000 Hz cutoff
     * gives normalized ≈ 0.0217.
     */
    public float freqScale;  // frequency-to-coefficient scaling factor
    /**
     * setup sets it to 2/sampleRate, about 4.535e-5 at 44100 Hz, so the ladder modes see the
     * cutoff as a fraction of half the sample rate.
     */
    public float bwScale;    // frequency scaling for ladder filters

    // Biquad feed-forward coefficients
    public float coefX0;
    public float coefX1;
    public float coefX2;

    public float baseFreq   = 1.0f;      // minimum frequency in Hz
    public float maxFreq    = 14000.0f;  // maximum frequency in Hz
    /**
     * Constructors recompute it from their arguments. getFrequency and updateModulation multiply
     * GAIN_TABLE fractions by it, and process multiplies it by modDepth when modulation flags are
     * set.
     */
    public float freqRange  = 14000.0f - 1.0f;  // maxFreq - baseFreq
    /**
     * Written only by constructors and setFrequencyIndex. process reads freqCurrent instead, which
     * updateModulation may move away from this value.
     */
    public float freqTarget = 14000.0f;  // target center frequency (Hz)
    public float freqCurrent = 14000.0f; // modulated center frequency (Hz)
    /**
     * Also the starting gain level in updateModulation: mode-2 routed sources are added to it, and
     * the sum replaces gainLevel.
     */
    public float freqOffset = 0.0f;      // base level set by setGainPercent (0.0-1.0)
    /**
     * Clamped to 0..1 as resonance in every mode. Modes 3, 7 and 8 also read it unclamped to scale
     * the written output.
     */
    public float gainLevel  = 0.0f;      // working level
    public float qMin       = 0.5f;      // mode 9: minimum Q
    public float qMax       = 10.0f;     // mode 9: maximum Q
    public float qRange     = 10.0f - 0.5f;  // mode 9: qMax - qMin
    /**
     * Starts as mode 1. setMode stores any int without checking, and process leaves the buffers
     * untouched for values outside 1..9.
     */
    public int   filterMode = 1;
    /**
     * Only read when freqModulated or gainModulated is set. process then adds freqRange·modDepth,
     * in Hz, to freqCurrent before clamping the cutoff.
     */
    public float modDepth      = 0.0f;
    public boolean gainModulated  = false;
    public boolean freqModulated  = false;
    public float reservedLevel = 0.0f;
    public float reservedOffset = 0.0f;
    /**
     * Whole frequency position last given to setFrequencyIndex. updateModulation starts every
     * modulation sum from it.
     */
    public int freqIndex;
    /**
     * Initialisers run in textual order, so freqIndex and lastGain both start from
     * MathTables2.round applied to 100.0; the constructors leave them as they are. lastGain later
     * holds the last, possibly fractional, position that was turned into freqCurrent.
     */
    public float lastGain = freqIndex = (int) MathTables2.round(14000.0f * 100.0f / 14000.0f);
    /**
     * freqOffset is already 0.0f when this initialiser runs, so gainPercent starts at 0 and
     * setGainPercent(0) on a new instance returns without doing anything.
     */
    public int gainPercent = (int) (freqOffset * 100.0f);

    /**
     * Default range 1 Hz to 14000 Hz, with mode-9 Q from 0.5 to 10.
     */
    public SpectralFilter() {
        this(1.0f, 14000.0f);
    }

    /**
     * Keeps the default mode-9 Q bounds of 0.5 and 10.
     */
    public SpectralFilter(float minFreq, float maxFreq) {
        this(minFreq, maxFreq, 0.5f, 10.0f);
    }

    /**
     * No argument checks are made. maxFreq below minFreq gives a negative freqRange, so
     * getFrequency falls as the index grows, and qMax below qMin makes mode-9 Q fall as resonance
     * rises. freqTarget and freqCurrent start at maxFreq.
     */
    public SpectralFilter(float minFreq, float maxFreq, float qMin, float qMax) {
        this.baseFreq = minFreq;
        this.maxFreq = maxFreq;
        this.freqRange = maxFreq - minFreq;
        this.freqTarget = maxFreq;
        this.freqCurrent = maxFreq;
        this.qMin = qMin;
        this.qMax = qMax;
        this.qRange = qMax - qMin;
    }

    /**
     * Splits x into whole units, 1/1024 steps and a remainder below 1/1024. It multiplies the two
     * table entries and finishes with the Taylor polynomial 1 + r + r²/2 + r³/6 + r⁴/24 in that
     * remainder. For x = 2.5: scaledInt 2560, intIndex 2, fracIndex 512, remainder 0. NaN skips
     * the first branch and comes back as NaN from the second.
     */
    public static double fastExp(double x) {
        if (x >= 0.0) {
            if (x > EXP_MAX) {
                return Double.POSITIVE_INFINITY;
            }
            // The int cast truncates, keeping fracIndex in 0..1023. For x = 0.001, scaledInt is 1,
            // fracIndex 1 and remainder 0.001 − 0.0009765625 ≈ 0.0000234, small enough for the
            // fourth-order polynomial.
            int scaledInt = (int) (1024.0 * x);
            int intIndex = scaledInt >> 10;
            int fracIndex = scaledInt - (intIndex << 10);
            double remainder = x - intIndex - fracIndex * 0.0009765625;
            // Table lookups for the integer and 1/1024 parts, Taylor series for the remainder
            return EXP_TABLE_POS[intIndex] * (EXP_FRAC_TABLE[fracIndex + 1024]
                    * (remainder * (((remainder * 0.041666666666666664 + 0.16666666666666666) * remainder + 0.5)
                            * remainder + 1.0) + 1.0));
        }
        double minExponent = EXP_MIN;
        // The >= is negated so that NaN enters this branch. The inner test then separates true
        // underflow, which returns 0.0, from NaN.
        if (!(x >= minExponent)) {
            // underflow, or NaN
            if (x < minExponent) {
                return 0.0;
            }
            return Double.NaN;
        }
        // Negating around the cast and around the shift makes both round toward zero. For x = −2.5
        // this gives scaledInt −2560, intIndex −2 and fracIndex −512, so EXP_FRAC_TABLE is read at
        // 512 with remainder 0. The remainder here lies in (−1/1024, 0].
        int scaledInt = -(int) -(1024.0 * x);
        int intIndex = -(-scaledInt >> 10);
        int fracIndex = scaledInt - (intIndex << 10);
        double intPart = intIndex;
        double remainder = x - intPart - fracIndex * 0.0009765625;
        double result = EXP_TABLE_NEG[-intIndex] * (EXP_FRAC_TABLE[fracIndex + 1024]
                * (remainder * (((remainder * 0.041666666666666664 + 0.16666666666666666) * remainder + 0.5)
                        * remainder + 1.0) + 1.0));
        // Only results whose integer part is −705 or lower take the extra DENORM_SCALE multiply
        // after the table product.
        if (intPart >= -705.0) {
            return result;
        }
        return result * DENORM_SCALE;
    }

    /**
     * Near 1 it sums the odd series 2·(r + r³/3 + … + r¹¹/11) with r = (x − 1)/(x + 1). Elsewhere
     * it splits x into an exponent and a 12-bit mantissa index. It scales x by two table factors
     * to a value near 1, then adds exponent·ln2, the table log of the mantissa and a cubic series.
     * Zero of either sign gives negative infinity; negative input and NaN give NaN.
     */
    public static double fastLog(double x) {
        double logOffset = 0.0;
        if (x > 0.0) {
            if (x == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }
            // Only 0.95 < x < 1.14 uses the series. x = 1.1 gives r ≈ 0.047619 and a result ≈
            // 0.09531. Exactly 0.95 and anything from 1.14 upward go to the table path.
            if (x > 0.95) {
                if (x < 1.14) {
                    // Series for 2*atanh(ratio) near 1
                    double ratio = (x - 1.0) / (x + 1.0);
                    double ratioSq = ratio * ratio;
                    return ratio * (ratioSq * ((((0.18181818181818182 * ratioSq + 0.2222222222222222) * ratioSq
                            + 0.2857142857142857) * ratioSq + 0.4) * ratioSq + 0.6666666666666666) + 2.0);
                }
            } else if (x < SUBNORMAL_LIMIT) {
                // Inputs below SUBNORMAL_LIMIT are multiplied by SCALE_UP before the bits are
                // split, and logOffset = −52·ln2 is added to the final sum.
                x *= SCALE_UP;
                logOffset = -52.0 * LN2;
            }
            // The upper 32 bits hold the sign, 11 exponent bits and the top 20 mantissa bits; the
            // sign is 0 because x > 0. Shifting left by 12 and then unsigned right by 20 keeps the
            // top 12 mantissa bits. For x = 8, exponent is 3, mantissaIndex is 0 and
            // LOG_MANT_TABLE is read at 1071.
            int highBits = (int) (Double.doubleToRawLongBits(x) >> 32);
            int exponent = (highBits >> 20) - 1023;
            int mantissaIndex = highBits << 12 >>> 20;
            // reduced is the input after both table scalings, minus 1. The return adds LOG_TABLE_A
            // for the mantissa bucket and the cubic in reduced for what the bucket does not cover.
            double reduced = x * LOG_MANT_TABLE[-exponent + 1074] * LOG_INV_TABLE[mantissaIndex] - 1.0;
            // Series correction for log(1+reduced): reduced*(1 - reduced/2 + reduced²/3)
            return logOffset + exponent * LN2
                    + (LOG_TABLE_A[mantissaIndex] + reduced * (1.0 - (0.5 - 0.3333333333333333 * reduced) * reduced));
        }
        // Reached for x ≤ 0 and for NaN. Because −0.0 == 0.0 holds, both zeros give negative
        // infinity.
        if (x == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.NaN;
    }

    /**
     * Exponent 0 always yields 1.0, and exponent 1 returns base unchanged, even when it is NaN.
     * Positive bases and NaN go through fastExp(fastLog(base)·exponent). Non-positive bases first
     * classify the exponent as an even integer, an odd integer or a non-integer. Integers get a
     * signed power, a negative base with a fractional exponent gets NaN, and zero and negative
     * infinity get special values. process only calls it with exponent 0.5 on a resonance clamped
     * to 0..1.
     */
    public static double fastPow(double base, double exponent) {
        if (exponent == 0.0) {
            return 1.0;
        }
        if (exponent != 1.0) {
            // !(base <= 0.0) is also true for NaN, so a NaN base comes back NaN through fastLog
            // and fastExp.
            if (!(base <= 0.0)) {
                return fastExp(fastLog(base) * exponent);
            }
            // An exponent whose magnitude reaches twice SCALE_UP keeps sign at 1 and is treated as
            // an even integer.
            double absExp = exponent <= 0.0 ? -exponent : exponent;
            double evenLimit = SCALE_UP * 2.0;
            // 1 = even integer exponent, -1 = odd integer exponent, 0 = not an integer
            int sign = 1;
            if (!(absExp >= evenLimit)) {
                // Exponents that fit an int are tested with an int cast, and larger ones with a
                // long cast. A NaN exponent fails this comparison and lands in the long branch,
                // where it is unequal to its cast and to itself and returns NaN.
                if ((exponent <= 0.0 ? -exponent : exponent) <= 2.147483647E09) {
                    // An exponent is an integer only when it equals its truncated cast: 3.0 gives
                    // sign −1 (odd), 4.0 keeps 1 (even) and 2.5 gives 0.
                    int intExp = (int) exponent;
                    if (exponent == intExp) {
                        if ((intExp & 1) != 0) {
                            sign = -1;
                        }
                    } else {
                        sign = 0;
                    }
                } else {
                    long longExp = (long) exponent;
                    if (exponent == longExp) {
                        if ((longExp & 1L) != 0L) {
                            sign = -1;
                        }
                    } else {
                        if (exponent != exponent) {
                            return Double.NaN;
                        }
                        sign = 0;
                    }
                }
            }
            double infinity = Double.POSITIVE_INFINITY;
            if (base != 0.0) {
                // Negative infinity: odd exponents keep the sign and give −0.0 or −∞, depending on
                // the exponent's sign. Everything else gives +0.0 or +∞.
                if (base == Double.NEGATIVE_INFINITY) {
                    if (sign < 0) {
                        if (exponent < 0.0) {
                            return -0.0;
                        }
                        return Double.NEGATIVE_INFINITY;
                    }
                    if (exponent < 0.0) {
                        return 0.0;
                    }
                    return Double.POSITIVE_INFINITY;
                }
                // A negative base raised to an integer takes |base| to that power and applies the
                // parity sign. fastPow(−2, 3) is −fastExp(3·fastLog(2)), about −8. fastPow(−2,
                // 0.5) has sign 0 and returns NaN.
                if (sign != 0) {
                    return sign * fastExp(fastLog(-base) * exponent);
                }
                return Double.NaN;
            }
            // base is ±0 here. Negative odd exponents return 1/base, so the zero's sign survives
            // as ±∞, and other negative exponents give +∞. Positive even or non-integer exponents
            // give 0.0, and positive odd ones fall through to return base, keeping −0.0.
            // fastPow(0, 0.5) therefore returns 0.0, which is how zero resonance reaches the
            // damping formulas.
            if (exponent < 0.0) {
                return sign < 0 ? 1.0 / base : infinity;
            }
            if (sign >= 0) {
                return 0.0;
            }
        }
        return base;
    }

    /**
     * Zeroes the history of every mode, including the ladder stage fields, but keeps both biquad
     * and ladder coefficients. Raising dirty makes the next process call recompute coefficients
     * before its first sample.
     */
    public void reset() {
        this.dirty = true;
        this.leftOut2 = 0.0f;
        this.leftOut1 = 0.0f;
        this.leftLadder4 = 0.0f;
        this.leftLadder3 = 0.0f;
        this.leftIn2 = 0.0f;
        this.leftIn1 = 0.0f;
        this.leftLadder0 = 0.0f;
        this.leftStage2Out2 = 0.0f;
        this.leftStage2Out1 = 0.0f;
        this.leftStage2In2 = 0.0f;
        this.leftStage2In1 = 0.0f;
        this.rightOut2 = 0.0f;
        this.rightOut1 = 0.0f;
        this.rightLadder4 = 0.0f;
        this.rightLadder3 = 0.0f;
        this.rightIn2 = 0.0f;
        this.rightIn1 = 0.0f;
        this.rightLadder0 = 0.0f;
        this.rightStage2Out2 = 0.0f;
        this.rightStage2Out1 = 0.0f;
        this.rightStage2In2 = 0.0f;
        this.rightStage2In1 = 0.0f;
    }

    /**
     * Maps a whole position to Hz through GAIN_TABLE[index·10], the same entries updateModulation
     * reaches with 10·position. An entry of 0.5 would give 1 + 0.5·13999 = 7000.5 Hz with the
     * default range. An index above 100 reads past the entries that updateModulation can reach.
     */
    public float getFrequency(int index) {
        return this.baseFreq + GAIN_TABLE[index * 10] * this.freqRange;
    }

    /**
     * The argument is a position, not Hz. The Hz value is truncated toward zero before the unit is
     * appended, so 7000.5 Hz shows as 7000Hz.
     */
    public String formatFrequency(int frequency) {
        return String.valueOf((int) this.getFrequency(frequency)) + "Hz";
    }

    public int getFreqIndex() {
        return this.freqIndex;
    }

    public int getGainPercent() {
        return this.gainPercent;
    }

    /**
     * Display text for a 0..100 control value. Modes 3 and 4 show it inverted (30 shows as 70).
     * Mode 9 shows the Q it maps to: 50 with the default bounds gives 0.5 + 50·9.5/100 = 5.25.
     * Other modes show it unchanged.
     */
    public String formatValue(int value) {
        if (this.filterMode == 3 || this.filterMode == 4) {
            return String.valueOf(100 - value);
        }
        if (this.filterMode == 9) {
            return String.valueOf(this.qMin + value * this.qRange / 100.0f);
        }
        return String.valueOf(value);
    }

    /**
     * bands stays null until setup runs with non-null voices, so this needs setup first. Only
     * modes 1 and 2 have an effect in updateModulation.
     */
    public void setBandMode(int index, int mode) {
        this.bands[index].mode = mode;
    }

    /**
     * −1 matches neither routing value that updateModulation tests, so the source stops affecting
     * the filter.
     */
    public void resetBandMode(int index) {
        this.bands[index].mode = -1;
    }

    /**
     * History is not cleared. Values left by the previous mode, such as ladder stage outputs in
     * leftIn1, are read as history by the new mode unless reset is called.
     */
    public void setMode(int fm) {
        this.filterMode = fm;
        this.dirty = true;
    }

    /**
     * Either modulation flag makes process add freqRange·modDepth to the cutoff and force a
     * coefficient recompute on the first sample of every call.
     */
    public void setFreqModulated(boolean freqMod) {
        this.freqModulated = freqMod;
        this.dirty = true;
    }

    /**
     * Has the same effect in process as setFreqModulated, because process only tests whether
     * either flag is set.
     */
    public void setGainModulated(boolean gainMod) {
        this.gainModulated = gainMod;
        this.dirty = true;
    }

    /**
     * Replaces modulators and creates one unrouted BandState per voice only when voices is
     * non-null; otherwise the earlier arrays stay. It then derives freqScale and bwScale from the
     * source's input rate and resets history, so coefficients are recomputed on the next process
     * call.
     */
    public void setup(ResampledAudioSource source, SynthVoice2[] voices) {
        if (voices != null) {
            this.modulators = voices;
            int count = voices.length;
            BandState[] bandStates = new BandState[count];
            for (int i = 0; i < count; ++i) {
                bandStates[i] = new BandState();
            }
            this.bands = bandStates;
        }
        // A rate of 0 would make both scale factors infinite.
        float rate = this.sampleRate = source.getSampleRateIn();
        this.freqScale = 1.0f / rate * 0.957f;
        this.bwScale = 1.0f / (rate * 0.5f);
        this.reset();
    }

    /**
     * Whole-position setter. The cutoff jumps straight to the new frequency, and lastGain is set
     * to the same position, so updateModulation sees no change unless a modulation source moves
     * it. Repeating the current index returns before dirty is raised.
     */
    public void setFrequencyIndex(int index) {
        if (index == this.freqIndex) {
            return;
        }
        this.freqTarget = this.getFrequency(index);
        this.freqIndex = index;
        this.freqCurrent = this.freqTarget;
        this.lastGain = index;
        this.dirty = true;
    }

    /**
     * Stores the percentage as a level in both freqOffset, the base that updateModulation starts
     * from, and gainLevel, which process reads directly; 75 becomes 0.75. Nothing is clamped here.
     * process clamps resonance to 0..1, but modes 3, 7 and 8 scale output gain by the raw level.
     */
    public void setGainPercent(int percent) {
        if (percent == this.gainPercent) {
            return;
        }
        this.gainPercent = percent;
        this.freqOffset = percent / 100.0f;
        this.gainLevel = this.freqOffset;
        this.dirty = true;
    }

    /**
     * Filters numSamples samples of input[0] and input[1] in place with the current mode.
     * crossfadeFlag is a bit mask for control ticks: modulation is polled when (i & crossfadeFlag)
     * is 0. So 15 polls every 16th sample, 0 polls every sample and −1 polls only at i = 0.
     * Coefficients are recomputed on ticks where updateModulation reports a change, and at sample
     * 0 when dirty or a modulation flag is set. A mode outside 1..9 leaves the buffers untouched.
     */
    public void process(float[][] input, int numSamples, int crossfadeFlag) {
        SynthVoice2[] modulators = this.modulators;
        BandState[] bands = this.bands;
        // Filter state is copied into locals per mode and written back at the end.
        boolean needsCoeffUpdate = this.dirty;
        float freqOffset;
        // With either modulation flag, freqRange·modDepth is added in Hz at every recompute; depth
        // 0.1 with the default range adds about 1400 Hz. Without the flags the offset is 0.
        if (!this.freqModulated && !this.gainModulated) {
            freqOffset = 0.0f;
        } else {
            freqOffset = this.freqRange * this.modDepth;
            needsCoeffUpdate = true;
        }
        float localMaxFreq = this.maxFreq;
        // Only channels 0 and 1 are read, and each must hold at least numSamples values.
        float[] leftBuf  = input[0];
        float[] rightBuf = input[1];

        // Each sample: flush tiny values to zero and clamp the history to +-1.5,
        // then soft-clip the output.
        switch (this.filterMode) {
            // Two-pole low pass on the local named cot: coefX0 = coefX2 = 1/(damping + 1 + cot²),
            // and coefX1 is twice that. The feed-forward sum 4·coefX2 equals 1 + coefY1 + coefY2,
            // so a constant input passes at unity gain.
            case 1: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                for (int i = 0; i < numSamples; i++) {
                    // updateModulation runs before needsCoeffUpdate is checked, so on a tick it
                    // always updates freqCurrent and gainLevel, even when a recompute is already
                    // forced. With modulators null, coefficients can only change at sample 0.
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        // The modulation offset is added before this clamp, so it cannot push the
                        // cutoff outside 80 Hz..maxFreq.
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        // normalized is cutoff·0.957/rate, capped at 0.45. The 80 Hz floor keeps
                        // it above 0 once setup has set freqScale, so 1/(π·normalized) below stays
                        // finite.
                        float normalized = cutoff * freqScale;
                        if (normalized > 0.45f) {
                            normalized = 0.45f;
                        }
                        float cot;
                        // Below 0.1, cot is approximated as 1/(π·normalized). From 0.1 to 0.45,
                        // WINDOW_TABLE is read at (0.5 − normalized)·4096 rounded, which is index
                        // 1638 down to 205. At 1000 Hz and 44100 Hz, normalized ≈ 0.0217 gives cot
                        // ≈ 14.67.
                        if (normalized < 0.1f) {
                            cot = 1.0f / (normalized * 3.1415927f);
                        } else {
                            cot = WINDOW_TABLE[(int) ((0.5f - normalized) * 4096.0f + 0.5f)];
                        }
                        float cotSq = cot * cot;
                        // With cot ≈ 14.67 and resonance 0, damping ≈ 20.74, which gives coefX2 ≈
                        // 0.004222, coefY1 ≈ −1.808 and coefY2 ≈ 0.825. At resonance 1, damping
                        // shrinks to 0.05·cot ≈ 0.73.
                        float damping = (SQRT2_F - (float) fastPow(resonance, 0.5) * SQRT2_MARGIN) * cot;
                        coefX2 = 1.0f / (damping + 1.0f + cotSq);
                        coefX1 = coefX2 * 2.0f;
                        coefY2 = (1.0f - damping + cotSq) * coefX2;
                        needsCoeffUpdate = false;
                        coefY1 = (1.0f - cotSq) * coefX1;
                        coefX0 = coefX2;
                    }
                    float leftIn = leftBuf[i];
                    // Direct-form biquad on the raw input. Clamping happens afterwards, so only
                    // the stored history is limited to ±1.5, not this output.
                    float leftOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - coefY2 * leftOut2;
                    // Every value that becomes history is zeroed below 1e-8 in magnitude and
                    // clamped to ±1.5. Tiny values thus stop instead of decaying forever, and a
                    // growing feedback loop stays bounded.
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn1 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn1 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn1 = 1.5f;
                    }
                    // The new output is clamped into a separate variable because the unclamped
                    // leftOut is still needed for the soft clip below.
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut1 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut1 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut1 = 1.5f;
                    }
                    // Soft clip: |v| < 1.25 maps to 1.1·v − 0.2·v³ (0.5 becomes 0.525). This curve
                    // meets ±0.984375 exactly at ±1.25, the value written beyond that point. NaN
                    // is written as 0.
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightOut = coefX0 * rightIn + coefX1 * rightIn1 + rightIn2 * coefX2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        // The right channel shifts its input history through the clamp in one
                        // step. rightIn2 gets the clamped rightIn1 here, and rightIn1 gets the
                        // clamped new input at the end. The result matches the left channel's
                        // in-place clamp followed by a copy.
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut1 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut1 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut1 = 1.5f;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    // History shifts after both channels are done. The clamped new output and
                    // input become the one-back values, and the old one-back values, already
                    // clamped, move to two back.
                    leftOut2 = leftOut1;
                    leftOut1 = leftOutState;
                    leftIn2 = leftIn1;
                    rightIn1 = rightIn;
                    leftIn1 = leftIn;
                    rightOut2 = rightOut1;
                    rightOut1 = rightOutState;
                }
                // Coefficients are written back too, so a later call without a recompute continues
                // with them.
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                break;
            }
            // Two-pole high pass: coefX0 = coefX2 = 1/(damping + 1 + tan²) and coefX1 = −2·coefX0.
            // The feed-forward terms sum to 0, so a constant input decays to silence.
            case 2: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                for (int i = 0; i < numSamples; i++) {
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float normalized = cutoff * freqScale;
                        // normalized is kept within 0.0001..0.45. Below 0.05, tan is approximated
                        // as π·normalized; otherwise WINDOW_TABLE is read at normalized·4096
                        // rounded, indices 205 to 1843. At 1000 Hz and 44100 Hz, tan ≈ 0.0682.
                        if (normalized > 0.45f) {
                            normalized = 0.45f;
                        } else if (normalized < 0.0001f) {
                            normalized = 0.0001f;
                        }
                        float tan;
                        if (normalized < 0.05f) {
                            tan = normalized * 3.1415927f;
                        } else {
                            tan = WINDOW_TABLE[(int) (normalized * 4096.0f + 0.5f)];
                        }
                        float tanSq = tan * tan;
                        float damping = (SQRT2_F - (float) fastPow(resonance, 0.5) * SQRT2_MARGIN) * tan;
                        coefX0 = 1.0f / (damping + 1.0f + tanSq);
                        coefX1 = coefX0 * -2.0f;
                        coefY2 = (1.0f - damping + tanSq) * coefX0;
                        needsCoeffUpdate = false;
                        // With tan ≈ 0.0682 and resonance 0, damping ≈ 0.0965, coefX0 ≈ 0.908,
                        // coefY1 ≈ −1.808 and coefY2 ≈ 0.825. The feedback matches mode 1 at the
                        // same cutoff.
                        coefY1 = coefX0 * 2.0f * (tanSq - 1.0f);
                        coefX2 = coefX0;
                    }
                    float leftIn = leftBuf[i];
                    float leftOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - leftOut2 * coefY2;
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn1 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn1 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn1 = 1.5f;
                    }
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut1 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut1 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut1 = 1.5f;
                    }
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightOut = coefX0 * rightIn + coefX1 * rightIn1 + rightIn2 * coefX2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut1 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut1 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut1 = 1.5f;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    leftOut2 = leftOut1;
                    leftOut1 = leftOutState;
                    leftIn2 = leftIn1;
                    rightIn1 = rightIn;
                    leftIn1 = leftIn;
                    rightOut2 = rightOut1;
                    rightOut1 = rightOutState;
                }
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                break;
            }
            // Band pass whose numerator is alpha·(1 − z⁻²)·norm: coefX1 is 0 and coefX2 = −coefX0.
            // Constant input and signals at half the sample rate are both cancelled.
            case 3: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                for (int i = 0; i < numSamples; i++) {
                    boolean controlTick = (i & crossfadeFlag) == 0;
                    // read before the modulation update; sets the output gain
                    float level = this.gainLevel;
                    if (controlTick && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float normalized = cutoff * freqScale;
                        if (normalized > 0.42f) {
                            normalized = 0.42f;
                        }
                        // bandwidth falls from 3.1415927 at resonance 0 to 0.1 at resonance 1, and
                        // 0.25 gives about 1.621.
                        float bandwidth = 3.1415927f - (float) fastPow(resonance, 0.5) * 3.0415928f;
                        float omega = normalized * 6.2831855f;
                        // omega·1303.7972 equals normalized·8192. With normalized capped at 0.42
                        // the index is at most 3441, and an 80 Hz cutoff at 44100 Hz gives 14.
                        int tableIndex = (int) (omega * 1303.7972f + 0.5f);
                        float cosOmega = COS_TABLE[tableIndex];
                        // sinOmega becomes a divisor in the PHASE_TABLE argument, so index 0 is
                        // moved to 1 for that read only. cosOmega was already read at the
                        // unadjusted index.
                        if (tableIndex == 0) {
                            tableIndex = 1;
                        }
                        float sinOmega = BANDWIDTH_TABLE[tableIndex];
                        // PHASE_TABLE is read at ln2·bandwidth·omega/(2·sinOmega), scaled by the
                        // same 1303.7972 factor and rounded. The entry is multiplied by sinOmega
                        // to give alpha.
                        float alpha = sinOmega * PHASE_TABLE[(int) (LN2_F * bandwidth * omega / (sinOmega * 2.0f) * 1303.7972f + 0.5f)];
                        // Every coefficient is divided by 1 + alpha, so the implied leading
                        // feedback term is 1.
                        float norm = 1.0f / (alpha + 1.0f);
                        coefY1 = cosOmega * -2.0f * norm;
                        coefY2 = (1.0f - alpha) * norm;
                        coefX2 = -alpha * norm;
                        coefX0 = alpha * norm;
                        coefX1 = norm * 0.0f;
                        needsCoeffUpdate = false;
                    }
                    float leftIn = leftBuf[i];
                    float leftOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - leftOut2 * coefY2;
                    // The output gain runs from 1.0 at level 0 to 1.8 at level 1. It applies only
                    // to the written sample; history keeps the unscaled output.
                    float outputGain = level * 0.8f + 1.0f;
                    float leftBoosted = leftOut * outputGain;
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn1 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn1 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn1 = 1.5f;
                    }
                    // Unlike modes 1 and 2, leftOut is clamped in place. This is possible because
                    // the written sample comes from leftBoosted, which was computed before the
                    // clamp.
                    if ((leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08) {
                        leftOut = 0.0f;
                    } else if (leftOut < -1.5f) {
                        leftOut = -1.5f;
                    } else if (leftOut > 1.5f) {
                        leftOut = 1.5f;
                    }
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut1 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut1 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut1 = 1.5f;
                    }
                    leftBuf[i] = leftBoosted <= -1.25f ? -0.984375f
                            : leftBoosted >= 1.25f ? 0.984375f : leftBoosted != leftBoosted ? 0.0f : leftBoosted * 1.1f - leftBoosted * 0.2f * leftBoosted * leftBoosted;
                    float rightIn = rightBuf[i];
                    float rightOut = coefX0 * rightIn + coefX1 * rightIn1 + rightIn2 * coefX2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    float rightBoosted = outputGain * rightOut;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    if ((rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08) {
                        rightOut = 0.0f;
                    } else if (rightOut < -1.5f) {
                        rightOut = -1.5f;
                    } else if (rightOut > 1.5f) {
                        rightOut = 1.5f;
                    }
                    // rightOut2 takes the clamped one-back output directly, and rightOut1 takes
                    // the clamped new output at the end of the sample.
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut2 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut2 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut2 = 1.5f;
                    } else {
                        rightOut2 = rightOut1;
                    }
                    rightBuf[i] = rightBoosted <= -1.25f ? -0.984375f
                            : rightBoosted >= 1.25f ? 0.984375f : rightBoosted != rightBoosted ? 0.0f : rightBoosted * 1.1f - rightBoosted * 0.2f * rightBoosted * rightBoosted;
                    rightIn1 = rightIn;
                    rightOut1 = rightOut;
                    leftOut2 = leftOut1;
                    leftOut1 = leftOut;
                    leftIn2 = leftIn1;
                    leftIn1 = leftIn;
                }
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                break;
            }
            // Band stop whose numerator is norm·(1 − 2·cos·z⁻¹ + z⁻²), which is zero at the
            // frequency omega. At DC the numerator and denominator both equal 2·norm·(1 − cos), so
            // a constant input passes at unity gain.
            case 4: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                for (int i = 0; i < numSamples; i++) {
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float normalized = cutoff * freqScale;
                        if (normalized > 0.42f) {
                            normalized = 0.42f;
                        }
                        float bandwidth = 3.1415927f - (float) fastPow(resonance, 0.5) * 3.0415928f;
                        float omega = normalized * 6.2831855f;
                        int tableIndex = (int) (omega * 1303.7972f + 0.5f);
                        float cosOmega = COS_TABLE[tableIndex];
                        if (tableIndex == 0) {
                            tableIndex = 1;
                        }
                        float sinOmega = BANDWIDTH_TABLE[tableIndex];
                        float alpha = sinOmega * PHASE_TABLE[(int) (LN2_F * bandwidth * omega / (sinOmega * 2.0f) * 1303.7972f + 0.5f)];
                        float norm = 1.0f / (alpha + 1.0f);
                        coefY1 = cosOmega * -2.0f * norm;
                        coefX2 = norm * 1.0f;
                        coefX0 = coefX2;
                        coefY2 = (1.0f - alpha) * norm;
                        // coefX1 equals coefY1 because the −2·cos·norm term appears in both
                        // numerator and denominator.
                        coefX1 = coefY1;
                        needsCoeffUpdate = false;
                    }
                    float leftIn = leftBuf[i];
                    float leftOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - leftOut2 * coefY2;
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn1 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn1 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn1 = 1.5f;
                    }
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut1 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut1 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut1 = 1.5f;
                    }
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightOut = coefX0 * rightIn + coefX1 * rightIn1 + rightIn2 * coefX2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut1 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut1 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut1 = 1.5f;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    leftOut2 = leftOut1;
                    leftOut1 = leftOutState;
                    leftIn2 = leftIn1;
                    rightIn1 = rightIn;
                    leftIn1 = leftIn;
                    rightOut2 = rightOut1;
                    rightOut1 = rightOutState;
                }
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                break;
            }
            // Four-pole low pass: two biquads with mode-1 coefficients run in series per channel,
            // the second fed with the first one's unclamped output. Resonance is scaled by 0.8, so
            // at resonance 1 the damping factor is about 0.194 instead of mode 1's 0.05.
            case 5: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                float leftStage2In1 = this.leftStage2In1;
                float leftStage2In2 = this.leftStage2In2;
                float leftStage2Out1 = this.leftStage2Out1;
                float leftStage2Out2 = this.leftStage2Out2;
                float rightStage2In1 = this.rightStage2In1;
                float rightStage2In2 = this.rightStage2In2;
                float rightStage2Out1 = this.rightStage2Out1;
                float rightStage2Out2 = this.rightStage2Out2;
                for (int i = 0; i < numSamples; i++) {
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float stageResonance = resonance * 0.8f;
                        float normalized = cutoff * freqScale;
                        if (normalized > 0.45f) {
                            normalized = 0.45f;
                        }
                        float cot;
                        if (normalized < 0.1f) {
                            cot = 1.0f / (normalized * 3.1415927f);
                        } else {
                            cot = WINDOW_TABLE[(int) ((0.5f - normalized) * 4096.0f + 0.5f)];
                        }
                        float cotSq = cot * cot;
                        float damping = (SQRT2_F - (float) fastPow(stageResonance, 0.5) * SQRT2_MARGIN) * cot;
                        coefX2 = 1.0f / (damping + 1.0f + cotSq);
                        coefX1 = coefX2 * 2.0f;
                        coefY1 = (1.0f - cotSq) * coefX1;
                        coefY2 = (1.0f - damping + cotSq) * coefX2;
                        needsCoeffUpdate = false;
                        coefX0 = coefX2;
                    }
                    float leftIn = leftBuf[i];
                    float stageOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - leftOut2 * coefY2;
                    // The second stage takes the first stage's raw output for this sample. Its
                    // history below stores the clamped value.
                    float leftOut = coefX0 * stageOut + coefX1 * leftStage2In1 + leftStage2In2 * coefX2 - coefY1 * leftStage2Out1 - leftStage2Out2 * coefY2;
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn2 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn2 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn2 = 1.5f;
                    } else {
                        leftIn2 = leftIn1;
                    }
                    // The first-stage output is stored twice with the same clamp: as leftOut1 for
                    // the first biquad's feedback, and as leftStage2In1 for the second biquad's
                    // feed-forward.
                    float stageOutState = (stageOut <= 0.0f ? -stageOut : stageOut) < 1e-08 ? 0.0f
                            : stageOut < -1.5f ? -1.5f : stageOut > 1.5f ? 1.5f : stageOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut2 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut2 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut2 = 1.5f;
                    } else {
                        leftOut2 = leftOut1;
                    }
                    if ((stageOut <= 0.0f ? -stageOut : stageOut) < 1e-08) {
                        stageOut = 0.0f;
                    } else if (stageOut < -1.5f) {
                        stageOut = -1.5f;
                    } else if (stageOut > 1.5f) {
                        stageOut = 1.5f;
                    }
                    if ((leftStage2In1 <= 0.0f ? -leftStage2In1 : leftStage2In1) < 1e-08) {
                        leftStage2In2 = 0.0f;
                    } else if (leftStage2In1 < -1.5f) {
                        leftStage2In2 = -1.5f;
                    } else if (leftStage2In1 > 1.5f) {
                        leftStage2In2 = 1.5f;
                    } else {
                        leftStage2In2 = leftStage2In1;
                    }
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftStage2Out1 <= 0.0f ? -leftStage2Out1 : leftStage2Out1) < 1e-08) {
                        leftStage2Out1 = 0.0f;
                    } else if (leftStage2Out1 < -1.5f) {
                        leftStage2Out1 = -1.5f;
                    } else if (leftStage2Out1 > 1.5f) {
                        leftStage2Out1 = 1.5f;
                    }
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightStageOut = coefX0 * rightIn + coefX1 * rightIn1 + coefX2 * rightIn2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    float rightOut = coefX0 * rightStageOut + coefX1 * rightStage2In1 + coefX2 * rightStage2In2 - coefY1 * rightStage2Out1 - rightStage2Out2 * coefY2;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    float rightStageOutState = (rightStageOut <= 0.0f ? -rightStageOut : rightStageOut) < 1e-08 ? 0.0f
                            : rightStageOut < -1.5f ? -1.5f : rightStageOut > 1.5f ? 1.5f : rightStageOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut2 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut2 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut2 = 1.5f;
                    } else {
                        rightOut2 = rightOut1;
                    }
                    // Same value as rightStageOutState, held in a second variable for the second
                    // biquad's input history.
                    float rightStageInState = (rightStageOut <= 0.0f ? -rightStageOut : rightStageOut) < 1e-08 ? 0.0f
                            : rightStageOut < -1.5f ? -1.5f : rightStageOut > 1.5f ? 1.5f : rightStageOut;
                    if ((rightStage2In1 <= 0.0f ? -rightStage2In1 : rightStage2In1) < 1e-08) {
                        rightStage2In2 = 0.0f;
                    } else if (rightStage2In1 < -1.5f) {
                        rightStage2In2 = -1.5f;
                    } else if (rightStage2In1 > 1.5f) {
                        rightStage2In2 = 1.5f;
                    } else {
                        rightStage2In2 = rightStage2In1;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightStage2Out1 <= 0.0f ? -rightStage2Out1 : rightStage2Out1) < 1e-08) {
                        rightStage2Out2 = 0.0f;
                    } else if (rightStage2Out1 < -1.5f) {
                        rightStage2Out2 = -1.5f;
                    } else if (rightStage2Out1 > 1.5f) {
                        rightStage2Out2 = 1.5f;
                    } else {
                        rightStage2Out2 = rightStage2Out1;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    // The right channel's one-back values for both biquads are set here. The
                    // two-back values were taken from the clamped one-back values above.
                    rightOut1 = rightStageOutState;
                    rightStage2In1 = rightStageInState;
                    rightStage2Out1 = rightOutState;
                    rightIn1 = rightIn;
                    leftStage2In1 = stageOut;
                    leftOut1 = stageOutState;
                    leftIn1 = leftIn;
                    // Only leftStage2Out2 is shifted here; the other left two-back values were
                    // already set from the clamped one-back values.
                    leftStage2Out2 = leftStage2Out1;
                    leftStage2Out1 = leftOutState;
                }
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                this.leftStage2In1 = leftStage2In1;
                this.leftStage2In2 = leftStage2In2;
                this.leftStage2Out1 = leftStage2Out1;
                this.leftStage2Out2 = leftStage2Out2;
                this.rightStage2In1 = rightStage2In1;
                this.rightStage2In2 = rightStage2In2;
                this.rightStage2Out1 = rightStage2Out1;
                this.rightStage2Out2 = rightStage2Out2;
                break;
            }
            // Four-pole high pass: mode-2 coefficients with resonance scaled by 0.8, applied to
            // two biquads in series per channel with the same history handling as mode 5.
            case 6: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefX1 = this.coefX1;
                float coefX2 = this.coefX2;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                float leftStage2In1 = this.leftStage2In1;
                float leftStage2In2 = this.leftStage2In2;
                float leftStage2Out1 = this.leftStage2Out1;
                float leftStage2Out2 = this.leftStage2Out2;
                float rightStage2In1 = this.rightStage2In1;
                float rightStage2In2 = this.rightStage2In2;
                float rightStage2Out1 = this.rightStage2Out1;
                float rightStage2Out2 = this.rightStage2Out2;
                for (int i = 0; i < numSamples; i++) {
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float stageResonance = resonance * 0.8f;
                        float normalized = cutoff * freqScale;
                        if (normalized > 0.45f) {
                            normalized = 0.45f;
                        } else if (normalized < 0.0001f) {
                            normalized = 0.0001f;
                        }
                        float tan;
                        if (normalized < 0.05f) {
                            tan = normalized * 3.1415927f;
                        } else {
                            tan = WINDOW_TABLE[(int) (normalized * 4096.0f + 0.5f)];
                        }
                        float tanSq = tan * tan;
                        float damping = (SQRT2_F - (float) fastPow(stageResonance, 0.5) * SQRT2_MARGIN) * tan;
                        coefX2 = 1.0f / (damping + 1.0f + tanSq);
                        coefY1 = coefX2 * 2.0f * (tanSq - 1.0f);
                        coefY2 = (1.0f - damping + tanSq) * coefX2;
                        needsCoeffUpdate = false;
                        coefX0 = coefX2;
                        coefX1 = coefX2 * -2.0f;
                    }
                    float leftIn = leftBuf[i];
                    float stageOut = coefX0 * leftIn + coefX1 * leftIn1 + leftIn2 * coefX2 - coefY1 * leftOut1 - leftOut2 * coefY2;
                    float leftOut = coefX0 * stageOut + coefX1 * leftStage2In1 + leftStage2In2 * coefX2 - coefY1 * leftStage2Out1 - leftStage2Out2 * coefY2;
                    if ((leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08) {
                        leftIn = 0.0f;
                    } else if (leftIn < -1.5f) {
                        leftIn = -1.5f;
                    } else if (leftIn > 1.5f) {
                        leftIn = 1.5f;
                    }
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn2 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn2 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn2 = 1.5f;
                    } else {
                        leftIn2 = leftIn1;
                    }
                    float stageOutState = (stageOut <= 0.0f ? -stageOut : stageOut) < 1e-08 ? 0.0f
                            : stageOut < -1.5f ? -1.5f : stageOut > 1.5f ? 1.5f : stageOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut2 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut2 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut2 = 1.5f;
                    } else {
                        leftOut2 = leftOut1;
                    }
                    if ((stageOut <= 0.0f ? -stageOut : stageOut) < 1e-08) {
                        stageOut = 0.0f;
                    } else if (stageOut < -1.5f) {
                        stageOut = -1.5f;
                    } else if (stageOut > 1.5f) {
                        stageOut = 1.5f;
                    }
                    if ((leftStage2In1 <= 0.0f ? -leftStage2In1 : leftStage2In1) < 1e-08) {
                        leftStage2In2 = 0.0f;
                    } else if (leftStage2In1 < -1.5f) {
                        leftStage2In2 = -1.5f;
                    } else if (leftStage2In1 > 1.5f) {
                        leftStage2In2 = 1.5f;
                    } else {
                        leftStage2In2 = leftStage2In1;
                    }
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftStage2Out1 <= 0.0f ? -leftStage2Out1 : leftStage2Out1) < 1e-08) {
                        leftStage2Out1 = 0.0f;
                    } else if (leftStage2Out1 < -1.5f) {
                        leftStage2Out1 = -1.5f;
                    } else if (leftStage2Out1 > 1.5f) {
                        leftStage2Out1 = 1.5f;
                    }
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightStageOut = coefX0 * rightIn + coefX1 * rightIn1 + rightIn2 * coefX2 - coefY1 * rightOut1 - rightOut2 * coefY2;
                    float rightOut = coefX0 * rightStageOut + coefX1 * rightStage2In1 + rightStage2In2 * coefX2 - coefY1 * rightStage2Out1 - rightStage2Out2 * coefY2;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn2 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn2 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn2 = 1.5f;
                    } else {
                        rightIn2 = rightIn1;
                    }
                    float rightStageOutState = (rightStageOut <= 0.0f ? -rightStageOut : rightStageOut) < 1e-08 ? 0.0f
                            : rightStageOut < -1.5f ? -1.5f : rightStageOut > 1.5f ? 1.5f : rightStageOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut2 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut2 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut2 = 1.5f;
                    } else {
                        rightOut2 = rightOut1;
                    }
                    float rightStageInState = (rightStageOut <= 0.0f ? -rightStageOut : rightStageOut) < 1e-08 ? 0.0f
                            : rightStageOut < -1.5f ? -1.5f : rightStageOut > 1.5f ? 1.5f : rightStageOut;
                    if ((rightStage2In1 <= 0.0f ? -rightStage2In1 : rightStage2In1) < 1e-08) {
                        rightStage2In2 = 0.0f;
                    } else if (rightStage2In1 < -1.5f) {
                        rightStage2In2 = -1.5f;
                    } else if (rightStage2In1 > 1.5f) {
                        rightStage2In2 = 1.5f;
                    } else {
                        rightStage2In2 = rightStage2In1;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightStage2Out1 <= 0.0f ? -rightStage2Out1 : rightStage2Out1) < 1e-08) {
                        rightStage2Out1 = 0.0f;
                    } else if (rightStage2Out1 < -1.5f) {
                        rightStage2Out1 = -1.5f;
                    } else if (rightStage2Out1 > 1.5f) {
                        rightStage2Out1 = 1.5f;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    leftStage2Out2 = leftStage2Out1;
                    leftStage2Out1 = leftOutState;
                    leftStage2In1 = stageOut;
                    leftOut1 = stageOutState;
                    rightStage2In1 = rightStageInState;
                    rightIn1 = rightIn;
                    rightOut1 = rightStageOutState;
                    leftIn1 = leftIn;
                    rightStage2Out2 = rightStage2Out1;
                    rightStage2Out1 = rightOutState;
                }
                this.coefX0 = coefX0;
                this.coefX1 = coefX1;
                this.coefX2 = coefX2;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                this.leftStage2In1 = leftStage2In1;
                this.leftStage2In2 = leftStage2In2;
                this.leftStage2Out1 = leftStage2Out1;
                this.leftStage2Out2 = leftStage2Out2;
                this.rightStage2In1 = rightStage2In1;
                this.rightStage2In2 = rightStage2In2;
                this.rightStage2Out1 = rightStage2Out1;
                this.rightStage2Out2 = rightStage2Out2;
                break;
            }
            // Four-stage ladder low pass. The input minus feedback times the last saturated output
            // passes through four identical one-pole stages, each y = coef·(x + previous x) −
            // pole·previous y. The last stage is softened by y − y³/6, so 0.5 becomes about 0.479.
            case 7: {
                float bwScale = this.bwScale;
                int sampleRate = this.sampleRate;
                float feedback = this.ladderFeedback;
                float coef = this.ladderCoef;
                float pole = this.ladderPole;
                float leftStage0 = this.leftLadder0;
                float leftStage1 = this.leftIn1;
                float leftStage2 = this.leftIn2;
                float leftStage3 = this.leftLadder3;
                float leftStage4 = this.leftLadder4;
                float rightStage0 = this.rightLadder0;
                float rightStage1 = this.rightIn1;
                float rightStage2 = this.rightIn2;
                float rightStage3 = this.rightLadder3;
                float rightStage4 = this.rightLadder4;
                for (int i = 0; i < numSamples; i++) {
                    boolean controlTick = (i & crossfadeFlag) == 0;
                    float level = this.gainLevel;
                    float resonanceScale = 0.89f;
                    // drive comes from the unclamped level read before any modulation update on
                    // this sample. At level 1 and 44100 Hz it is 0.89, which makes the output gain
                    // 4·0.89 + 1 = 4.56.
                    float drive = (sampleRate < 22050 ? 0.84f : 0.89f) * level;
                    if (controlTick && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        // Mode 7 allows cutoffs down to 20 Hz; every other mode floors at 80 Hz.
                        if (cutoff < 20.0f) {
                            cutoff = 20.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        // Below 22050 Hz, resonance is scaled by 0.84 instead of 0.89.
                        if (sampleRate < 22050) {
                            resonanceScale = 0.84f;
                        }
                        float scaledResonance = resonance * resonanceScale;
                        float normalized = cutoff * bwScale;
                        if (normalized > 0.63492066f) {
                            normalized = 0.63492066f;
                        }
                        float inverse = 1.0f - normalized;
                        coef = normalized + normalized * 0.8f * inverse;
                        // The feedback factor grows as the cutoff falls. At 1000 Hz and 44100 Hz:
                        // normalized ≈ 0.04535, coef ≈ 0.0800, pole ≈ −0.840, and full resonance
                        // gives feedback ≈ 0.89·3.458 ≈ 3.08.
                        feedback = scaledResonance * (inverse * 0.5f * (1.0f - inverse + inverse * 5.6f * inverse) + 1.0f);
                        pole = coef + coef - 1.0f;
                        needsCoeffUpdate = false;
                    }
                    // Feedback uses leftStage4 from the previous sample, the saturated output.
                    float leftInput = leftBuf[i] - feedback * leftStage4;
                    float stage1 = (leftStage0 + leftInput) * coef - leftStage1 * pole;
                    float stage2 = (leftStage1 + stage1) * coef - leftStage2 * pole;
                    float stage3 = (leftStage2 + stage2) * coef - leftStage3 * pole;
                    float stage4 = (leftStage3 + stage3) * coef - leftStage4 * pole;
                    float leftOut = stage4 - stage4 * stage4 * stage4 * 0.166667f;
                    // Ladder values are only flushed below 1e-8 in magnitude. Unlike the biquad
                    // modes, they are never clamped to ±1.5.
                    if ((leftInput <= 0.0f ? -leftInput : leftInput) < 1e-08) {
                        leftInput = 0.0f;
                    }
                    if ((stage1 <= 0.0f ? -stage1 : stage1) < 1e-08) {
                        stage1 = 0.0f;
                    }
                    if ((stage2 <= 0.0f ? -stage2 : stage2) < 1e-08) {
                        stage2 = 0.0f;
                    }
                    if ((stage3 <= 0.0f ? -stage3 : stage3) < 1e-08) {
                        stage3 = 0.0f;
                    }
                    if ((leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08) {
                        leftStage4 = 0.0f;
                    } else {
                        leftStage4 = leftOut;
                    }
                    // The output gain is applied after the stage-4 memory was stored, so it does
                    // not enter the feedback.
                    float outputGain = 4.0f * drive + 1.0f;
                    float leftBoosted = leftOut * outputGain;
                    leftBuf[i] = leftBoosted <= -1.25f ? -0.984375f
                            : leftBoosted >= 1.25f ? 0.984375f : leftBoosted != leftBoosted ? 0.0f : leftBoosted * 1.1f - leftBoosted * 0.2f * leftBoosted * leftBoosted;
                    float rightInput = rightBuf[i] - feedback * rightStage4;
                    // The right ladder mirrors the left. Its stage 2, 3 and 4 memories are written
                    // while flushing, and stages 0 and 1 after the clip.
                    float rStage1 = (rightStage0 + rightInput) * coef - rightStage1 * pole;
                    float rStage2 = (rightStage1 + rStage1) * coef - rightStage2 * pole;
                    float rStage3 = (rStage2 + rightStage2) * coef - rightStage3 * pole;
                    float rStage4 = (rStage3 + rightStage3) * coef - rightStage4 * pole;
                    float rightOut = rStage4 - rStage4 * rStage4 * rStage4 * 0.166667f;
                    if ((rightInput <= 0.0f ? -rightInput : rightInput) < 1e-08) {
                        rightInput = 0.0f;
                    }
                    if ((rStage1 <= 0.0f ? -rStage1 : rStage1) < 1e-08) {
                        rStage1 = 0.0f;
                    }
                    if ((rStage2 <= 0.0f ? -rStage2 : rStage2) < 1e-08) {
                        rightStage2 = 0.0f;
                    } else {
                        rightStage2 = rStage2;
                    }
                    if ((rStage3 <= 0.0f ? -rStage3 : rStage3) < 1e-08) {
                        rightStage3 = 0.0f;
                    } else {
                        rightStage3 = rStage3;
                    }
                    if ((rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08) {
                        rightStage4 = 0.0f;
                    } else {
                        rightStage4 = rightOut;
                    }
                    float rightBoosted = rightOut * outputGain;
                    rightBuf[i] = rightBoosted <= -1.25f ? -0.984375f
                            : rightBoosted >= 1.25f ? 0.984375f : rightBoosted != rightBoosted ? 0.0f : rightBoosted * 1.1f - rightBoosted * 0.2f * rightBoosted * rightBoosted;
                    // Stage memory for the next sample: the flushed input and stage outputs. Each
                    // stage reads its predecessor's previous output, so these updates must come
                    // after all four stages were computed.
                    leftStage3 = stage3;
                    rightStage1 = rStage1;
                    rightStage0 = rightInput;
                    leftStage2 = stage2;
                    leftStage1 = stage1;
                    leftStage0 = leftInput;
                }
                this.ladderFeedback = feedback;
                this.ladderCoef = coef;
                this.ladderPole = pole;
                this.leftLadder0 = leftStage0;
                this.leftIn1 = leftStage1;
                this.leftIn2 = leftStage2;
                this.leftLadder3 = leftStage3;
                this.leftLadder4 = leftStage4;
                this.rightLadder0 = rightStage0;
                this.rightIn1 = rightStage1;
                this.rightIn2 = rightStage2;
                this.rightLadder3 = rightStage3;
                this.rightLadder4 = rightStage4;
                break;
            }
            // Ladder high pass: the same four-stage ladder as mode 7 with scale 0.92. The output
            // is the fed-back input minus the saturated low pass, scaled by 1 + 2·drive, soft
            // clipped and limited to ±1.
            case 8: {
                float bwScale = this.bwScale;
                int sampleRate = this.sampleRate;
                float feedback = this.ladderFeedback;
                float coef = this.ladderCoef;
                float pole = this.ladderPole;
                float leftStage0 = this.leftLadder0;
                float leftStage1 = this.leftIn1;
                float leftStage2 = this.leftIn2;
                float leftStage3 = this.leftLadder3;
                float leftStage4 = this.leftLadder4;
                float rightStage0 = this.rightLadder0;
                float rightStage1 = this.rightIn1;
                float rightStage2 = this.rightIn2;
                float rightStage3 = this.rightLadder3;
                float rightStage4 = this.rightLadder4;
                for (int i = 0; i < numSamples; i++) {
                    boolean controlTick = (i & crossfadeFlag) == 0;
                    float level = this.gainLevel;
                    float resonanceScale = 0.92f;
                    float drive = (sampleRate < 22050 ? 0.84f : 0.92f) * level;
                    if (controlTick && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        if (sampleRate < 22050) {
                            resonanceScale = 0.84f;
                        }
                        float scaledResonance = resonance * resonanceScale;
                        float normalized = cutoff * bwScale;
                        if (normalized > 0.63492066f) {
                            normalized = 0.63492066f;
                        }
                        float inverse = 1.0f - normalized;
                        coef = normalized + normalized * 0.8f * inverse;
                        feedback = scaledResonance * (inverse * 0.5f * (1.0f - inverse + inverse * 5.6f * inverse) + 1.0f);
                        pole = coef + coef - 1.0f;
                        needsCoeffUpdate = false;
                    }
                    float leftInput = leftBuf[i] - feedback * leftStage4;
                    float stage1 = (leftStage0 + leftInput) * coef - leftStage1 * pole;
                    float stage2 = (leftStage1 + stage1) * coef - leftStage2 * pole;
                    float stage3 = (leftStage2 + stage2) * coef - leftStage3 * pole;
                    float stage4 = (leftStage3 + stage3) * coef - leftStage4 * pole;
                    // Saturation strength rises with drive: 1/6 at level 0, and about 0.473 at
                    // level 1 and 44100 Hz.
                    float saturation = 0.333333f * drive + 0.166667f;
                    float leftLow = stage4 - stage4 * stage4 * stage4 * saturation;
                    // The flushed input and the saturated low pass become stage-0 and stage-4
                    // memory immediately. All four stages have already used the old values by this
                    // point.
                    leftStage0 = (leftInput <= 0.0f ? -leftInput : leftInput) < 1e-08 ? 0.0f : leftInput;
                    if ((stage1 <= 0.0f ? -stage1 : stage1) < 1e-08) {
                        stage1 = 0.0f;
                    }
                    if ((stage2 <= 0.0f ? -stage2 : stage2) < 1e-08) {
                        stage2 = 0.0f;
                    }
                    if ((stage3 <= 0.0f ? -stage3 : stage3) < 1e-08) {
                        stage3 = 0.0f;
                    }
                    leftStage4 = (leftLow <= 0.0f ? -leftLow : leftLow) < 1e-08 ? 0.0f : leftLow;
                    // At level 1 and 44100 Hz, drive is 0.92 and the high-pass gain is 2.84.
                    float outputGain = drive * 2.0f + 1.0f;
                    // high pass: input minus the ladder's low pass output
                    float leftHigh = (leftInput - leftLow) * outputGain;
                    float leftOut;
                    if (leftHigh <= -1.25f) {
                        leftOut = -0.984375f;
                    } else if (leftHigh >= 1.25f) {
                        leftOut = 0.984375f;
                    } else if (leftHigh != leftHigh) {
                        leftOut = 0.0f;
                    } else {
                        leftOut = leftHigh * 1.1f - leftHigh * 0.2f * leftHigh * leftHigh;
                    }
                    // −1.0 is the value written when the right channel's clipped sample is below
                    // −1; the other cases overwrite it.
                    float rightOut = -1.0f;
                    if (leftOut > 1.0f) {
                        leftOut = 1.0f;
                    } else if (leftOut < -1.0f) {
                        leftOut = -1.0f;
                    }
                    leftBuf[i] = leftOut;
                    float rightInput = rightBuf[i] - feedback * rightStage4;
                    float rStage1 = (rightStage0 + rightInput) * coef - rightStage1 * pole;
                    float rStage2 = (rightStage1 + rStage1) * coef - rightStage2 * pole;
                    float rStage3 = (rStage2 + rightStage2) * coef - rightStage3 * pole;
                    float rStage4 = (rStage3 + rightStage3) * coef - rightStage4 * pole;
                    float rightLow = rStage4 - rStage4 * rStage4 * rStage4 * saturation;
                    rightStage0 = (rightInput <= 0.0f ? -rightInput : rightInput) < 1e-08 ? 0.0f : rightInput;
                    if ((rStage1 <= 0.0f ? -rStage1 : rStage1) < 1e-08) {
                        rStage1 = 0.0f;
                    }
                    if ((rStage2 <= 0.0f ? -rStage2 : rStage2) < 1e-08) {
                        rightStage2 = 0.0f;
                    } else {
                        rightStage2 = rStage2;
                    }
                    if ((rStage3 <= 0.0f ? -rStage3 : rStage3) < 1e-08) {
                        rightStage3 = 0.0f;
                    } else {
                        rightStage3 = rStage3;
                    }
                    if ((rightLow <= 0.0f ? -rightLow : rightLow) < 1e-08) {
                        rightStage4 = 0.0f;
                    } else {
                        rightStage4 = rightLow;
                    }
                    // The right high pass uses the same saturation and gain as the left, with
                    // input minus low pass.
                    float rightHigh = (rightInput - rightLow) * outputGain;
                    float rightClipped;
                    if (rightHigh <= -1.25f) {
                        rightClipped = -0.984375f;
                    } else if (rightHigh >= 1.25f) {
                        rightClipped = 0.984375f;
                    } else if (rightHigh != rightHigh) {
                        rightClipped = 0.0f;
                    } else {
                        rightClipped = rightHigh * 1.1f - rightHigh * 0.2f * rightHigh * rightHigh;
                    }
                    if (rightClipped > 1.0f) {
                        rightOut = 1.0f;
                    } else if (!(rightClipped < -1.0f)) {
                        rightOut = rightClipped;
                    }
                    rightBuf[i] = rightOut;
                    rightStage1 = rStage1;
                    leftStage3 = stage3;
                    leftStage2 = stage2;
                    leftStage1 = stage1;
                }
                // Ladder coefficients and stage memory go back to the same fields mode 7 uses, so
                // switching between modes 7 and 8 continues the same state.
                this.ladderFeedback = feedback;
                this.ladderCoef = coef;
                this.ladderPole = pole;
                this.leftLadder0 = leftStage0;
                this.leftIn1 = leftStage1;
                this.leftIn2 = leftStage2;
                this.leftLadder3 = leftStage3;
                this.leftLadder4 = leftStage4;
                this.rightLadder0 = rightStage0;
                this.rightIn1 = rightStage1;
                this.rightIn2 = rightStage2;
                this.rightLadder3 = rightStage3;
                this.rightLadder4 = rightStage4;
                break;
            }
            // Band pass with Q: quality = qMin + resonance·qRange, so 0.5 to 10 by default. Each
            // output is 2·((x − x[n−2])·coefX0 + coefY1·y1 − coefY2·y2).
            case 9: {
                float freqScale = this.freqScale;
                float coefX0 = this.coefX0;
                float coefY1 = this.coefY1;
                float coefY2 = this.coefY2;
                float leftIn1 = this.leftIn1;
                float leftIn2 = this.leftIn2;
                float leftOut1 = this.leftOut1;
                float leftOut2 = this.leftOut2;
                float rightIn1 = this.rightIn1;
                float rightIn2 = this.rightIn2;
                float rightOut1 = this.rightOut1;
                float rightOut2 = this.rightOut2;
                for (int i = 0; i < numSamples; i++) {
                    if ((i & crossfadeFlag) == 0 && modulators != null && this.updateModulation(i, modulators, bands) || needsCoeffUpdate) {
                        float cutoff = this.freqCurrent + freqOffset;
                        if (cutoff < 80.0f) {
                            cutoff = 80.0f;
                        } else if (cutoff > localMaxFreq) {
                            cutoff = localMaxFreq;
                        }
                        float resonance = this.gainLevel;
                        if (resonance < 0.0f) {
                            resonance = 0.0f;
                        } else if (resonance > 1.0f) {
                            resonance = 1.0f;
                        }
                        float quality = this.qMin + resonance * this.qRange;
                        // omega = 2π·normalized, capped at 1.5. As in mode 3 the index is
                        // normalized·8192, so the cap gives 1956, and 1000 Hz at 44100 Hz gives
                        // 178.
                        float omega = cutoff * freqScale * 6.2831855f;
                        if (omega > 1.5f) {
                            omega = 1.5f;
                        }
                        float tableIndex = (int) (omega * 1303.7972f + 0.5f);
                        // WINDOW_TABLE is read at tableIndex/(2·Q), rounded and masked to 0..8191.
                        // Index 178 with Q 10 reads entry 9, and with Q 0.5 reads entry 178, so a
                        // higher Q reads a smaller index.
                        float tanValue = WINDOW_TABLE[(int) (tableIndex / (quality * 2.0f) + 0.5f) & 0x1fff];
                        // For a table value t, coefY2 = 0.5·(1 − t)/(1 + t). t = 0 gives coefY2 =
                        // 0.5 and coefX0 = 0, while t = 1 gives coefY2 = 0 and coefX0 = 0.25. The
                        // output doubling makes the effective feedback 2·coefY2.
                        coefY2 = (1.0f - tanValue) / (tanValue + 1.0f) * 0.5f;
                        // COS_TABLE is read at the undivided tableIndex. After the output
                        // doubling, the one-back feedback term is (1 + 2·coefY2)·cos.
                        coefY1 = (coefY2 + 0.5f) * COS_TABLE[(int) (tableIndex + 0.5f) & 0x1fff];
                        coefX0 = (0.5f - coefY2) / 2.0f;
                        needsCoeffUpdate = false;
                    }
                    float leftIn = leftBuf[i];
                    // Only the raw input and the input two samples back enter the output; the
                    // one-back input just passes through the history.
                    float leftOut = ((leftIn - leftIn2) * coefX0 + coefY1 * leftOut1 - leftOut2 * coefY2) * 2.0f;
                    // The left input is clamped into leftInState, while the right input is clamped
                    // in place. Both become the one-back input at the end of the sample.
                    float leftInState = (leftIn <= 0.0f ? -leftIn : leftIn) < 1e-08 ? 0.0f
                            : leftIn < -1.5f ? -1.5f : leftIn > 1.5f ? 1.5f : leftIn;
                    if ((leftIn1 <= 0.0f ? -leftIn1 : leftIn1) < 1e-08) {
                        leftIn1 = 0.0f;
                    } else if (leftIn1 < -1.5f) {
                        leftIn1 = -1.5f;
                    } else if (leftIn1 > 1.5f) {
                        leftIn1 = 1.5f;
                    }
                    float leftOutState = (leftOut <= 0.0f ? -leftOut : leftOut) < 1e-08 ? 0.0f
                            : leftOut < -1.5f ? -1.5f : leftOut > 1.5f ? 1.5f : leftOut;
                    if ((leftOut1 <= 0.0f ? -leftOut1 : leftOut1) < 1e-08) {
                        leftOut1 = 0.0f;
                    } else if (leftOut1 < -1.5f) {
                        leftOut1 = -1.5f;
                    } else if (leftOut1 > 1.5f) {
                        leftOut1 = 1.5f;
                    }
                    leftBuf[i] = leftOut <= -1.25f ? -0.984375f
                            : leftOut >= 1.25f ? 0.984375f : leftOut != leftOut ? 0.0f : leftOut * 1.1f - leftOut * 0.2f * leftOut * leftOut;
                    float rightIn = rightBuf[i];
                    float rightOut = ((rightIn - rightIn2) * coefX0 + coefY1 * rightOut1 - rightOut2 * coefY2) * 2.0f;
                    if ((rightIn <= 0.0f ? -rightIn : rightIn) < 1e-08) {
                        rightIn = 0.0f;
                    } else if (rightIn < -1.5f) {
                        rightIn = -1.5f;
                    } else if (rightIn > 1.5f) {
                        rightIn = 1.5f;
                    }
                    if ((rightIn1 <= 0.0f ? -rightIn1 : rightIn1) < 1e-08) {
                        rightIn1 = 0.0f;
                    } else if (rightIn1 < -1.5f) {
                        rightIn1 = -1.5f;
                    } else if (rightIn1 > 1.5f) {
                        rightIn1 = 1.5f;
                    }
                    float rightOutState = (rightOut <= 0.0f ? -rightOut : rightOut) < 1e-08 ? 0.0f
                            : rightOut < -1.5f ? -1.5f : rightOut > 1.5f ? 1.5f : rightOut;
                    if ((rightOut1 <= 0.0f ? -rightOut1 : rightOut1) < 1e-08) {
                        rightOut1 = 0.0f;
                    } else if (rightOut1 < -1.5f) {
                        rightOut1 = -1.5f;
                    } else if (rightOut1 > 1.5f) {
                        rightOut1 = 1.5f;
                    }
                    rightBuf[i] = rightOut <= -1.25f ? -0.984375f
                            : rightOut >= 1.25f ? 0.984375f : rightOut != rightOut ? 0.0f : rightOut * 1.1f - rightOut * 0.2f * rightOut * rightOut;
                    // Right-channel history shifts after the sample is written, in the same order
                    // as the left.
                    rightOut2 = rightOut1;
                    rightOut1 = rightOutState;
                    rightIn2 = rightIn1;
                    rightIn1 = rightIn;
                    leftIn2 = leftIn1;
                    leftIn1 = leftInState;
                    leftOut2 = leftOut1;
                    leftOut1 = leftOutState;
                }
                // Mode 9 writes back only the coefficients it computes.
                this.coefX0 = coefX0;
                this.coefY1 = coefY1;
                this.coefY2 = coefY2;
                this.leftIn1 = leftIn1;
                this.leftIn2 = leftIn2;
                this.leftOut1 = leftOut1;
                this.leftOut2 = leftOut2;
                this.rightIn1 = rightIn1;
                this.rightIn2 = rightIn2;
                this.rightOut1 = rightOut1;
                this.rightOut2 = rightOut2;
                break;
            }
            default:
                break;
        }
        // With numSamples 0 and a modulation flag on, dirty becomes true even though nothing was
        // filtered.
        this.dirty = needsCoeffUpdate;
    }

    /**
     * Computes this sample's frequency position and gain level from the base values plus every
     * routed source. It updates freqCurrent when the position changed and gainLevel when the level
     * changed, and reports whether either changed so process recomputes coefficients. Sources with
     * gain 0 are skipped. sampleOffset indexes each source buffer directly, so buffers must cover
     * the block being processed.
     */
    public boolean updateModulation(int sampleOffset, SynthVoice2[] modulators, BandState[] bands) {
        float modFreq = (float) this.freqIndex;
        float modGain = this.freqOffset;
        boolean dirty = false;
        float clampedFreq = 0.0f;
        // When modulators is non-null, bands must be non-null and at least as long.
        if (modulators != null) {
            int numModes = modulators.length;
            float currentFreq = modFreq;
            for (int i = 0; i < numModes; i++) {
                SynthVoice2 mod = modulators[i];
                float depth = mod.gain;
                if (depth != 0.0f) {
                    int mode = bands[i].mode;
                    if (mode != 1) {
                        if (mode == 2) {
                            // Route to gain level
                            boolean stereo = mod.stereo;
                            float[] buffer = mod.buffer;
                            // Stereo sources are mapped from −1..1 to 0..1 as 0.5·s + 0.5 before
                            // scaling; others are used as they are. The running level is capped at
                            // 1 after each addition but has no lower bound; process clamps
                            // resonance at 0.
                            modGain += (stereo ? buffer[sampleOffset] * 0.5f + 0.5f : buffer[sampleOffset]) * depth;
                            if (modGain > 1.0f) {
                                modGain = 1.0f;
                            }
                        }
                    } else {
                        // Route to frequency position
                        boolean stereo = mod.stereo;
                        float[] buffer = mod.buffer;
                        // Frequency routes scale by the headroom above the base position. Base 40,
                        // signal 0.5 and depth 1 add (100 − 40)·0.5 = 30, giving 70. The headroom
                        // always uses the base position, not the running sum, and the sum is
                        // clamped to 0..100 after each source.
                        currentFreq += (100.0f - modFreq) * (stereo ? buffer[sampleOffset] * 0.5f + 0.5f : buffer[sampleOffset]) * depth;
                        if (currentFreq > 100.0f) {
                            currentFreq = 100.0f;
                        } else if (currentFreq < 0.0f) {
                            currentFreq = 0.0f;
                        }
                    }
                }
            }
            modFreq = currentFreq;
        }
        SynthVoice2 hold = this.gainModulator;
        if (hold != null) {
            // A negative sum leaves clampedFreq at 0.0, and a sum above 100 is held at 100.
            modFreq += hold.buffer[sampleOffset] * 100.0f * hold.gain;
            if (modFreq > 100.0f) {
                clampedFreq = 100.0f;
            } else if (!(modFreq < 0.0f)) {
                clampedFreq = modFreq;
            }
        } else {
            // Without gainModulator the position is not clamped again. It is already within 0..100
            // when sources exist; otherwise it is freqIndex itself.
            clampedFreq = modFreq;
        }
        if (clampedFreq != this.lastGain) {
            // The position is scaled by 10 into GAIN_TABLE, so 50.37 reads entry 503, finer than
            // getFrequency's whole steps. lastGain keeps the fractional position, so an unchanged
            // value skips the lookup.
            this.freqCurrent = this.baseFreq + GAIN_TABLE[(int) (10.0f * clampedFreq)] * this.freqRange;
            this.lastGain = clampedFreq;
            dirty = true;
        }
        // A changed level returns true at once. The frequency update above has already been
        // applied by then.
        if (modGain != this.gainLevel) {
            this.gainLevel = modGain;
            return true;
        }
        return dirty;
    }

    /**
     * Routing of one modulation source:
     *   -1 = not routed
     *    1 = frequency position
     *    2 = gain level
     */
    public static class BandState {

        /**
         * Values other than 1 and 2 leave the source unused, because updateModulation tests only
         * those two.
         */
        public int mode = -1;
    }
}
