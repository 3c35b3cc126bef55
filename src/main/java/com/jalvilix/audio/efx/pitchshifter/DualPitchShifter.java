/*
 * Runs each input block through two pitch-shift engines into separate scratch buffers, then blends
 * the results back into the input arrays in place. For each sample, the first shifted signal is
 * merged with the second (scaled by mixLevel) using a sign-aware soft sum. The dry input (scaled
 * by dryGain) is then merged with that effect (scaled by wetGain) the same way. The knob setters
 * only change engine pitch or the three gains, and process reads these once per block. initialize
 * must run before process, because it allocates the scratch buffers.
 */
package com.jalvilix.audio.efx.pitchshifter;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.PitchShiftEngine;

public class DualPitchShifter extends Effect {

    /**
     * Knob values start at -128 and the reset methods put them back there, so the next setter call
     * with a 0–100 value is not skipped as a repeat.
     */
    public int pitch1Value = -128;
    public int mixValue = -128;
    public int pitch2Value = -128;
    public int level2Value = -128;

    public PitchShiftEngine shifter1 = new PitchShiftEngine();
    public PitchShiftEngine shifter2 = new PitchShiftEngine();

    public float dryGain;
    public float wetGain;
    public float mixLevel;

    public int bufferLength;
    /**
     * These are sized [channels][bufferLength] in initialize, while process indexes them by
     * in.length and numFrames, so a block must not be longer than bufferLength.
     */
    public float[][] shiftBuffer1;
    public float[][] shiftBuffer2;

    public DualPitchShifter() {
        displayName = "Dual Pitch Shifter";

        firstLabel = "Pitch1";
        firstShortLabel = "Pitch1";

        secondLabel = "Mix";
        secondShortLabel = "Mix";

        thirdLabel = "Pitch2";
        thirdShortLabel = "Pitch2";

        fourthLabel = "P2:level";
        fourthShortLabel = "P2:lv";
    }

    @Override
    public void process(float[][] in, float[][] out, int numFrames) {
        final float dryGain = this.dryGain;
        final float wetGain = this.wetGain;
        final float mixLevel = this.mixLevel;

        final float[][] shiftOutput1 = shiftBuffer1;
        shifter1.process(in, shiftOutput1, numFrames);

        final float[][] shiftOutput2 = shiftBuffer2;
        shifter2.process(in, shiftOutput2, numFrames);

        final int numChannels = in.length;
        final int endFrame = numFrames;
        for (int f = 0; f < endFrame; f++) {
            for (int c = 0; c < numChannels; c++) {
                float l = shiftOutput1[c][f];
                float r = mixLevel * shiftOutput2[c][f];

                float effectSamp;
                // Same-sign samples add minus their product, so the result bends toward ±1 instead
                // of adding linearly: 0.6 and 0.5 give 1.1 − 0.3 = 0.8, and −0.6 and −0.5 give
                // −0.8. Samples of opposite sign simply add.
                if (l > 0.0f && r > 0.0f) {
                    effectSamp = (l + r) - (l * r);
                } else if (l < 0.0f && r < 0.0f) {
                    effectSamp = (l + r) + (l * r);
                } else {
                    effectSamp = l + r;
                }

                l = dryGain * in[c][f];
                r = wetGain * effectSamp;

                float outSamp;
                if (l > 0.0f && r > 0.0f) {
                    outSamp = (l + r) - (l * r);
                } else if (l < 0.0f && r < 0.0f) {
                    outSamp = (l + r) + (l * r);
                } else {
                    outSamp = l + r;
                }

                in[c][f] = outSamp;
            }
        }
    }

    @Override
    public void resetFirst() {
        pitch1Value = -128;
        shifter1.resetPitch();
    }

    @Override
    public void resetSecond() {
        mixValue = -128;
    }

    @Override
    public void resetThird() {
        pitch2Value = -128;
        shifter2.resetPitch();
    }

    @Override
    public void resetFourth() {
        level2Value = -128;
    }

    @Override
    public void initialize(ResampledAudioSource config, Oscillator params) {
        host = params;

        // Only the first engine gets buffer providers 0–9; the second is started from the sample
        // rate alone.
        shifter1.initWithBuffers(config.getSampleRateIn(), getBufferProvider(0), getBufferProvider(1), getBufferProvider(2),
                getBufferProvider(3), getBufferProvider(4), getBufferProvider(5), getBufferProvider(6),
                getBufferProvider(7), getBufferProvider(8), getBufferProvider(9));
        shifter2.init(config.getSampleRateIn());

        bufferLength = config.getBufferFrames();
        shiftBuffer1 = new float[config.getChannelCount()][bufferLength];
        shiftBuffer2 = new float[config.getChannelCount()][bufferLength];

        wetGain = 0.8f;
        dryGain = 1.0f;
        mixLevel = 0.8f;
    }

    @Override
    public void resetCountdowns() {
        shifter1.clear();
        shifter2.clear();
    }

    @Override
    public int getFirstIndex() {
        return pitch1Value;
    }

    @Override
    public int getSecondIndex() {
        return mixValue;
    }

    @Override
    public int getThirdIndex() {
        return pitch2Value;
    }

    @Override
    public int getFourthIndex() {
        return level2Value;
    }

    @Override
    public String formatFirstValue(int index) {
        return shifter1.formatPitch(index);
    }

    @Override
    public String formatThirdValue(int index) {
        return shifter2.formatPitch(index);
    }

    @Override
    public void setFirstValue(int value) {
        if (value == pitch1Value) {
            return;
        }
        pitch1Value = value;
        shifter1.setPitch(value);
    }

    @Override
    public void setSecondValue(int value) {
        if (value == mixValue) {
            return;
        }
        mixValue = value;
        // Above 50, wet stays at full gain and dry falls as (100 − value) / 50, so 75 gives dry
        // 0.5 and 100 gives 0. Below 50, dry stays full and wet is value / 50, so 25 gives wet
        // 0.5. Exactly 50 keeps both at 1.
        if (value > 50) {
            wetGain = 1.0f;
            dryGain = (50.0f - ((float)value - 50)) / 50.0f;
        } else if (value < 50) {
            dryGain = 1.0f;
            wetGain = (float)value / 50.0f;
        } else {
            wetGain = 1.0f;
            dryGain = 1.0f;
        }
    }

    @Override
    public void setThirdValue(int value) {
        if (value == pitch2Value) {
            return;
        }
        pitch2Value = value;
        shifter2.setPitch(value);
    }

    @Override
    public void setFourthValue(int value) {
        if (value == level2Value) {
            return;
        }
        level2Value = value;
        // A level of 80 gives 0.8, the factor applied to the second engine's output before
        // merging; process picks it up at the next block.
        mixLevel = ((float)value) / 100.0f;
    }
}
