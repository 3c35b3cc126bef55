/*
 * Wraps a SpectralFilter as a four-knob stereo effect. The first two knobs go straight to the
 * filter's frequency index and gain percent. The third and fourth knobs reach the Oscillator
 * passed to initialize: the third as a frequency from a rate curve, or from the stepSizes table
 * under tempo sync, and the fourth as a gain. process sets the filter's modDepth from the smoothed
 * input while bypassed, or from modulationAmount under resOverride, and then filters in place.
 * initialize must run first, because it creates the smoother and sets the host.
 */
package com.jalvilix.audio.efx.resonantfilter;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.FormatUtils;
import unnamed.InputSmoother;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.SpectralFilter;
import unnamed.SynthVoice2;

public class StereoFilterA extends Effect {

    public static final int numParams = SynthVoice2.MAX_INDEX;

    public boolean resOverride = false;
    public float modulationAmount = 0.0f;

    /**
     * The table holds one step size per beat division and is refilled by onTempoChanged; its
     * length of 18 also sets how toStepIndex divides the knob range.
     */
    public final float stepSizes[] = new float[18];

    public SpectralFilter filter;
    /**
     * These hold the last value each setter took: lfoRateParam for the first knob, cutoffParam for
     * the third, lfoDepthParam for the second, and resParam for the fourth.
     */
    public int lfoRateParam;
    public int cutoffParam = -128;
    public int lfoDepthParam;
    public int resParam;

    public InputSmoother lfo;

    public StereoFilterA() {
        this(-1.0f, -1.0f);
    }

    public StereoFilterA(float minFreq, float maxFreq) {
        this(minFreq, maxFreq, 0.5f, 10.0f);
    }

    public StereoFilterA(float minFreq, float maxFreq, float minRes, float maxRes) {
        displayName = "Filter";

        firstLabel = "Cutoff";
        firstShortLabel = "C.off";

        secondLabel = "Res";
        secondShortLabel = "Res";

        thirdLabel = "LFO:rate";
        thirdShortLabel = "LFO:r";

        fourthLabel = "LFO:depth";
        fourthShortLabel = "LFO:d";

        // -1 for both bounds selects the filter's own defaults
        if (minFreq != -1 && maxFreq != -1) {
            filter = new SpectralFilter(minFreq, maxFreq);
        } else {
            filter = new SpectralFilter();
        }

        initialized = true;
        hasRate = true;
        autoGain = true;

        // Seeding from the filter means that a first setter call matching the filter's current
        // setting is skipped.
        lfoRateParam = filter.getFreqIndex();
        lfoDepthParam = filter.getGainPercent();

        channelMode = 2;
    }

    @Override
    public void resetFirst() {
        lfoRateParam = -128;
    }

    @Override
    public void resetSecond() {
        lfoDepthParam = -128;
    }

    @Override
    public void resetThird() {
        cutoffParam = -128;
    }

    @Override
    public void resetFourth() {
        resParam = -128;
    }

    @Override
    public int getFirstIndex() {
        return filter.getFreqIndex();
    }

    @Override
    public int getSecondIndex() {
        return filter.getGainPercent();
    }

    @Override
    public int getThirdIndex() {
        return cutoffParam;
    }

    @Override
    public int getFourthIndex() {
        return resParam;
    }

    @Override
    public String formatFirstValue(int index) {
        return filter.formatFrequency(index);
    }

    @Override
    public String formatSecondValue(int index) {
        return filter.formatValue(index);
    }

    @Override
    public String formatThirdValue(int index) {
        return (tempoSync ? beatDivisionNames[toStepIndex(index)] : FormatUtils.formatHz(toFrequency(index)));
    }

    @Override
    public void setFirstValue(int value) {
        if (value == lfoRateParam) {
            return;
        }
        lfoRateParam = value;
        filter.setFrequencyIndex(value);
    }

    @Override
    public void setSecondValue(int value) {
        if (value == lfoDepthParam) {
            return;
        }
        lfoDepthParam = value;
        filter.setGainPercent(value);
    }

    @Override
    public void setThirdValue(int value) {
        if (value == cutoffParam) {
            return;
        }
        cutoffParam = value;
        float targetValue;
        if (tempoSync) {
            targetValue = stepSizes[toStepIndex(value)];
        } else {
            targetValue = toFrequency(value);
        }
        // host is the Oscillator given to initialize, so this call needs it to be non-null.
        host.setFrequency(targetValue);
    }

