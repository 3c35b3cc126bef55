/*
 * Chops a stereo signal into enveloped grains separated by gaps, after first running it in place
 * through a Flanger driven by the pitch knob. Time is counted in milliseconds: stepSize advances
 * either the grain or the gap position per sample. A grain ramps up and down over fadeRatio of its
 * length, and gaps are scaled by gapGain. The on/off state and both positions are copied into
 * locals for the block and written back at the end, so grains carry on across blocks. Every output
 * sample then passes through a cubic soft clip.
 */
package com.jalvilix.audio.efx.pitchshifter;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.Flanger;
import unnamed.FormatUtils;
import unnamed.Oscillator;

public class Granulator extends Effect {

    public int sampleRate = 0;

    public float grainLength = 10;
    public float grainSpace = 20;
    public float fadeRatio = 0.25f;
    public float gapGain = 0.0f;
    public float grainGain = 1.0f;

    public boolean grainOn;
    /**
     * These are milliseconds since the current grain or gap began; only one advances at a time,
     * chosen by grainOn.
     */
    public float grainPos;
    public float gapPos;
    public float stepSize;
    public int grainParam = -128;
    public int spaceParam = -128;
    public int fadeParam = -128;
    public int pitchParam = -128;

    public Flanger grainShifter = new Flanger();

    public Granulator() {
        displayName = "Granulator";

        firstLabel = "Grain";
        firstShortLabel = "Grain";

        secondLabel = "Space";
        secondShortLabel = "Space";

        thirdLabel = "Fade";
        thirdShortLabel = "Fade";

        fourthLabel = "Pitch";
        fourthShortLabel = "Pitch";
    }

    @Override
    public void process(float[][] in, float[][] out, int bufferSize) {
        float length = this.grainLength;
        float space = this.grainSpace;
        // Length, space and fade are read once per block, so knob changes apply from the next
        // block. With the defaults of 10 ms and 0.25, the fade is 2.5 ms.
        float fade = length * this.fadeRatio;

        boolean on = this.grainOn;
        float gain = this.grainGain;
        float inv = this.gapGain;
        float phase = this.grainPos;
        float gapPos = this.gapPos;
        float stepSize = this.stepSize;

        // The flanger writes back into in, so the gating below acts on the shifted signal. Reading
        // in[0] and in[1] means at least two channels are needed.
        grainShifter.process(in, in, bufferSize);

        final float[] inL = in[0];
        final float[] inR = in[1];
        final float maxAmp = 1.25f;
        final float maxAmpInv = -maxAmp;
        // value of the soft-clip curve at maxAmp
        final float maxOut = 0.984375f;
        final float maxOutInv = -maxOut;

        float l;
        float r;
        float attFac;

        for (int i = 0; i < bufferSize; i++) {
            l = inL[i];
            r = inR[i];

            if (!on) {
                l *= inv;
                r *= inv;
                gapPos += stepSize;
                // When the gap passes grainSpace, a new grain starts at phase 0; gapPos is zeroed
                // when a grain ends, not here.
                if (gapPos > space) {
                    on = true;
                    phase = 0.0f;
                }
            } else {
                attFac = gain;
                // This is a linear fade-in then fade-out: with length 10 and fade 2.5, phase 1
                // gives gain × 0.4, phase 5 full gain, and phase 9 gain × 0.4.
                if (phase < fade) {
                    attFac = phase / fade;
                    attFac *= gain;
                } else if (phase > (length - fade)) {
                    attFac = (length - phase) / fade;
                    attFac *= gain;
                }
                l *= attFac;
                r *= attFac;

                phase += stepSize;
                if (phase > length) {
                    on = false;
                    gapPos = 0.0f;
                }
            }

            // Inside ±1.25, the cubic 1.1x − 0.2x³ lifts small signals by about 1.1 and flattens
            // toward the limit, so 0.5 becomes 0.525. Outside that range the output is held at
            // ±maxOut, so curve and clamp meet without a jump.
            if (l <= maxAmpInv) {
                l = maxOutInv;
            } else if (l >= maxAmp) {
                l = maxOut;
            } else {
                l = (1.1f * l) - (0.2f * l * l * l);
            }
            if (r <= maxAmpInv) {
                r = maxOutInv;
            } else if (r >= maxAmp) {
                r = maxOut;
            } else {
                r = (1.1f * r) - (0.2f * r * r * r);
            }

            inL[i] = l;
            inR[i] = r;
        }

        grainOn = on;
        grainPos = phase;
        this.gapPos = gapPos;
    }

