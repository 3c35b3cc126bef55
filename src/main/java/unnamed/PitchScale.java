/*
 * Turns a mode plus semitone, ratio, cent and offset settings into one multiplier and display
 * strings, using its own table-driven exp, log and pow. Setters store their input and derive a
 * field through pow with BASE_RATIO as base: setSemitones gives ratio, setCents gives fineGain and
 * setFineOffset gives coarseGain, while setMode re-snaps ratio and rederives semitones from it.
 * scaleValue multiplies ratio, fineGain and coarseGain, using UNIT_GAIN_FACTOR in place of its
 * input in mode 2. Mode 1 snaps ratios to half steps below 10 and whole numbers from 10 up,
 * mirrored for ratios under 1.
 */
package unnamed;

/**
 * Pitch/gain scaling computation with multiple calculation modes
 */
public class PitchScale {
    /**
     * Mode 0 displays semitones, 1 a snapped ratio and 2 a gain; nextMode cycles through these
     * three.
     */
    public int mode = 0;
    /**
     * With ratio, fineGain and coarseGain all starting at 1 and mode at 0, scaleValue returns its
     * input unchanged until a setter runs.
     */
    public float ratio = 1.0f;
    public float fineGain = 1.0f;
    public float coarseGain = 1.0f;
    public int semitones;
    public float fineOffset;
    public float cents;

    public static final double PI_NEXT =
            Math.nextUp(StrictMath.PI);

    public static final double TWO_POW_52 = Double.longBitsToDouble(0x4330000000000000L);
    public static final double TWO_POW_MINUS_54 = Double.longBitsToDouble(0x3c90000000000000L);
    public static final double TWO_POW_MINUS_1022 = Double.longBitsToDouble(0x0010000000000000L);
    public static final double LN_2 = StrictMath.log(2.0);

    // Exponential computation using lookup tables
    public static final double EXP_MAX = Double.longBitsToDouble(0x40862e42fefa39efL);
    public static final double EXP_MIN = Double.longBitsToDouble(0xc0874910d52d3051L);

    public static final double[] EXP_TABLE_HI = MathTables.expPosTable;
    public static final double[] EXP_TABLE_LO = MathTables.expNegTable;
    public static final double[] EXP_FRAC_TABLE = MathTables.expFineTable;

    // Logarithm computation using lookup tables
    public static final double LOG_SCALE = TWO_POW_52 / LN_2;
    public static final double LOG_RANGE = TWO_POW_52 * 1023.0;
    public static final double LOG_STEPS = Math.ceil(
            (StrictMath.log(0.7357588823428847 + LN_2) - LN_2 - StrictMath.log(LN_2)) * LOG_SCALE
    );

    public static final double[] LOG_TABLE_A = MathTables.logTableA;
    public static final double[] LOG_TABLE_B = MathTables.logInvValues;
    public static final double[] LOG_TABLE_C = MathTables.pow2Table;

    // Constants from Defaults
    public static final float UNIT_GAIN_FACTOR = Defaults.ratio(5, 4);
    public static final double BASE_RATIO = Defaults.baseValue;
    public static final double LOG_RATIO_DIVISOR = Defaults.logDivisor;

    /**
     * Fast exponential function using lookup tables
     */
    public static double fastExp(double value) {
        // A NaN input fails every comparison here, including value < EXP_MIN, so it falls through
        // to the NaN return, while finite values below EXP_MIN give 0 and values above EXP_MAX
        // give positive infinity.
        if (value >= 0.0) {
            if (value > EXP_MAX) return Double.POSITIVE_INFINITY;
            // Splits the input into steps of 1/1024: highIdx is the whole part, lowIdx the count
            // of 1/1024 steps, and frac the leftover, which the Taylor polynomial 1 + x + x²/2 +
            // x³/6 + x⁴/24 covers. For 2.5, intPart is 2560, highIdx 2, lowIdx 512 and frac 0, so
            // the result is EXP_TABLE_HI[2] times EXP_FRAC_TABLE[1536].
            int intPart = (int) (value * 1024.0);
            int highIdx = intPart >> 10;
            int lowIdx = intPart - (highIdx << 10);
            double frac = value - highIdx - lowIdx * 9.765625e-4;
            double taylor = ((((0.041666666666666664 * frac) + 0.16666666666666666) * frac + 0.5) * frac + 1.0) * frac + 1.0;
            // EXP_FRAC_TABLE takes an offset of 1024, so this branch reads entries 1024 to 2047
            // and the negative branch, with fracIdx from -1023 to 0, reads entries 1 to 1024.
            return EXP_TABLE_HI[highIdx] * (EXP_FRAC_TABLE[lowIdx + 1024] * taylor);
        } else if (value >= EXP_MIN) {
            // Mirrors the positive path with parts taken toward zero: for -2.5, intPart is -2560,
            // lowIdx -2, fracIdx -512 and frac 0, reading EXP_TABLE_LO[2] and EXP_FRAC_TABLE[512].
            int intPart = -(int) -(value * 1024.0);
            int lowIdx = -(-intPart >> 10);
            int fracIdx = intPart - (lowIdx << 10);
            double frac = value - lowIdx - fracIdx * 9.765625e-4;
            double taylor = ((((0.041666666666666664 * frac) + 0.16666666666666666) * frac + 0.5) * frac + 1.0) * frac + 1.0;
            double result = EXP_TABLE_LO[-lowIdx] * (EXP_FRAC_TABLE[fracIdx + 1024] * taylor);
            // Whole parts below -705 get an extra TWO_POW_MINUS_54 factor after the table product.
            return lowIdx < -705 ? result * TWO_POW_MINUS_54 : result;
        } else return value < EXP_MIN ? 0.0 : Double.NaN;
    }