    @Override
    public void setFourthValue(int value) {
        if (value == resParam) {
            return;
        }
        resParam = value;
        // The knob range 0–100 maps to a gain of 0.1–1.0, so 50 gives 0.1 + 0.45 = 0.55.
        float targetValue = (float)value * 0.9f / 100.0f;
        host.setGain(0.1f + targetValue);
    }

    // used by setThirdValue and formatThirdValue
    public float toFrequency(int index) {
        return MathTables2.rateCurve(MathTables2.rateCurve(index)) * 261.62f / 100.0f + 0.01f;
    }

    // used by formatThirdValue and setThirdValue
    public int toStepIndex(int index) {
        int steps = stepSizes.length;
        // With 18 steps, each covers about 5.56 knob units. Index 100 would give 18, so it is
        // clamped to 17, and the result is reversed: 0 picks entry 17, 50 picks 8, and 100 picks
        // 0. Only the top is clamped, so index must not be negative.
        int x = (int)((float)index / (100.0f / steps));
        if (x >= steps) {
            x = steps - 1;
        }
        return (steps - 1) - x;
    }

    public void setResOverride(boolean b) {
        resOverride = b;
        filter.setGainModulated(b);
    }

    public void setFilterType(int filterType) {
        filter.setMode(filterType);
    }

    @Override
    public void onTempoChanged() {
        // This divides tempo by 60 and then by 4, so at tempo 120, f is 0.5 and each entry is 0.5
        // divided by its beat division value. cutoffParam goes to resetAndSetThird rather than
        // setThirdValue, which would ignore it as a repeat.
        float f = tempo * 0.016666668f / 4.0f;
        for (int i = 0, c = stepSizes.length; i < c; i++) {
            stepSizes[i] = (f / beatDivisionValues[i]);
        }
        resetAndSetThird(cutoffParam);
    }

    @Override
    public void process(float[][] in, float[][] buf, int numFrames) {
        // While bypassed, the smoothed level of buf (or of in when buf is null) drives modDepth
        // each block. resOverride applies modulationAmount only when not bypassed, and otherwise
        // modDepth keeps its last value.
        if (bypassed) {
            float d = (buf != null ? lfo.smooth(buf, numFrames) : lfo.smooth(in, numFrames));
            filter.modDepth = d;
        } else if (resOverride) {
            filter.modDepth = modulationAmount;
        }
        filter.process(in, numFrames, numParams);
    }

    @Override
    public void initialize(ResampledAudioSource config, Oscillator params) {
        host = params;
        // With an oscillator, the host starts at gain 0.3 and becomes the filter's only voice. A
        // new smoother is made on every call.
        if (params != null) {
            params.setGain(0.3f);
            filter.setup(config, new SynthVoice2[] { params });
        } else {
            filter.setup(config, null);
        }
        lfo = new InputSmoother();
        lfo.init(config);
    }

    @Override
    public void refreshRate() {
        resetAndSetThird(cutoffParam);
    }

    @Override
    public void resetCountdowns() {
        filter.reset();
    }

    @Override
    public void setBypass(boolean bypass) {
        super.setBypass(bypass);
        // Bypass also turns on frequency modulation in the filter, alongside the smoothed-input
        // path that process takes while bypassed.
        filter.setFreqModulated(bypass);
    }

    @Override
    public void setUsesBuffer(boolean b) {
        super.setUsesBuffer(b);
        linked = b;
        if (b) {
            filter.setBandMode(0, 1);
        } else {
            filter.resetBandMode(0);
        }
    }

    // The names a sample player uses for this filter.

    /** True while the LFO drives the cutoff (see setUsesBuffer). */
    public boolean linked;

    public void setLinked(boolean linked) {
        setUsesBuffer(linked);
    }

    public void init(ResampledAudioSource source, Oscillator lfo) {
        initialize(source, lfo);
    }

    /**
     * These wrappers route through the knob methods, so setCutoff also skips repeats of
     * lfoRateParam, while getCutoff reads from the filter rather than from that field.
     */
    public void setCutoff(int value) {
        setFirstValue(value);
    }

    public void setResonance(int value) {
        setSecondValue(value);
    }

    public int getCutoff() {
        return getFirstIndex();
    }

    public int getResonance() {
        return getSecondIndex();
    }

    public void reset() {
        resetCountdowns();
    }
}