    @Override
    public void resetFirst() {
        grainParam = -128;
    }

    @Override
    public void resetSecond() {
        spaceParam = -128;
    }

    @Override
    public void resetThird() {
        fadeParam = -128;
    }

    @Override
    public void resetFourth() {
        pitchParam = -128;
        grainShifter.resetParam();
    }

    @Override
    public void initialize(ResampledAudioSource config, Oscillator params) {
        host = params;

        grainShifter.start(config, getBufferProvider(0));

        sampleRate = config.getSampleRateIn();
        grainLength = 10;
        grainSpace = 20;
        fadeRatio = 0.25f;
        gapGain = 0.0f;
        grainGain = 1.0f;
        grainOn = true;
        grainPos = 0.0f;
        gapPos = 0.0f;
        // This gives milliseconds per sample: at 48000 Hz it is about 0.0208, so a 10 ms grain
        // spans 480 samples.
        stepSize = (1000.0f / (float)sampleRate);
    }

    @Override
    public void resetCountdowns() {
        // gapPos is left alone because it is zeroed whenever a grain ends; with grainOn true and
        // phase 0, a fresh grain begins.
        grainShifter.reset();
        grainPos = 0.0f;
        grainOn = true;
    }

    @Override
    public int getFirstIndex() {
        return grainParam;
    }

    @Override
    public int getSecondIndex() {
        return spaceParam;
    }

    @Override
    public int getThirdIndex() {
        return fadeParam;
    }

    @Override
    public int getFourthIndex() {
        return pitchParam;
    }

    @Override
    public String formatFirstValue(int index) {
        return FormatUtils.formatMs(toGrainLength(index));
    }

    @Override
    public String formatSecondValue(int index) {
        return FormatUtils.formatMs(toSpaceLength(index));
    }

    @Override
    public String formatThirdValue(int index) {
        // The ratio is rounded to a whole percent by adding 0.5 before truncating, so value 50
        // gives 0.3, shown as 30%.
        return (String.valueOf((int)(100.0f * toFadeRatio(index) + 0.5f)) + "%");
    }

    @Override
    public String formatFourthValue(int index) {
        return grainShifter.getParamLabel(index);
    }

    @Override
    public void setFirstValue(int value) {
        if (value == grainParam) {
            return;
        }
        grainParam = value;
        grainLength = toGrainLength(value);
    }

    @Override
    public void setSecondValue(int value) {
        if (value == spaceParam) {
            return;
        }
        spaceParam = value;
        grainSpace = toSpaceLength(value);
    }

    @Override
    public void setThirdValue(int value) {
        if (value == fadeParam) {
            return;
        }
        fadeParam = value;
        fadeRatio = toFadeRatio(value);
    }

    @Override
    public void setFourthValue(int value) {
        if (value == pitchParam) {
            return;
        }
        pitchParam = value;
        grainShifter.setParam(value);
    }

    public float toFadeRatio(int value) {
        // The knob range 0–100 maps linearly: fade ratio 0.1–0.5, grain length 4–50 ms, and gap
        // length 2–50 ms. A ratio of 0.5 makes the fade-in and fade-out meet at the grain's
        // middle.
        return (0.1f + (0.4f * (float)value / 100.0f));
    }

    public float toGrainLength(int value) {
        return (4.0f + (46.0f * (float)value / 100.0f));
    }

    public float toSpaceLength(int value) {
        return (2.0f + (48.0f * (float)value / 100.0f));
    }
}
