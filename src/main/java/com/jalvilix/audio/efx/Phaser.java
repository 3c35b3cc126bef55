/*
 * Stereo phaser built from four chained first-order allpass stages per channel. The last stage's
 * output is fed back into the input, and the wet result is added to the dry signal and
 * soft-clipped in place. initialize stores the host oscillator and sample rate and sets default
 * sweep settings. The first setter sets the host oscillator's frequency, from a free rate or a
 * tempo-synced stage rate. The others set rateOctaves, depthFactor, phaseOffset and the inverted
 * flag, and updateLfo folds these into lfoIncrement and rateScale. process reads the host buffer
 * as the LFO that moves the allpass coefficient, using the table-driven exp, log and pow helpers.
 */
package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.MathTables;
import unnamed.MathTables2;
import unnamed.FormatUtils;
import unnamed.SynthVoice2;

public class Phaser extends Effect {

    public static final double PI_UP = Math.nextUp(3.141592653589793);
    public static final double SCALE_UP = Double.longBitsToDouble(4841369599423283200L);
    public static final double UNDERFLOW_SCALE = Double.longBitsToDouble(4363988038922010624L);
    public static final double TWO_POW_52 = Double.longBitsToDouble(4503599627370496L);
    public static final double LN_2 = StrictMath.log(2.0);
    public static final double EXP_MAX = Double.longBitsToDouble(4649454530587146735L);
    public static final double EXP_MIN = Double.longBitsToDouble(-4573606559926636463L);
    /**
     * Lookup tables for fastExp and fastLog, with layouts fixed by the index arithmetic there.
     * EXP_TABLE_A and EXP_TABLE_B are indexed by the whole part, and EXP_FRAC_TABLE by 1024 plus a
     * signed count of 1/1024 steps. The LOG tables are indexed by a 12-bit mantissa bucket, or by
     * 1074 minus the exponent.
     */
    public static final double[] EXP_TABLE_A = MathTables.expPosTable;
    public static final double[] EXP_TABLE_B = MathTables.expNegTable;
    public static final double[] EXP_FRAC_TABLE = MathTables.expFineTable;
    public static final double LOG_SCALE_FACTOR = SCALE_UP / LN_2;
    public static final double SCALE_1023 = SCALE_UP * 1023.0;
    public static final double LOG_TABLE_SIZE = Math
            .ceil((StrictMath.log(0.7357588823428847 + LN_2) - LN_2 - StrictMath.log(LN_2)) * LOG_SCALE_FACTOR);
    public static final double[] LOG_TABLE_A = MathTables.logValues;
    public static final double[] LOG_TABLE_B = MathTables.logInvValues;
    public static final double[] LOG_TABLE_C = MathTables.pow2Table;

    /**
     * updateLfo divides by this, so it must be set by initialize before lfoIncrement means
     * anything.
     */
    public int sampleRate = 0;

    /**
     * Fields 1–8 hold the last output of stages 1–4, left then right, and fields 9–16 hold the
     * last input to those stages. process loads them into locals and writes them back so the
     * filters run on without a break across blocks.
     */
    public float filterState1;
    public float filterState2;
    public float filterState3;
    public float filterState4;
    public float filterState5;
    public float filterState6;
    public float filterState7;
    public float filterState8;
    public float filterState9;
    public float filterState10;
    public float filterState11;
    public float filterState12;
    public float filterState13;
    public float filterState14;
    public float filterState15;
    public float filterState16;

    /**
     * One tempo-synced rate per beat division, filled by onTempoChanged. Its length of 18 also
     * sets how many steps stageFromValue divides the 0–100 range into.
     */
    public final float[] stageRates = new float[18];

    /**
     * rateOctaves is the sweep width in octaves. depthFactor is the bottom sweep frequency, which
     * updateLfo turns into lfoIncrement in radians per sample.
     */
    public float rateOctaves;
    public float depthFactor;
    public float lfoIncrement;

    public int rateValue = -128;
    public int colorValue = -128;
    public int depthValue = -128;
    public int invertValue = -128;

    public boolean inverted;

    public int phaseOffset;

    /**
     * Holds 2^rateOctaves, the ratio between the top and bottom of the sweep.
     */
    public float rateScale;

