package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.MathTables;
import unnamed.Oscillator;

/**
 * Single-knob drive effect. The third control only switches between two shaping modes, A-01 and
 *
 */
public class Overdrive extends Effect {

    public static final double piNext = Math.nextUp(Math.PI);

    public static final double expScale       = Double.longBitsToDouble(0x4330000000000000L);
    public static final double logScale       = Double.longBitsToDouble(0x3E50000000000000L);

    public static final double underflowScale = Double.longBitsToDouble(0x3C90000000000000L);
    public static final double mantissaLimit  = Double.longBitsToDouble(0x0010000000000000L);

    public static final double ln2            = StrictMath.log(2.0);

    public static final double expMax         = Double.longBitsToDouble(0x40862E42FEFA39EFL);
    public static final double expMin         = Double.longBitsToDouble(0xC0874910D52D3051L);

    public static final double[] expPosTable  = MathTables.EXP_INT_POS;
    public static final double[] expNegTable  = MathTables.EXP_INT_NEG;
    public static final double[] expFracTable = MathTables.EXP_FRAC;

    public static final double logTableScale  = expScale / ln2;
    public static final double maxLogScale    = expScale * 1023.0;

    public static final double logTableSize   = Math.ceil((StrictMath.log(0.7357588823428847 + ln2) - ln2 - StrictMath.log(ln2)) * logTableScale);
    public static final double[] logTableU    = MathTables.LOG_MANTISSA;
    public static final double[] logTableV    = MathTables.INV_MANTISSA;
    public static final double[] logTableW    = MathTables.POW2_SCALE;

    public static final double[] logTableExpHi  = MathTables.SQRT_EXP_SEED;
    public static final double[] logTableFracHi = MathTables.SQRT_MANTISSA_SEED;
    public static final double[] logTableExpLo  = MathTables.SQRT_EXP_STEP;
    public static final double[] logTableFracLo = MathTables.SQRT_MANTISSA_STEP;

    public float driveAmount = 0f;
    public float outputLevel = 1f;
    public int modeFlag = 0;

    /**
     * -128 marks a control as unset. Each setter skips a value equal to the stored one, so the
     * first real value always recomputes the derived float.
     */
    public int driveValue = -128;
    public int levelValue = -128;
    public int modeValue  = -128;

    public Overdrive() {
        displayName      = "Overdrive";
        firstLabel       = "Gain";
        firstShortLabel  = "Gain";
        secondLabel      = "Level";
        secondShortLabel = "Level";
        thirdLabel       = "Amp Mod";
        thirdShortLabel  = "A.Mod";
    }

    /**
     * Table-driven e^val: integer part and 1/1024 steps from tables,
     * the remainder by a short polynomial.
     */
    public static double exp(double val) {
        if (val >= 0.0) {
            if (val > expMax) {
                return Double.POSITIVE_INFINITY;
            }

            // shift counts 1/1024 steps, r is the integer part and index the step within it
            // (0..1023). For example, val 2.5 gives shift 2560, r 2, index 512, leaving x = 0.
            int shift = (int) (val * 1024.0);
            int r     = shift >> 10;
            int index = shift - (r << 10);

            double x  = val - r - index * (1.0 / 1024.0);
            double z  = 1.0 + (1.0 + (0.5 + (1.0 / 6.0 + (1.0 / 24.0) * x) * x) * x) * x;

            return expPosTable[r] * (expFracTable[index + 1024] * z);
        }

        if (val >= expMin) {
            // The cast truncates towards zero, so for negative val both r and index are negative
            // and x lies in (-1/1024, 0]. For example, -2.5 gives r -2 and index -512, read at
            // expFracTable[512].
            int shift = -(int) (-val * 1024.0);
            int r     = -((-shift) >> 10);
            int index = shift - (r << 10);

            double x  = val - r - index * (1.0 / 1024.0);
            double z  = 1.0 + (1.0 + (0.5 + (1.0 / 6.0 + (1.0 / 24.0) * x) * x) * x) * x;

            double result = expNegTable[-r] * (expFracTable[index + 1024] * z);

            if (r >= -705) {
                return result;
            }

            return result * underflowScale;
        }

        // infinity/nan
        if (val < expMin) {
            // negative
            return 0.0;
        }

        // not a number
        return Double.NaN;
    }

