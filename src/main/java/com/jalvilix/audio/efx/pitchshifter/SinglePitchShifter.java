/*
 * Mixes one pitch-shifted copy of a stereo block with the dry signal and writes the result back
 * into the input arrays. The engine renders into shiftBuffers, which initialize allocates at the
 * host's buffer size. Each left and right sample is combined from its dry and wet parts through a
 * sign-aware soft sum. The mix knob trades dry gain against wet gain, and process reads both once
 * per block.
 */
package com.jalvilix.audio.efx.pitchshifter;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.PitchShiftEngine;

public class SinglePitchShifter extends Effect {

    /**
     * Stored knob values start at -128 and the reset methods restore that value, so the next
     * setter call with a 0–100 value is not dropped as a repeat.
     */
    public int pitchValue = -128;
    public int mixValue = -128;

    public PitchShiftEngine shifter = new PitchShiftEngine();

    public float dryGain;
    public float wetGain;

    public int bufferLength;
    public float[][] shiftBuffers;

    public SinglePitchShifter() {
        displayName = "Single Pitch Shifter";

        firstLabel = "Pitch";
        firstShortLabel = "Pitch";

        secondLabel = "Mix";
        secondShortLabel = "Mix";
    }

    @Override
    public void process(float[][] in, float[][] out, int numFrames) {
        float dryGain = this.dryGain;
        float wetGain = this.wetGain;

        final float[][] shiftOutputs = shiftBuffers;
        shifter.process(in, shiftOutputs, numFrames);

        // Only channels 0 and 1 are read and written, so in and shiftBuffers need at least two
        // channels, and numFrames must not exceed bufferLength.
        final float[] inL = in[0]; // left channel
        final float[] inR = in[1]; // right channel

        final float[] shiftOutputL = shiftOutputs[0];
        final float[] shiftOutputR = shiftOutputs[1];

        final int endFrame = numFrames;
        for (int i = 0; i < endFrame; i++) {
            float l = dryGain * inL[i];
            float r = wetGain * shiftOutputL[i];

            float outSamp;
            // Same-sign samples combine as their sum minus their product, so dry 1.0 plus wet 0.8
            // gives 1.8 − 0.8 = 1.0 rather than 1.8. Samples of opposite sign add plainly.
            if (l > 0.0f && r > 0.0f) {
                outSamp = (l + r) - (l * r);
            } else if (l < 0.0f && r < 0.0f) {
                outSamp = (l + r) + (l * r);
            } else {
                outSamp = l + r;
            }
            inL[i] = outSamp;

            l = dryGain * inR[i];
            r = wetGain * shiftOutputR[i];

            if (l > 0.0f && r > 0.0f) {
                outSamp = (l + r) - (l * r);
            } else if (l < 0.0f && r < 0.0f) {
                outSamp = (l + r) + (l * r);
            } else {
                outSamp = l + r;
            }
            inR[i] = outSamp;
        }
    }

    @Override
    public void resetFirst() {
        pitchValue = -128;
        shifter.resetPitch();
    }

    @Override
    public void resetSecond() {
        mixValue = -128;
    }

    @Override
    public void initialize(ResampledAudioSource config, Oscillator params) {
        host = params;

        shifter.initWithBuffers(config.getSampleRateIn(), getBufferProvider(0), getBufferProvider(1), getBufferProvider(2),
                getBufferProvider(3), getBufferProvider(4), getBufferProvider(5), getBufferProvider(6),
                getBufferProvider(7), getBufferProvider(8), getBufferProvider(9));

        bufferLength = config.getBufferFrames();
        shiftBuffers = new float[config.getChannelCount()][bufferLength];

        // The effect starts at dry 1.0 and wet 0.8 until the mix knob is first set.
        wetGain = 0.8f;
        dryGain = 1.0f;
    }

    @Override
    public void resetCountdowns() {
        shifter.clear();
    }

    @Override
    public int getFirstIndex() {
        return pitchValue;
    }

    @Override
    public int getSecondIndex() {
        return mixValue;
    }

    @Override
    public String formatFirstValue(int index) {
        return shifter.formatPitch(index);
    }

    @Override
    public void setFirstValue(int value) {
        if (value == pitchValue) {
            return;
        }
        pitchValue = value;
        shifter.setPitch(value);
    }

    @Override
    public void setSecondValue(int value) {
        if (value == mixValue) {
            return;
        }
        mixValue = value;
        // Above 50, wet is full and dry drops as (100 − value) / 50, so 75 gives 0.5. Below 50,
        // dry is full and wet is value / 50, so 20 gives 0.4. At 50, both are 1.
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
}
