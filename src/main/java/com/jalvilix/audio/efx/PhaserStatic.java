/*
 * Fixed-position variant of the phaser, with the same four allpass stages per channel, feedback,
 * dry/wet sum and soft clip. Its coefficient comes from one lfoIncrement instead of a host LFO
 * wave. The first control picks a point within the sweep range, the second sets the range and the
 * phase offset, the third sets the bottom frequency, and the fourth inverts the feedback. Every
 * change that affects the increment runs updateLfo. process reads the settings once per call and
 * keeps filter memory in sixteen fields across calls.
 */
package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;

public class PhaserStatic extends Effect {

    /**
     * updateLfo divides by this, so initialize must set it first.
     */
    public int sampleRate = 0;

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
     * Set to value/100 by the first control. It stays 0 until then, which places the filter at
     * depthFactor.
     */
    public float sweepExponent;

    public PhaserStatic() {
        displayName      = "Static Phaser";
        firstLabel       = "Sweep";
        firstShortLabel  = "Sweep";
        secondLabel      = "Depth";
        secondShortLabel = "Depth";
        thirdLabel       = "Color";
        thirdShortLabel  = "Color";
        fourthLabel      = "Phase";
        fourthShortLabel = "Phase";
    }

    private void updateLfo() {
        // For example, depthFactor 50, rateOctaves 7 and sweepExponent 0.5 give 50·2^3.5 ≈ 566 Hz,
        // which is about 0.0806 rad per sample at 44100 Hz.
        lfoIncrement = depthFactor * 6.2831855f / sampleRate * (float) StrictMath.pow((float) Math.pow(2.0, rateOctaves), sweepExponent);
    }

    @Override
    public void setThirdValue(int value) {
        if (value == depthValue)
            return;
        depthValue = value;
        // The ×100/100 cancels, so depthFactor runs from 50 at 0 to 150 at 100.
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
        return value > 50;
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
        sampleRate = output.getSampleRateIn();
        inverted = false;
        // Defaults: 50 Hz bottom, 7 octaves of range and a phase offset of 60. sweepExponent is
        // left as it is.
        rateOctaves = 7.0f;
        depthFactor = 50.0f;
        phaseOffset = 60;
        updateLfo();
    }

    @Override
    public void process(float[][] inputBuffers, float[][] outputBuffers, int sampleCount) {

        // Feedback percentage, where rateValue is the sweep control. For example, 60 − 50·0.06 =
        // 57 feeds stage 4 back at 0.57.
        float saved_ph = phaseOffset - rateValue * 0.06f;
        boolean saved_inverted = inverted;
        float saved_inc = lfoIncrement;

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

        float[] leftDest = inputBuffers[0];
        float[] rightDest = inputBuffers[1];

        int sampleIdx = 0;
        for (; sampleIdx < sampleCount; ++sampleIdx) {
            // saved_inc is fixed for the call, so coeff is the same for every sample. For example,
            // 0.0806 gives about 0.851.
            float coeff = (1.0f - saved_inc) / (saved_inc + 1.0f);

            float oldLeft = leftDest[sampleIdx];
            float oldRight = rightDest[sampleIdx];

            float inLeft = oldLeft + (saved_inverted ? -1 : 1) * saved_ph * leftOut4 / 100.0f;
            float inRight = oldRight + (saved_inverted ? -1 : 1) * saved_ph * rightOut4 / 100.0f;

            // First-order allpass chain, y = c·(x + y_prev) − x_prev per stage, with stage 1
            // taking the input plus feedback.
            leftOut1 = (inLeft + leftOut1) * coeff - leftIn1;
            rightOut1 = (rightOut1 + inRight) * coeff - rightIn1;
            leftOut2 = (leftOut2 + leftOut1) * coeff - leftIn2;
            rightOut2 = (rightOut2 + rightOut1) * coeff - rightIn2;
            leftOut3 = (leftOut3 + leftOut2) * coeff - leftIn3;
            rightOut3 = (rightOut3 + rightOut2) * coeff - rightIn3;
            leftOut4 = (leftOut4 + leftOut3) * coeff - leftIn4;
            rightOut4 = coeff * (rightOut4 + rightOut3) - rightIn4;

            // soft clip of dry + wet
            float mixLeft = leftOut4 + oldLeft;
            float mixRight = rightOut4 + oldRight;
            // The clamp at ±1.25 equals the cubic's value there (0.984375), so the output has no
            // jump.
            leftDest[sampleIdx] = mixLeft <= -1.25f ? -0.984375f
                    : mixLeft >= 1.25f ? 0.984375f : mixLeft * 1.1f - mixLeft * 0.2f * mixLeft * mixLeft;
            rightDest[sampleIdx] = mixRight <= -1.25f ? -0.984375f
                    : mixRight >= 1.25f ? 0.984375f : mixRight * 1.1f - mixRight * 0.2f * mixRight * mixRight;

            // Runs after all stage updates. Each assignment copies a value that is already final,
            // so the order among them does not matter.
            rightIn1 = inRight;
            leftIn2 = leftOut1;
            leftIn3 = leftOut2;
            leftIn4 = leftOut3;
            rightIn2 = rightOut1;
            rightIn3 = rightOut2;
            rightIn4 = rightOut3;
            leftIn1 = inLeft;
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
    public void resetCountdowns() {
        updateLfo();
    }

    @Override
    public void setFirstValue(int value) {
        if (value == rateValue)
            return;
        rateValue = value;
        // 0 keeps the filter at the bottom of the range and 100 moves it a full rateOctaves above.
        this.sweepExponent = (float) value / 100.0f;
        updateLfo();
    }

    @Override
    public void setSecondValue(int value) {
        if (value == colorValue)
            return;
        colorValue = value;
        // Color sets 1–7 octaves of range and a phase offset of 0–99. For example, 50 gives 4
        // octaves and 49.
        setRateOctaves(1.0f + (7.0f - 1.0f) * value / 100.0f);
        setPhaseOffset((int) (value * 99.9f / 100.0f));
    }
}