    /**
     * Table seed refined by Newton steps towards sqrt(val / 4), then doubled.
     */
    public static double log(double val) {
        if (!(val > 0.0)) {
            // zero keeps its sign, negative and NaN give NaN
            if (val == 0.0) {
                return val;
            }
            return Double.NaN;
        }

        if (val == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        }

        // For normal input, factor 2 undoes the quarter taken below. A subnormal input is first
        // scaled by expScale, and logScale in the factor has to cancel the root of that scaling.
        double factor = 2.0;
        if (val < mantissaLimit) {
            // subnormal: scale up first, compensate in the factor
            val    *= expScale;
            factor  = 2.0 * logScale;
        }

        // These are the high 32 bits of the double: sign, 11 exponent bits and the top 20 mantissa
        // bits. val is positive here, so the sign bit is 0.
        int exponent = (int) (Double.doubleToRawLongBits(val) >> 32);

        // h indexes the exponent tables (biased exponent plus 51). s is the top 12 mantissa bits,
        // 0..4095.
        int h = (exponent >> 20) + 51;
        int s = (exponent << 12) >>> 20;

        double root    = logTableExpHi[h] * logTableFracHi[s];
        double step    = logTableExpLo[h] * logTableFracLo[s];
        double quarter = val * 0.25;

        // Three Newton steps r + (quarter - r*r) * step home in on the root of quarter. The result
        // is about the square root of val, so 4.0 gives about 2.0.
        double r1 = root + (quarter - root * root) * step;
        double r2 = r1 + (quarter - r1 * r1) * step;
        return factor * (r2 + (quarter - r2 * r2) * step);
    }

    /**
     * Only values above 50 select mode 1. 50 and below select A-01, matching
     * formatThirdValue.
     */
    public int modeOf(int index) {
        if (index > 50) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public void setThirdValue(int value) {
        if (value == modeValue) {
            return;
        }

        modeValue = value;
        modeFlag  = modeOf(modeValue);
    }

    @Override
    public void resetFirst() {
        // This puts back the unset marker so the next setFirstValue recomputes driveAmount even
        // for an unchanged value. driveAmount keeps its old value until then.
        driveValue = -128;
    }

    @Override
    public void resetSecond() {
        levelValue = -128;
    }

    @Override
    public void resetThird() {
        modeValue = -128;
    }

    @Override
    public int getFirstIndex() {
        return driveValue;
    }

    @Override
    public int getSecondIndex() {
        return levelValue;
    }

    @Override
    public String formatThirdValue(int value) {
        if (modeOf(value) == 0) {
            return "A-01";
        }
        else {
            return "A-02";
        }
    }

    @Override
    public int getThirdIndex() {
        return modeValue;
    }

    /**
     * Processes the samples of every track in place.
     */
    @Override
    public void process(float[][] src, float[][] dst, int len) {
        float x;
        float out = outputLevel;

        // Mode A-01 runs at 0.6 of the set level.
        if (modeFlag != 1) {
            out *= 0.6f;
        }

        // For example, driveValue 50 gives driveAmount 20 and an input gain of 21.
        float in = 1 + driveAmount;

        for (float[] track : src) {
            for (int i = 0; i < len; i++) {
                x = track[i] * in;

                boolean negative = false;

                // mode A-02 shapes the magnitude and restores the sign afterwards
                if (modeFlag == 1 && x < 0f) {
                    x = -x;
                    negative = true;
                }

                // log returns about sqrt(|x|), so yExp2 is 2 at x = 0 and falls towards 1 as |x|
                // grows. The absolute value is needed for mode A-01, where x keeps its sign.
                double yExp2 =
                        exp(
                                log(x < 0f ? -x : x) * -0.75f
                        ) + 1;

                float exp = (float)exp(x);
                float expY = (float)exp(-x * yExp2);
                float expNY = (float)exp(-x);

                // At x = 0 this gives (1 - 1) / (1 + 1) = 0, so silence stays silent.
                x = ((exp - expY) / (exp + expNY));

                if (modeFlag == 1 && negative) {
                    x = -x;
                }

                // After scaling, the limiter's cubic meets its clamp: 1.1*1.25 - 0.2*1.25^3 =
                // 0.984375, the value used beyond ±1.25.
                x *= out;

                // soft limiter, NaN becomes silence
                x = (x <= -1.25f) ? -0.984375f :
                    (x >=  1.25f) ?  0.984375f :
                    ((x != x) ? 0f :
                        (1.1f * x - 0.2f * x * x * x)
                    );

                track[i] = x;
            }
        }
    }

    @Override
    public void initialize(ResampledAudioSource context, Oscillator host) {
        this.host = host;
    }

    @Override
    public void resetCountdowns() {
    }

    @Override
    public void setFirstValue(int value) {
        if (value == driveValue) {
            return;
        }

        driveValue  = value;
        // Each step adds 40 % gain, so driveValue 100 gives driveAmount 40 and an input gain of
        // 41.
        driveAmount = driveValue * 40f / 100f;
    }

    @Override
    public void setSecondValue(int value) {
        if (value == levelValue) {
            return;
        }

        levelValue  = value;
        // Level is in percent: 100 gives unity, and 50 halves the signal before the limiter.
        outputLevel = levelValue / 100f;
    }
}
