/*
 * Stereo utility that applies gain, per-channel polarity flips, a channel routing mode and a
 * mid/side width to the input buffers in place, soft-clipping each result. The four setters turn
 * 0–100 controls into gain, midScale and sideScale, the routing flags, and the invert flags.
 * process copies these once per call, builds two sources according to the mode, splits them into
 * mid and side, scales each and recombines them. gain, midScale and sideScale start at 0, so
 * output is silent until the first and second setters have run.
 */
package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;

public class StereoTool extends Effect {

    public float gain;

    public float midScale;
    public float sideScale;

    public boolean leftOnly;
    public boolean rightOnly;
    public boolean invertLeft;
    public boolean invertRight;
    public boolean swapped;

    public int gainValue = -128;
    public int widthValue = -128;
    public int modeValue = -128;
    public int invertValue = -128;

    public StereoTool() {
        displayName      = "Stereo Tool";
        firstLabel       = "Gain";
        firstShortLabel  = "Gain";
        secondLabel      = "Width";
        secondShortLabel = "Width";
        thirdLabel       = "CH:mode";
        thirdShortLabel  = "CH:m";
        fourthLabel      = "Phase";
        fourthShortLabel = "Phase";
    }

    @Override
    public void setThirdValue(int value) {
        if (value == modeValue)
            return;
        modeValue = value;
        // 0–24 means stereo, 25–49 left only, 50–74 right only, and 75 and up swapped. Every case
        // sets all three flags, so at most one stays true.
        switch (toModeIndex(value)) {
        case 1: // Left Only
            rightOnly = false;
            leftOnly = true;
            swapped = false;
            break;
        case 2: // Right Only
            leftOnly = false;
            rightOnly = true;
            swapped = false;
            break;
        case 3: // Swapped
            rightOnly = false;
            leftOnly = false;
            swapped = true;
            break;
        default:
            rightOnly = false;
            leftOnly = false;
            swapped = false;
            break;
        }
    }

    @Override
    public void setFourthValue(int value) {
        if (value == invertValue)
            return;
        invertValue = value;
        // Same quartering as the mode: left only, right only, or both for the top quarter.
        switch (toInvertIndex(value)) {
        case 1:
            invertLeft = true;
            invertRight = false;
            break;
        case 2:
            invertLeft = false;
            invertRight = true;
            break;
        case 3:
            invertLeft = true;
            invertRight = true;
            break;
        default:
            invertLeft = false;
            invertRight = false;
            break;
        }
    }

    @Override
    public void resetFirst() {
        gainValue = -128;
    }

    @Override
    public void resetSecond() {
        widthValue = -128;
    }

    @Override
    public void resetThird() {
        modeValue = -128;
    }

    @Override
    public void resetFourth() {
        invertValue = -128;
    }

    public int toModeIndex(int value) {
        // Quarters 0–100 into indices 0–3. 100 would give 4, so it is clamped to 3.
        int val = (int) (value / 25.0f);
        if (val >= 4) {
            val = 3;
        }
        return val;
    }

    public int toSignedPercent(int value) {
        // Centres the control: 0 gives -100, 50 gives 0 and 100 gives 100.
        return value * 2 - 100;
    }

    public int toInvertIndex(int value) {
        int val = (int) (value / 25.0f);
        if (val >= 4) {
            val = 3;
        }
        return val;
    }

    @Override
    public String formatFirstValue(int value) {
        value = toSignedPercent(value);
        // Display: 0 shows 50%, 50 shows 100%, 100 shows 300%.
        if (value > 0) {
            value = value * 2 + 100;
            return String.valueOf(value) + '%';
        }
        // For example, 25 gives -50 and shows 75%, matching the gain of 0.75 set by setFirstValue.
        value += 100;
        return String.valueOf(value / 2 + 50) + '%';
    }

    @Override
    public int getFirstIndex() {
        return gainValue;
    }

    @Override
    public String formatSecondValue(int value) {
        // Shows the doubled value that setSecondValue works with, so 50 reads as 100%.
        return String.valueOf(value * 2) + '%';
    }

    @Override
    public int getSecondIndex() {
        return widthValue;
    }

    @Override
    public String formatThirdValue(int value) {
        switch (toModeIndex(value)) {
        case 1:
            return "L:Only";
        case 2:
            return "R:Only";
        case 3:
            return "L+R:Swapped";
        default:
            break;
        }
        return "L+R:Stereo";
    }

