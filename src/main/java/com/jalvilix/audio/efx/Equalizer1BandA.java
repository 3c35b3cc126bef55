package com.jalvilix.audio.efx;

import com.jalvilix.audio.efx.resonantfilter.StereoFilterA;

import unnamed.ResampledAudioSource;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.FormatUtils;

/**
 * Mixes a filtered copy of the input back onto the dry signal with a signed gain, then soft-clips
 * the sum.
 */
public class Equalizer1BandA extends Effect {
		
	/**
	 * This is null until initialize, and every method that forwards to it throws
	 * NullPointerException before then.
	 */
	public StereoFilterA filter = null;
	
	/** Gain applied to the filtered signal before it is mixed with the input. */
	public float gainScale;
	
	/** Work buffer for independent filtering of stereo signal. */
	public float[][] workBuffers;
	
	/** First parameter value. */
	public int gainValue = -128;
	
	/** Second parameter value. */
	public int freqValue = -128;
	
	/** Tempo-synced LFO rate values, one per beat division. */
	public final float[] sweepIncrements = new float[18];
	
	/** Third parameter value. */
	public int rateValue = -128;
	
	/** Fourth parameter value. */
	public int depthValue = -128;
	
	
	//-------------------------------------------------------------------------
	
	public Equalizer1BandA() {
		displayName = "Equalizer (1-Band)";
		firstLabel = "Gain";
		firstShortLabel = "Gain";
		secondLabel = "Freq";
		secondShortLabel = "Freq";
		thirdLabel = "LFO:rate";
		thirdShortLabel = "LFO:r";
		fourthLabel = "LFO:depth";
		fourthShortLabel = "LFO:d";
		hasRate = true;
		// Calling setUsesBuffer here would throw, because the override forwards to filter, which
		// is null until initialize.
		channelMode = 2;
	}
	
	/** @see Effect#setThirdValue(int) */
	@Override
	public void setThirdValue(int value) {
		if (value == rateValue) {
			return;
		}
		rateValue = value;
		final float hostValue;
		if (tempoSync) {
			hostValue = sweepIncrements[toTableIndex(value)];
		} else {
			hostValue = toFrequency(value);
		}
		host.setFrequency(hostValue);
	}

	/** @see Effect#setFourthValue(int) */
	@Override
	public void setFourthValue(int value) {
		if (value == depthValue) {
			return;
		}
		depthValue = value;
		// Depth is handled by the filter's own fourth parameter.
		filter.setFourthValue(value);
	}

	/** @see Effect#setTempoSync(boolean) */
	@Override
	public void setTempoSync(boolean tempoSync) {
		super.setTempoSync(tempoSync);
		filter.setTempoSync(tempoSync);
	}

	/** @see Effect#resetFirst() */
	@Override
	public void resetFirst() {
		gainValue = -128;
	}

	/** @see Effect#resetSecond() */
	@Override
	public void resetSecond() {
		freqValue = -128;
	}

	/** @see Effect#resetThird() */
	@Override
	public void resetThird() {
		rateValue = -128;
	}

	/** @see Effect#resetFourth() */
	@Override
	public void resetFourth() {
		depthValue = -128;
	}

	/** Converts a parameter value (0..100) to a gain percentage (-100..100). */
	public int toGainPercent(int paramValue) {
		// 0 gives -100, 50 gives 0 and 100 gives 100.
		return paramValue*2 - 100;
	}

	/** Converts a parameter value to a frequency in Hz. */
	public float toFrequency(int paramValue) {
		return 0.01f + (MathTables2.curvedPercent(paramValue) * 49.99f / 100f);
	}

	/** Converts a parameter value to a tempo table index value. */
	public int toTableIndex(int paramValue) {
		int tableSize = sweepIncrements.length;
		int tableIndex = (int) (paramValue / (100f / tableSize));
		if (tableIndex >= tableSize) {
			tableIndex = tableSize - 1;
		}
		return (tableSize - 1) - tableIndex;
	}
	
	/** @see Effect#onTempoChanged() */
	@Override
	public void onTempoChanged() {
		float frameTime = tempo * 0.016666668f / 4;
		
		float[] dValues = beatDivisionValues;
		float[] sIncrements = sweepIncrements;
		for (int i = 0, count = sIncrements.length; i < count; ++ i) {
			sIncrements[i] = frameTime / dValues[i];
		}
		// The rate is the third parameter here, so the third setter is replayed; setThirdValue
		// skips unchanged values.
		resetAndSetThird(rateValue);
	}
	
	/** @see Effect#formatFirstValue(int) */
	@Override
	public String formatFirstValue(int value) {
		return FormatUtils.formatGain(toGainPercent(value));
	}