    /**
     * Fast logarithm function using lookup tables
     */
    public static double fastLog(double value) {
        double adjustment = 0.0;
        if (value > 0.0) {
            if (value == Double.POSITIVE_INFINITY) return Double.POSITIVE_INFINITY;
            // Inputs in the open range 0.95 to 1.14 use the series below; other positive inputs,
            // including those at or above 1.14, take the table path.
            if (value > 0.95) {
                if (value < 1.14) {
                    // Series expansion close to 1
                    double v1 = (value - 1.0) / (value + 1.0);
                    double v11 = v1 * v1;
                    return v1 * (v11 * ((((0.18181818181818182 * v11 + 0.2222222222222222) * v11 + 0.2857142857142857) * v11 + 0.4) * v11 + 0.6666666666666666) + 2.0);
                }
            } else if (value < TWO_POW_MINUS_1022) {
                // Scale subnormal input into the normal range
                value *= TWO_POW_52;
                // Multiplying into the normal range shifts the exponent, so the matching logarithm
                // is taken back out through adjustment.
                adjustment = -52.0 * LN_2;
            }
            // Takes the upper 32 bits of the IEEE 754 pattern: exp is the unbiased binary
            // exponent, and index is the top 12 mantissa bits, 0 to 4095, since << 12 drops sign
            // and exponent and >>> 20 keeps 12 bits.
            int bits = (int) (Double.doubleToRawLongBits(value) >> 32);
            int exp = (bits >> 20) - 1023;
            int index = bits << 12 >>> 20;
            // rest is what remains after scaling value by a LOG_TABLE_C and a LOG_TABLE_B entry;
            // the final term rest - rest²/2 + rest³/3 is the third-order series for ln(1 + rest),
            // added to LOG_TABLE_A[index] and exp·ln 2.
            double rest = value * LOG_TABLE_C[-exp + 1074] * LOG_TABLE_B[index] - 1.0;
            return adjustment + exp * LN_2 + (LOG_TABLE_A[index] + rest * (1.0 - (0.5 - 0.3333333333333333 * rest) * rest));
        }
        // Zero of either sign gives negative infinity; negatives and NaN reach the NaN return.
        if (value == 0.0) return Double.NEGATIVE_INFINITY;
        return Double.NaN;
    }

    /**
     * Power function with fast paths for common cases
     */
    public static double pow(double base, double exponent) {
        // Exponent 0 returns 1 before any other check, so even a NaN base gives 1; exponent 1
        // returns the base unchanged, and positive or NaN bases go through fastExp(fastLog(base) *
        // exponent).
        if (exponent == 0.0) return 1;
        else if (exponent == 1.0) return base;
        else if (base <= 0.0) {
            double absExp = exponent <= 0.0 ? -exponent : exponent;
            // 1 for even, -1 for odd, 0 for non-integer exponents
            int signFactor = 1;
            // Exponents whose magnitude is at least TWO_POW_52 * 2 keep signFactor 1; those within
            // int range are tested with an int cast, wider ones with a long cast. A NaN exponent
            // fails both range tests, casts to 0L, is unequal to it and returns NaN through the
            // self-comparison.
            if (!(absExp >= TWO_POW_52 * 2.0)) {
                if (absExp <= 2147483647.0) {
                    int intExp = (int) exponent;
                    if (exponent == intExp) {
                        if ((intExp & 1) != 0) signFactor = -1;
                    } else signFactor = 0;
                } else {
                    long longExp = (long) exponent;
                    if (exponent == longExp) {
                        if ((longExp & 1L) != 0L) signFactor = -1;
                    } else if (exponent != exponent) return Double.NaN;
                    else signFactor = 0;
                }
            }
            // A zero base keeps its sign only for odd exponents: 1.0 / base gives an infinity
            // signed like the zero, and returning base keeps -0.0; even or non-integer exponents
            // give positive infinity or 0.0.
            if (base == 0.0) {
                if (exponent < 0.0) return signFactor < 0 ? 1.0 / base : Double.POSITIVE_INFINITY;
                return signFactor < 0 ? base : 0.0;
            } else if (base == Double.NEGATIVE_INFINITY) {
                // Negative infinity gives signed results only for odd exponents, and unsigned zero
                // or infinity otherwise.
                if (signFactor < 0) return exponent < 0.0 ? -0.0 : Double.NEGATIVE_INFINITY;
                else return exponent < 0.0 ? 0.0 : Double.POSITIVE_INFINITY;
            } else {
                // Other negative bases use the magnitude and reapply the sign: pow(-2, 3) has
                // signFactor -1 and returns about -8, while a non-integer exponent such as 0.5
                // gives NaN.
                return signFactor == 0 ? Double.NaN : signFactor * fastExp(fastLog(-base) * exponent);
            }
        } else return fastExp(fastLog(base) * exponent);
    }

