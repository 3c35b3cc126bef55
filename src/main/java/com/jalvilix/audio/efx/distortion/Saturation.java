/*
 * Saturates audio buffers in place with a soft-knee curve on sample magnitude, followed by output
 * level and a cubic soft limiter. The three setters turn integer controls into driveAmount,
 * outputLevel and kneeThreshold, which process reads once per call. Magnitudes up to the knee pass
 * unchanged, those above it bend towards a ceiling, and the sign is restored afterwards.
 */
package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.MathTables;
import unnamed.Oscillator;

public class Saturation extends Effect {

    public static final double piNext = Math.nextUp(Math.PI);

    public static final double expScale       = Double.longBitsToDouble(0x4330000000000000L);

    public static final double underflowScale = Double.longBitsToDouble(0x3C90000000000000L);
    public static final double mantissaLimit  = Double.longBitsToDouble(0x0010000000000000L);

    public static final double ln2            = StrictMath.log(2.0);

    public static final double expMax         = Double.longBitsToDouble(0x40862E42FEFA39EFL);
    public static final double expMin         = Double.longBitsToDouble(0xC0874910D52D3051L);

    public static final double[] expPosTable  = MathTables.EXP_INT_POS;
    public static final double[] expNegTable  = MathTables.EXP_INT_NEG;
    public static final double[] expFracTable = MathTables.EXP_FRAC;

    public static final double tableStepScale  = expScale / ln2;
    public static final double maxLogScale    = expScale * 1023.0;

    public static final double logTableSize   = Math.ceil((StrictMath.log(0.7357588823428847 + ln2) - ln2 - StrictMath.log(ln2)) * tableStepScale);
    public static final double[] logTableA    = MathTables.LOG_MANTISSA;
    public static final double[] logTableB    = MathTables.INV_MANTISSA;
    public static final double[] logTableC    = MathTables.POW2_SCALE;

    public float driveAmount  = 0f;
    public float outputLevel  = 1f;
    /**
     * Magnitude up to which samples pass unchanged; set from the third control, e.g. 50 gives
     * 0.45.
     */
    public float kneeThreshold = 0.5f;

    /**
     * -128 marks a control as unset, so the first setter call with any other value recomputes its
     * derived field.
     */
    public int driveValue = -128;
    public int levelValue = -128;
    public int modeValue  = -128;

    public Saturation() {
        displayName      = "Saturation";
        firstLabel       = "Gain";
        firstShortLabel  = "Gain";
        secondLabel      = "Level";
        secondShortLabel = "Level";
        thirdLabel       = "Hardness";
        thirdShortLabel  = "Hardn";
    }

    @Override
    public void setThirdValue(int value) {
        if (value == modeValue) {
            return;
        }

        modeValue = value;
        // Linear in the control: 100 gives 0.9, and kneeInv in process then becomes 10.
        kneeThreshold = (modeValue * 0.9f / 100f) + 0f;
    }

    @Override
    public void resetFirst() {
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

        float in = 1 + driveAmount;

        boolean negative;
        float   knee    = kneeThreshold;
        // kneeInv scales the distance above the knee so that ratio reaches 1 at magnitude 1.
        float   kneeInv = 1.0f / (1.0f - knee);

        for (float[] aSrc : src) {
            for (int i = 0; i < len; i++) {
                x = aSrc[i] * in;
                // y starts at 0 and stays there for NaN, which matches none of the limiter
                // branches.
                float y = 0f;

                // work on the magnitude, restore the sign afterwards
                negative = false;

                if (x < 0) {
                    x = -x;
                    negative = true;
                }

                // Above 1 the output is pinned at (1 + knee)/2, the knee curve's value at exactly
                // 1: with knee 0.45, difSample 0.55 and ratio 1 give 0.45 + 0.55/2 = 0.725, so
                // there is no jump.
                if (x > 1) {
                    x = (1f + knee) * 0.5f;
                }
                else if (x > knee) {
                    // soft knee above the threshold
                    float difSample = x - knee;
                    float ratio = difSample * kneeInv;

                    // Dividing by 1 + ratio² flattens the rise as x nears 1, so between the knee
                    // and 1 the output climbs from knee to (1 + knee)/2.
                    x = knee + difSample / (1f + ratio * ratio);
                }

                if (negative) {
                    x = -x;
                }

                // Level goes before the limiter; with outputLevel 1 the knee output stays at or
                // below 1, so the cubic applies, e.g. 0.725 maps to about 0.721.
                x *= out;

                // soft limiter, NaN becomes silence
                if (x <= -1.25f) {
                    y = -0.984375f;
                }
                else if (x >= 1.25f) {
                    y = 0.984375f;
                }
                else if (x == x) {
                    // overshoot
                    y = 1.1f * x - 0.2f * x * x * x;
                }

                aSrc[i] = y;
            }
        }
    }

    @Override
    public void initialize(ResampledAudioSource context, Oscillator host) {
        // process keeps no state between samples, so storing host is all the setup needed.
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
        // 0.15 per step, e.g. 50 gives 7.5, an input gain of 8.5.
        driveAmount = driveValue * 15f / 100f;
    }

    @Override
    public void setSecondValue(int value) {
        if (value == levelValue) {
            return;
        }

        levelValue  = value;
        // Percent scale: 100 gives unity level.
        outputLevel = levelValue / 100f;
    }
}