	/** @see Effect#getFirstIndex() */
	@Override
	public int getFirstIndex() {
		return gainValue;
	}

	/** @see Effect#formatSecondValue(int) */
	@Override
	public String formatSecondValue(int value) {
		return filter.formatFirstValue(value);
	}

	/** @see Effect#getSecondIndex() */
	@Override
	public int getSecondIndex() {
		return freqValue;
	}

	/** @see Effect#formatThirdValue(int) */
	@Override
	public String formatThirdValue(int value) {
		if (tempoSync) {
			return beatDivisionNames[toTableIndex(value)];
		} else {			
			return FormatUtils.formatHz(toFrequency(value));
		}
	}

	/** @see Effect#getThirdIndex() */
	@Override
	public int getThirdIndex() {
		return rateValue;
	}

	/** @see Effect#formatFourthValue(int) */
	@Override
	public String formatFourthValue(int value) {
		return filter.formatFourthValue(value);
	}

	/** @see Effect#getFourthIndex() */
	@Override
	public int getFourthIndex() {
		return depthValue;
	}

	/** @see Effect#initialize(ResampledAudioSource, Oscillator) */
	@Override
	public void initialize(ResampledAudioSource config, Oscillator parameters) {
		host = parameters;
		// These buffers are sized to the block size, so count in process must not exceed it.
		workBuffers = new float[config.getChannelCount()][config.getBufferFrames()];
		filter = new StereoFilterA(50.0f, 14000.0f, 0.5f, 0.5f);
		filter.initialize(config, parameters);
		filter.setFilterType(9);
		filter.setFirstValue(50);
		filter.setSecondValue(0);
	}

	/** @see Effect#process(float[][], float[][], int) */
	@Override
	public void process(float[][] mixBuffers, float[][] sourceBuffers, int count) {
		float[][] xn = workBuffers;
		float gs = gainScale;
		
		// prepare incoming thru-filter signal
		System.arraycopy(mixBuffers[0], 0, xn[0], 0, count);
		// Only channels 0 and 1 are copied, while the mix loop below covers every channel of
		// mixBuffers.
		System.arraycopy(mixBuffers[1], 0, xn[1], 0, count);

		// The filter works on the copy, leaving the dry signal in mixBuffers for the sum.
		filter.process(xn, null, count);

		// add the filtered signal with gain to the output buffers and soft-clip
		float xnt;

		for (int nc = 0, nbf = mixBuffers.length; nc < nbf; ++ nc) {
			float[] src = mixBuffers[nc];
			float[] snl = xn[nc];
			for (int n = 0; n < count; ++ n) {
				// A gainScale of 0, the initial value, leaves the dry signal apart from the soft
				// clip.
				xnt = gs * snl[n];
				xnt += src[n];
				// Soft clip: the curve and the limits meet at ±1.25 with a value of 0.984375.
				if (xnt <= -1.25f)
					xnt = -0.984375f;
				else if (xnt >= 1.25f)
					xnt = 0.984375f;
				else
					xnt = xnt * 1.1f - xnt * 0.2f * xnt * xnt;

				src[n] = xnt;
			}
		}
	}

	/** @see Effect#refreshRate() */
	@Override
	public void refreshRate() {
		resetAndSetThird(rateValue);
	}

	/** @see Effect#resetCountdowns() */
	@Override
	public void resetCountdowns() {
		filter.resetCountdowns();
	}

	/** @see Effect#setTempo(float) */
	@Override
	public void setTempo(float tempo) {
		super.setTempo(tempo);
		filter.setTempo(tempo);
	}

	/** @see Effect#setUsesBuffer(boolean) */
	@Override
	public void setUsesBuffer(boolean usesBuffer) {
		super.setUsesBuffer(usesBuffer);
		filter.setUsesBuffer(usesBuffer);
	}

	/** @see Effect#setFirstValue(int) */
	@Override
	public void setFirstValue(int value) {
		if (value == gainValue) {
			return;
		}
		gainValue = value;
		// +100 % becomes 1.5 and -100 % becomes -0.9, so a full cut subtracts 90 % of the filtered
		// band from the dry signal.
		gainScale = toGainPercent(value) / 100f;
		if (gainScale > 0) {
			gainScale *= 1.5f;
		} else {
			gainScale *= 0.9f;
		}
	}

	/** @see Effect#setSecondValue(int) */
	@Override
	public void setSecondValue(int value) {
		if (value == freqValue) {
			return;
		}
		freqValue = value;
		filter.setFirstValue(value);
	}
}
