package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.ResonantFilter;
import unnamed.FormatUtils;

public class Equalizer2BandA extends Effect {
	
	/** Filter processing band 1. */
	public ResonantFilter band1Filter;
	
	/** Filter processing band 2. */
	public ResonantFilter band2Filter;
	
	/**
	 * Band 1 gain factor handed to processBlock: -0.9 at value 0, 0 at value 50 and before any
	 * set, 1.5 at value 100.
	 */
	public float gain1Scale = 0;
	
	/**
	 * Band 2 counterpart of gain1Scale, set by setSecondValue.
	 */
	public float gain2Scale = 0;
	
	/** First parameter value. */
	public int gain1Value = -128;
	
	/** Second parameter value. */
	public int gain2Value = -128;
	
	/** Third parameter value. */
	public int freq1Value = -128;
	
	/** Fourth parameter value. */
	public int freq2Value = -128;
	
	
	//-------------------------------------------------------------------------
	
	public Equalizer2BandA() {
		displayName = "Equalizer (2-Band)";
		firstLabel = "Gain1";
		firstShortLabel = "Gain1";
		secondLabel = "Gain2";
		secondShortLabel = "Gain2";
		thirdLabel = "Freq1";
		thirdShortLabel = "Freq1";
		fourthLabel = "Freq2";
		fourthShortLabel = "Freq2";
	}

	/** @see Effect#setThirdValue(int) */
	@Override
	public void setThirdValue(int value) {
		// An equal value returns early, so the cutoff is only recomputed on change; resetThird
		// forces the next call through.
		if (value == freq1Value) {
			return;
		}
		freq1Value = value;
		band1Filter.setCutoffIndex(value);
	}

	/** @see Effect#setFourthValue(int) */
	@Override
	public void setFourthValue(int value) {
		if (value == freq2Value) {
			return;
		}
		freq2Value = value;
		band2Filter.setCutoffIndex(value);
	}

	/** @see Effect#resetFirst() */
	@Override
	public void resetFirst() {
		gain1Value = -128;
	}

	/** @see Effect#resetSecond() */
	@Override
	public void resetSecond() {
		gain2Value = -128;
	}

	/** @see Effect#resetThird() */
	@Override
	public void resetThird() {
		freq1Value = -128;
	}

	/** @see Effect#resetFourth() */
	@Override
	public void resetFourth() {
		freq2Value = -128;
	}

	/** Converts a parameter value (0..100) to a gain percentage (-100..100). */
	public int toGainPercent(int paramValue) {
		// Example: 75 gives 50, 25 gives -50 and 50 gives 0.
		return paramValue*2 - 100;
	}

	/** @see Effect#formatFirstValue(int) */
	@Override
	public String formatFirstValue(int value) {
		return FormatUtils.formatGain(toGainPercent(value));
	}

	/** @see Effect#getFirstIndex() */
	@Override
	public int getFirstIndex() {
		return gain1Value;
	}

	/** @see Effect#formatSecondValue(int) */
	@Override
	public String formatSecondValue(int value) {
		return FormatUtils.formatGain(toGainPercent(value));
	}

	/** @see Effect#getSecondIndex() */
	@Override
	public int getSecondIndex() {
		return gain2Value;
	}

	/** @see Effect#formatThirdValue(int) */
	@Override
	public String formatThirdValue(int value) {
		return band1Filter.formatFrequency(value);
	}

	/** @see Effect#getThirdIndex() */
	@Override
	public int getThirdIndex() {
		return freq1Value;
	}

	/** @see Effect#formatFourthValue(int) */
	@Override
	public String formatFourthValue(int value) {
		return band2Filter.formatFrequency(value);
	}

	/** @see Effect#getFourthIndex() */
	@Override
	public int getFourthIndex() {
		return freq2Value;
	}

	/** @see Effect#initialize(ResampledAudioSource, Oscillator) */
	@Override
	public void initialize(ResampledAudioSource config, Oscillator parameters) {
		host = parameters;
		
		// Both bands start identical, at cutoff index 60 and resonance index 0, until the
		// frequency parameters move each cutoff separately.
		band1Filter = new ResonantFilter(50.0f, 14000.0f, 0.5f, 0.5f);
		band1Filter.configure(config);
		band1Filter.setFilterType(9);
		band1Filter.setCutoffIndex(60);
		band1Filter.setResonanceIndex(0);
		
		band2Filter = new ResonantFilter(50.0f, 14000.0f, 0.5f, 0.5f);
		band2Filter.configure(config);
		band2Filter.setFilterType(9);
		band2Filter.setCutoffIndex(60);
		band2Filter.setResonanceIndex(0);
	}

	/** @see Effect#process(float[][], float[][], int) */
	@Override
	public void process(float[][] mixBuffers, float[][] sourceBuffers, int count) {
		// Both filters get the same mix buffers in turn, band 1 before band 2, and the loop below
		// then reads those buffers.
		band1Filter.processBlock(mixBuffers, count, true, gain1Scale);
		band2Filter.processBlock(mixBuffers, count, true, gain2Scale);
		
		// apply clipper distortion to level off output to a reasonable level

		float xnt;
		for (float[] mixBuffer : mixBuffers) {
			for (int n = 0; n < count; ++ n) {
				xnt = mixBuffer[n];
				// Soft clip: inside ±1.25 the cubic 1.1x - 0.2x³ is applied, so 1.0 becomes 0.9
				// and 0.5 becomes 0.525; beyond it the output is pinned at ±0.984375, the cubic's
				// value at ±1.25, so the curve stays continuous.
				if (xnt <= -1.25f)
					xnt = -0.984375f;
				else if (xnt >= 1.25f)
					xnt = 0.984375f;
				else
					xnt = xnt * 1.1f - xnt * 0.2f * xnt * xnt;

				mixBuffer[n] = xnt;
			}
		}
	}

	/** @see Effect#resetCountdowns() */
	@Override
	public void resetCountdowns() {
		// Only the filters are reset; the stored parameter values and gain factors stay as they
		// are.
		band1Filter.reset();
		band2Filter.reset();
	}

	/** @see Effect#setFirstValue(int) */
	@Override
	public void setFirstValue(int value) {
		if (value == gain1Value) {
			return;
		}
		gain1Value = value;
		// Boosts are stretched by 1.5 and cuts scaled by 0.9: value 80 gives 0.6, then 0.9; value
		// 20 gives -0.6, then -0.54.
		gain1Scale = toGainPercent(value) / 100f;
		if (gain1Scale > 0) {
			gain1Scale *= 1.5f;
		} else {
			gain1Scale *= 0.9f;
		}
	}

	/** @see Effect#setSecondValue(int) */
	@Override
	public void setSecondValue(int value) {
		if (value == gain2Value) {
			return;
		}
		gain2Value = value;
		// Same mapping as gain1Scale, for band 2.
		gain2Scale = toGainPercent(value) / 100f;
		if (gain2Scale > 0) {
			gain2Scale *= 1.5f;
		} else {
			gain2Scale *= 0.9f;
		}
	}
}