    /**
     * In mode 2 the input is ignored and UNIT_GAIN_FACTOR is scaled instead; every mode multiplies
     * by ratio, fineGain and coarseGain.
     */
    public float scaleValue(float value) {
        return (mode == 2 ? UNIT_GAIN_FACTOR : value) * ratio * fineGain * coarseGain;
    }

    public String formatCents() {
        // cents is scaled by 100 and rounded half up, so 0.125 becomes 13 and shows "+13cts";
        // negatives carry their own minus, and zero shows "0cts" with no sign.
        int absCents = StrictMath.round(cents * 100);
        String prefix = absCents > 0 ? "+" : "";
        return prefix + absCents + "cts";
    }

    public int nextMode() {
        // Only computes the successor, without changing mode: 0 gives 1, 1 gives 2, and 2 or
        // anything larger wraps to 0.
        int next = mode + 1;
        return next > 2 ? 0 : next;
    }

    public String formatValue() {
        // Modes outside 0 to 2 match no case and return this empty string.
        String result = "";
        switch (mode) {
            case 0:
                int semis = semitones;
                // Positive counts get an explicit plus sign, so 7 shows "+7" and -3 shows "-3".
                String prefix = semis > 0 ? "+" : "";
                result = prefix + semis;
                break;
            case 1:
                // Ratios below 1 show as a negative inverse, so 0.5 becomes a minus sign followed
                // by FloatFormat's one-digit form of 2.0; ratios of 1 or more use the plain float
                // string, such as "1.5".
                if (ratio < 1.0f) {
                    float invRatio = 1.0f / ratio;
                    result = "-" + FloatFormat.format(invRatio, 1);
                } else {
                    result = String.valueOf(ratio);
                }
                break;
            case 2:
                float gain = UNIT_GAIN_FACTOR * ratio;
                result = FormatUtils.formatGain(gain);
                break;
        }
        return result;
    }

    /**
     * fineGain becomes BASE_RATIO raised to the cents value, through the table-driven pow.
     */
    public void setCents(float newCents) {
        cents = newCents;
        updateFineGain(newCents);
    }

    public void setFineOffset(float newOffset) {
        fineOffset = newOffset;
        updateCoarseGain(newOffset);
    }

    /**
     * Sets ratio from the semitone count; in mode 1 the ratio is snapped, so it may no longer
     * equal BASE_RATIO to that power, while semitones keeps the input.
     */
    public void setSemitones(int newSemitones) {
        semitones = newSemitones;
        updateRatioFromSemitones(newSemitones);
    }

    /**
     * Entering mode 1 snaps the current ratio, and every mode change rederives semitones from the
     * ratio; leaving mode 1 keeps the snapped ratio.
     */
    public void setMode(int newMode) {
        mode = newMode;
        updateRatio();
    }

    public final void updateFineGain(float mouseDist) {
        fineGain = (float) pow(BASE_RATIO, mouseDist);
    }

    public final void updateCoarseGain(float offset) {
        coarseGain = (float) pow(BASE_RATIO, offset);
    }

    public final void updateRatio() {
        float ratio;
        float value = this.ratio;
        // Ratios under 1 are inverted, snapped and inverted back: for 0.3 the inverse 3.333 gives
        // round(6.667) = 7, so 3.5 and a stored ratio near 0.2857, while 12.4 becomes 12.
        if (mode == 1) {
            if (value == 1.0f) {
                ratio = 1.0f;
            } else {
                ratio = value < 1.0f ? 1.0f / value : value;
                if (ratio < 10.0f) ratio = StrictMath.round(ratio / 0.5f) * 0.5f;
                else ratio = StrictMath.round(ratio);
                if (value < 1.0f) ratio = 1.0f / ratio;
            }
        } else ratio = value;
        this.ratio = ratio;
        // Recomputed in every mode as the rounded log of the ratio over LOG_RATIO_DIVISOR, so
        // semitones follows any snapping above.
        double tempVal = StrictMath.log(ratio) / LOG_RATIO_DIVISOR;
        semitones = StrictMath.round((float) tempVal);
    }

    public final void updateRatioFromSemitones(int semis) {
        // Snaps in mode 1 exactly as updateRatio does, but leaves semitones as it was.
        float r = (float) pow(BASE_RATIO, semis);
        if (mode == 1) {
            if (r == 1.0f) {
                r = 1.0f;
            } else {
                float original = r;
                if (original < 1.0f) r = 1.0f / r;
                // Snap to half steps below 10, whole steps above
                if (r < 10.0f) r = StrictMath.round(r / 0.5f) * 0.5f;
                else r = StrictMath.round(r);
                if (original < 1.0f) r = 1.0f / r;
            }
        }
        ratio = r;
    }
}