    /**
     * process refreshes the coefficient whenever sampleIdx & mask is zero: at index 0, and then
     * every mask+1 samples if the mask is one less than a power of two.
     */
    public static final int LFO_UPDATE_MASK = SynthVoice2.MAX_INDEX;

    public Phaser() {
        displayName = "Phaser";
        firstLabel = "Rate";
        firstShortLabel = "Rate";
        secondLabel = "Depth";
        secondShortLabel = "Depth";
        thirdLabel = "Color";
        thirdShortLabel = "Color";
        fourthLabel = "Phase";
        fourthShortLabel = "Phase";
        hasRate = true;
        channelMode = 1;
        setUsesBuffer(true);
    }

    /**
     * Called after every change to depthFactor or rateOctaves, and by initialize and
     * resetCountdowns, so that both derived values stay in step. For example, depthFactor 50,
     * rateOctaves 7 and 44100 Hz give lfoIncrement ≈ 0.00712 and rateScale 128.
     */
    private void updateLfo() {
        lfoIncrement = depthFactor * 6.2831855f / sampleRate;
        rateScale = (float) fastPow(2.0, rateOctaves);
    }

    // table-based approximation of e^value
    public static double fastExp(double value) {
        if (value >= 0.0) {
            // Values above EXP_MAX overflow to positive infinity.
            if (value > EXP_MAX) {
                return Double.POSITIVE_INFINITY;
            }

            // Splits value·1024 into j whole units and k steps of 1/1024, leaving a small
            // residual. For example, 2.5 gives i = 2560, j = 2, k = 512 and a residual of 0. The
            // result is table A at j times the fine entry for k times a fourth-order Taylor series
            // of e^residual.
            int i = (int) (value * 1024.0);
            int j = i >> 10;
            int k = i - (j << 10);
            value = (value - j - k * 0.0009765625);
            return EXP_TABLE_A[j] * (EXP_FRAC_TABLE[1024 + k]
                    * (value * (((value * 0.041666666666666664 + 0.16666666666666666) * value + 0.5) * value + 1.0)
                            + 1.0));
        }
        if (value >= EXP_MIN) {
            // The double negation rounds toward zero, so j and k are both ≤ 0 and the fine table
            // is read in its low half. For example, -2.5 gives i = -2560, j = -2 and k = -512, and
            // EXP_TABLE_B is read at index 2.
            int i = -(int) -(value * 1024.0);
            int j = -((-i) >> 10);
            int k = i - (j << 10);
            value = (value - j - k * 0.0009765625);
            value = EXP_TABLE_B[-j] * (EXP_FRAC_TABLE[1024 + k]
                    * (value * (((value * 0.041666666666666664 + 0.16666666666666666) * value + 0.5) * value + 1.0)
                            + 1.0));
            if (j < -705) {
                value *= UNDERFLOW_SCALE;
            }
            return value;
        }
        if (value < EXP_MIN) {
            return 0.0;
        }
        // Only NaN reaches here, since every other double matches one of the three comparisons
        // above.
        return Double.NaN;
    }