    @Override
    public int getThirdIndex() {
        return modeValue;
    }

    @Override
    public String formatFourthValue(int value) {
        switch (toInvertIndex(value)) {
        case 1:
            return "L:Inverted";
        case 2:
            return "R:Inverted";
        case 3:
            return "L+R:Inverted";
        default:
            break;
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
    }

    @Override
    public void process(float[][] inputBuffers, float[][] outputBuffers, int sampleCount) {

        boolean saved_invertLeft = invertLeft;
        boolean saved_invertRight = invertRight;
        float saved_gain = gain;
        float saved_sideScale = sideScale;
        float saved_midScale = midScale;
        boolean saved_leftOnly = leftOnly;
        boolean saved_rightOnly = rightOnly;
        boolean saved_swapped = swapped;

        float[] leftDest = inputBuffers[0];
        float[] rightDest = inputBuffers[1];
        float msrc = 0F;
        int sampleIdx = 0;
        for (; sampleIdx < sampleCount; ++sampleIdx) {
            float mi, mi2;
            float msrc1;
            float msrc2;
            // Left-only and right-only feed the same sample to both sources, so side is zero and
            // width has no effect. Swapped sends the right input to the left output, with each
            // output's own inversion applied.
            if (saved_leftOnly) {
                msrc = leftDest[sampleIdx] * (saved_invertLeft ? -saved_gain : saved_gain);
                msrc2 = msrc;
                msrc1 = msrc;
            } else if (saved_rightOnly) {
                msrc = rightDest[sampleIdx] * (saved_invertRight ? -saved_gain : saved_gain);
                msrc2 = msrc;
                msrc1 = msrc;
            } else if (saved_swapped) {
                msrc2 = leftDest[sampleIdx] * (saved_invertRight ? -saved_gain : saved_gain);
                msrc1 = rightDest[sampleIdx] * (saved_invertLeft ? -saved_gain : saved_gain);
            } else {
                msrc2 = rightDest[sampleIdx] * (saved_invertRight ? -saved_gain : saved_gain);
                msrc1 = leftDest[sampleIdx] * (saved_invertLeft ? -saved_gain : saved_gain);
            }
            // With both scales at 1, mid+side gives back msrc1 and mid−side gives msrc2, so only
            // gain, inversion and the clip change the signal.
            float sideCh = 0.5f * (msrc1 - msrc2);
            sideCh = sideCh * saved_sideScale;

            float midCh = 0.5f * (msrc1 + msrc2);
            midCh = midCh * saved_midScale;

            // soft clip
            mi = midCh + sideCh;
            // Same soft clip as the phasers: for example, 0.5 becomes 0.525, and anything beyond
            // ±1.25 is held at ±0.984375.
            mi = mi <= -1.25f ? -0.984375f : mi >= 1.25f ? 0.984375f : mi * 1.1f - mi * 0.2f * mi * mi;

            mi2 = midCh - sideCh;
            mi2 = mi2 <= -1.25f ? -0.984375f : mi2 >= 1.25f ? 0.984375f : mi2 * 1.1f - mi2 * 0.2f * mi2 * mi2;

            leftDest[sampleIdx] = mi;
            rightDest[sampleIdx] = mi2;
        }
    }

    @Override
    public void resetCountdowns() {
    }

    @Override
    public void setFirstValue(int value) {
        if (value == gainValue)
            return;
        gainValue = value;
        // The positive half rises to 3.0 at 100, and the negative half falls to 0.5 at 0. For
        // example, 75 gives 2.0, 25 gives 0.75 and 50 gives unity.
        value = toSignedPercent(value);
        if (value > 0) {
            gain = 1.0f + 2.0f * value / 100.0f;
        } else {
            gain = 1.0f + 0.5f * value / 100.0f;
        }
    }

    @Override
    public void setSecondValue(int value) {
        if (value == widthValue)
            return;
        widthValue = value;

        // Doubled to 0–200, with 100 as normal width. Below 100, side shrinks toward mono at 0;
        // above 100, mid shrinks toward side only at 200. For example, 75 becomes 150, giving mid
        // 0.5 and side 1.
        value *= 2;
        if (value < 100) {
            midScale = 1;
            sideScale = value / 100.0f;
        } else if (value > 100) {
            midScale = (200 - value) / 100.0f;
            sideScale = 1;
        } else {
            midScale = 1;
            sideScale = 1;
        }
    }
}