    // table-based approximation of the natural logarithm
    public static double fastLog(double value) {
        double result = 0.0;
        if (value > 0.0) {
            if (value == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }
            // Inputs between 0.95 and 1.14 use ln x = 2(s + s³/3 + s⁵/5 + …) with s = (x−1)/(x+1),
            // up to the s¹¹ term. For example, x = 1 gives s = 0 and a result of 0.
            if (value > 0.95) {
                if (value < 1.14) {
                    value = (value - 1.0) / (value + 1.0);
                    double squared = value * value;
                    return value * (squared * ((((0.18181818181818182 * squared + 0.2222222222222222) * squared
                            + 0.2857142857142857) * squared + 0.4) * squared + 0.6666666666666666) + 2.0);
                }
            } else if (value < TWO_POW_52) {
                // Inputs no larger than 0.95 and below TWO_POW_52 are multiplied by SCALE_UP
                // before their bits are read, with 52·ln 2 taken off the result.
                value *= SCALE_UP;
                result -= 52.0 * LN_2;
            }
            // hi is the top 32 bits of the double. exponent is the unbiased binary exponent, and
            // mantissa is the top 12 fraction bits (0–4095), which select the table entries.
            int hi = (int) (Double.doubleToRawLongBits(value) >> 32);
            int exponent = (hi >> 20) - 1023;
            int mantissa = hi << 12 >>> 20;
            // r is the product with the LOG_TABLE_C and LOG_TABLE_B entries, minus 1. ln(1+r) is
            // approximated by r − r²/2 + r³/3 and added to exponent·ln 2 and the LOG_TABLE_A entry
            // for the bucket.
            double r = value * LOG_TABLE_C[1074 - exponent] * LOG_TABLE_B[mantissa] - 1.0;
            return result + exponent * LN_2 + (LOG_TABLE_A[mantissa] + r * (1.0 - (0.5 - 0.3333333333333333 * r) * r));
        }
        // Either signed zero gives negative infinity, while negative inputs and NaN fall through
        // to NaN.
        if (value == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.NaN;
    }

    // approximation of base^exponent, with the special cases of Math.pow
    public static double fastPow(double base, double exponent) {
        // For a base ≤ 0, sign records whether the exponent is an odd integer (-1), an even
        // integer (1) or not an integer (0).
        int sign = 1;

        // These two shortcuts run before any check on base, so exponent 1 returns even a NaN or
        // negative base unchanged.
        if (exponent == 0.0) {
            return 1.0;
        }
        if (exponent == 1.0) {
            return base;
        }
        if (base <= 0.0) {
            double absExp = exponent <= 0.0 ? -exponent : exponent;
            double twoScaled = SCALE_UP * 2.0;
            if (absExp >= twoScaled) {
                sign = 1;
            } else {
                absExp = exponent <= 0.0 ? -exponent : exponent;
                // Exponents that fit an int are tested for oddness through the int's low bit, and
                // larger ones through a long.
                if (absExp <= 2.147483647E9) {
                    int intExp = (int) exponent;
                    if (exponent == intExp) {
                        if ((intExp & 1) != 0) {
                            sign = -1;
                        } else {
                            sign = 1;
                        }
                    } else {
                        sign = 0;
                    }
                } else {
                    long longExp = (long) exponent;
                    if (exponent == longExp) {
                        if ((longExp & 1L) != 0) {
                            sign = -1;
                        } else {
                            sign = 1;
                        }
                    } else {
                        // A NaN exponent fails every comparison above and lands here, where x != x
                        // detects it.
                        if (exponent != exponent) {
                            return Double.NaN;
                        }
                        sign = 0;
                    }
                }
            }

            if (base != 0.0) {
                // Negative infinity follows the Math.pow sign rules: odd integer exponents keep
                // the minus sign, and negative exponents give a zero.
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
                if (sign != 0) {
                    // A finite negative base is raised through its absolute value and the sign is
                    // reapplied. For example, (-2)^3 gives sign -1 and -exp(3·ln 2) ≈ -8, while a
                    // non-integer exponent returns NaN.
                    return sign * fastExp(fastLog(-base) * exponent);
                }
                return Double.NaN;
            }

            // Base is ±0 here. Negative exponents give infinity, with 1/base keeping the zero's
            // sign for odd integers. Positive exponents give 0, or the signed zero itself for odd
            // integers.
            if (exponent < 0.0) {
                if (sign < 0) {
                    return 1.0 / base;
                }
                return Double.POSITIVE_INFINITY;
            }
            if (sign < 0) {
                return base;
            }
            return 0.0;
        }

        // Positive bases, and NaN (which fails base <= 0), go through exp(ln(base)·exponent). For
        // example, 2^0.5 = exp(0.5·ln 2) ≈ 1.414.
        return fastExp(fastLog(base) * exponent);
    }

    @Override
    public void setThirdValue(int value) {
        if (value == depthValue)
            return;
        depthValue = value;
        // The ×100/100 cancels, so depthFactor = value + 50: 0 gives a 50 Hz bottom and 100 gives
        // 150 Hz.
        setDepthFactor(value * 100.0f / 100.0f + 50.0f);
    }

    @Override
    public void setFourthValue(int value) {
        if (value == invertValue)
            return;
        invertValue = value;
        setInverted(isInverted(value));
    }

    @Override
    public void resetFirst() {
        rateValue = -128;
    }

    @Override
    public void resetSecond() {
        colorValue = -128;
    }

    @Override
    public void resetThird() {
        depthValue = -128;
    }

    @Override
    public void resetFourth() {
        invertValue = -128;
    }

    public boolean isInverted(int value) {
        // Values above 50 flip the sign of the feedback, and 50 or below keep it.
        return value > 50;
    }

    public float rateFromValue(int value) {
        // A curve output of 0 gives 0.01 Hz and 100 gives 50 Hz, linearly in between.
        return MathTables2.curve(value) * 49.99f / 100.0f + 0.01f;
    }

    public int stageFromValue(int value) {
        // Each index covers 100/18 ≈ 5.56 control units, 100 is clamped into the last one, and the
        // order is reversed. So 0 gives index 17, 100 gives 0, and 30 gives j = 5 and index 12.
        int i = stageRates.length;
        int j = (int) (value / (100.0f / i));
        if (j >= i) {
            j = i - 1;
        }
        return (i - 1) - j;
    }

    public void setDepthFactor(float factor) {
        depthFactor = factor;
        updateLfo();
    }

    public void setPhaseOffset(int offset) {
        phaseOffset = offset;
    }

    public void setInverted(boolean val) {
        inverted = val;
    }

    public void setRateOctaves(float octaves) {
        rateOctaves = octaves;
        updateLfo();
    }

    @Override
    public void onTempoChanged() {
        // tempo/60/4, taken as beats per minute, is one 4-beat bar per second; for example, 120
        // gives 0.5. Each stage rate divides that by its beat division.
        float rate = tempo * 0.016666668f / 4.0f;
        float[] beatDivisions = Effect.beatDivisionValues;
        float[] stageRates = this.stageRates;
        for (int i = 0, n = stageRates.length; i < n; i++) {
            stageRates[i] = rate / beatDivisions[i];
        }
        // The stored rateValue goes through resetAndSetFirst so the new stage rates can reach the
        // host. A plain setFirstValue with the same value would return early.
        resetAndSetFirst(rateValue);
    }

    @Override
    public String formatFirstValue(int value) {
        if (tempoSync) {
            // Uses the same index that setFirstValue uses to pick the synced rate.
            return Effect.beatDivisionNames[stageFromValue(value)];
        }
        return FormatUtils.formatRate(rateFromValue(value));
    }

    @Override
    public int getFirstIndex() {
        return rateValue;
    }

    @Override
    public int getSecondIndex() {
        return colorValue;
    }

    @Override
    public int getThirdIndex() {
        return depthValue;
    }

    @Override
    public String formatFourthValue(int value) {
        if (isInverted(value)) {
            return "Inverted";
        }
        return "Normal";
    }

    @Override
    public int getFourthIndex() {
        return invertValue;
    }

    @Override
    public void initialize(ResampledAudioSource output, Oscillator osc) {
        host = osc;
        // host and sampleRate must be stored before updateLfo, which divides by sampleRate. The
        // defaults give a 50 Hz bottom, a 7-octave sweep and a phase offset of 60.
        sampleRate = output.getSampleRateIn();
        inverted = false;
        rateOctaves = 7.0f;
        depthFactor = 50.0f;
        phaseOffset = 60;
        updateLfo();
    }

    @Override
    public void process(float[][] inputBuffers, float[][] outputBuffers, int sampleCount) {

        // Feedback as a percentage: phaseOffset 60 and rateValue 50 give 57, so stage 4 is fed
        // back at 0.57, negated when inverted. Settings are read once, so changes made during a
        // call apply from the next call.
        float saved_ph = phaseOffset - rateValue * 0.06f;
        boolean saved_inverted = inverted;
        float inc = 0.0f;

        // allpass stage outputs
        float leftOut1 = filterState1;
        float leftOut2 = filterState2;
        float leftOut3 = filterState3;
        float leftOut4 = filterState4;
        float rightOut1 = filterState5;
        float rightOut2 = filterState6;
        float rightOut3 = filterState7;
        float rightOut4 = filterState8;
        // previous allpass stage inputs
        float leftIn1 = filterState9;
        float leftIn2 = filterState10;
        float leftIn3 = filterState11;
        float leftIn4 = filterState12;
        float rightIn1 = filterState13;
        float rightIn2 = filterState14;
        float rightIn3 = filterState15;
        float rightIn4 = filterState16;

        // The host buffer is read at each sample index, so it must hold at least sampleCount
        // values. Results overwrite inputBuffers in place.
        float[] lfoWave = host.buffer;
        float[] leftDest = inputBuffers[0];
        float[] rightDest = inputBuffers[1];
        int mask = LFO_UPDATE_MASK;
        int sampleIdx = 0;
        for (; sampleIdx < sampleCount; ++sampleIdx) {
            // the LFO-driven increment is refreshed once per block of samples
            if ((sampleIdx & mask) == 0) {
                // A wave value of -1 gives exponent 0 and +1 gives exponent 1, so inc ranges from
                // lfoIncrement to lfoIncrement·rateScale. With the defaults, that is 50 Hz to 6400
                // Hz.
                inc = lfoIncrement * (float) fastPow(rateScale, lfoWave[sampleIdx] * 0.5f + 0.5f);
            }
            // First-order allpass coefficient. For example, inc ≈ 0.00712 gives coeff ≈ 0.986, and
            // inc above 1 makes it negative.
            float coeff = (1.0f - inc) / (inc + 1.0f);

            float oldLeft = leftDest[sampleIdx];
            float oldRight = rightDest[sampleIdx];

            float inLeft = (saved_inverted ? -1 : 1) * saved_ph * leftOut4 / 100.0f + oldLeft;
            float inRight = (saved_inverted ? -1 : 1) * saved_ph * rightOut4 / 100.0f + oldRight;

            // Each stage computes y = c·(x + y_prev) − x_prev. Stage 1 takes the input with
            // feedback, and stages 2–4 take the previous stage's new output.
            leftOut1 = (leftOut1 + inLeft) * coeff - leftIn1;
            rightOut1 = (rightOut1 + inRight) * coeff - rightIn1;
            leftOut2 = (leftOut2 + leftOut1) * coeff - leftIn2;
            rightOut2 = (rightOut2 + rightOut1) * coeff - rightIn2;
            leftOut3 = (leftOut3 + leftOut2) * coeff - leftIn3;
            rightOut3 = (rightOut3 + rightOut2) * coeff - rightIn3;
            leftOut4 = (leftOut4 + leftOut3) * coeff - leftIn4;
            rightOut4 = coeff * (rightOut4 + rightOut3) - rightIn4;

            // soft clip of dry + wet
            float mixLeft = oldLeft + leftOut4;
            float mixRight = oldRight + rightOut4;
            // x·1.1 − 0.2x³ equals 0.984375 at x = 1.25, so the clamp meets the curve there
            // without a jump.
            leftDest[sampleIdx] = mixLeft <= -1.25f ? -0.984375f
                    : mixLeft >= 1.25f ? 0.984375f : mixLeft * 1.1f - mixLeft * 0.2f * mixLeft * mixLeft;
            rightDest[sampleIdx] = mixRight <= -1.25f ? -0.984375f
                    : mixRight >= 1.25f ? 0.984375f : mixRight * 1.1f - mixRight * 0.2f * mixRight * mixRight;

            // Saves each stage's input as next sample's x_prev. This must follow the stage
            // updates, which still need the old values.
            leftIn1 = inLeft;
            leftIn2 = leftOut1;
            leftIn3 = leftOut2;
            leftIn4 = leftOut3;
            rightIn1 = inRight;
            rightIn2 = rightOut1;
            rightIn3 = rightOut2;
            rightIn4 = rightOut3;
        }

        filterState1 = leftOut1;
        filterState2 = leftOut2;
        filterState3 = leftOut3;
        filterState4 = leftOut4;
        filterState5 = rightOut1;
        filterState6 = rightOut2;
        filterState7 = rightOut3;
        filterState8 = rightOut4;
        filterState9 = leftIn1;
        filterState10 = leftIn2;
        filterState11 = leftIn3;
        filterState12 = leftIn4;
        filterState13 = rightIn1;
        filterState14 = rightIn2;
        filterState15 = rightIn3;
        filterState16 = rightIn4;
    }

    @Override
    public void refreshRate() {
        resetAndSetFirst(rateValue);
    }

    @Override
    public void resetCountdowns() {
        updateLfo();
    }

    @Override
    public void setFirstValue(int value) {
        if (value == rateValue)
            return;
        rateValue = value;
        float hz = tempoSync ? stageRates[stageFromValue(value)] : rateFromValue(value);
        host.setFrequency(hz);
    }

    @Override
    public void setSecondValue(int value) {
        if (value == colorValue)
            return;
        colorValue = value;
        setRateOctaves(1.0f + (7.0f - 1.0f) * value / 100.0f);
        setPhaseOffset((int) (value * 99.9f / 100.0f));
    }
}
