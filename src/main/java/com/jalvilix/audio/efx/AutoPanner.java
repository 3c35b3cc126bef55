package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.SynthVoice2;
import unnamed.FormatUtils;

public class AutoPanner extends Effect {
	
	/** Mask selecting the buffer positions at which the modulation value is refreshed. */
	public static final int UPDATE_INTERVAL_MASK = SynthVoice2.MAX_INDEX;
	
	/** Factor to translate modulation values to panning amounts. */
	public float depthFactor;
	
	/** Tempo-synced rate values, one per beat division. */
	public final float[] phaseIncrements = new float[18];
	
	/** First parameter value. */
	public int rateValue = -128;
	
	/** Second parameter value. */
	public int depthValue = -128;
	
	
	//-------------------------------------------------------------------------
	
	public AutoPanner() {
		displayName = "Auto Panner";
		firstLabel = "Rate";
		firstShortLabel = "Rate";
		secondLabel = "Depth";
		secondShortLabel = "Depth";
		hasRate = true;
		channelMode = 1;
		setUsesBuffer(true);
	}
	
	/** @see Effect#resetFirst() */
	@Override
	public void resetFirst() {
		// Any value other than -128 now passes the equality check in setFirstValue.
		rateValue = -128;
	}

	/** @see Effect#resetSecond() */
	@Override
	public void resetSecond() {
		depthValue = -128;
	}

	/** Converts a parameter value to a frequency in Hz. */
	public float indexToFrequency(int paramValue) {
		// curvePercent is applied twice. A curved result of 100 gives 0.01 + 261.62 = 261.63 Hz,
		// and 0 gives 0.01 Hz.
		return 0.01f + (MathTables2.rateCurve(MathTables2.rateCurve(paramValue)) * 261.62f / 100f);
	}

	/** Converts a parameter value to a tempo table index value. */
	public int toTableIndex(int paramValue) {
		int tableSize = phaseIncrements.length;
		// With 18 entries each step spans about 5.56. So 50 maps to 9 and returns 8, 100 clamps to
		// 17 and returns 0, and 0 returns 17.
		int tableIndex = (int) (paramValue / (100f / tableSize));
		if (tableIndex >= tableSize) {
			tableIndex = tableSize - 1;
		}
		return (tableSize - 1) - tableIndex;
	}

	/** @see Effect#onTempoChanged() */
	@Override
	public void onTempoChanged() {
		// Tempo per minute becomes per second and is then quartered: 120 gives 120 / 60 / 4 = 0.5,
		// which is then divided by each beat division value.
		float frameTime = tempo * 0.016666668f / 4;
		
		float[] dValues = beatDivisionValues;
		float[] pIncrements = phaseIncrements;
		for (int i = 0, count = pIncrements.length; i < count; ++ i) {
			pIncrements[i] = frameTime / dValues[i];
		}
		// setFirstValue ignores an unchanged value, so the stored rate goes through
		// resetAndSetFirst to send the recomputed increment.
		resetAndSetFirst(rateValue);
	}

	/** @see Effect#formatFirstValue(int) */
	@Override
	public String formatFirstValue(int value) {
		if (tempoSync) {
			return beatDivisionNames[toTableIndex(value)];
		} else {			
			return FormatUtils.formatHz(indexToFrequency(value));
		}
	}

	/** @see Effect#getFirstIndex() */
	@Override
	public int getFirstIndex() {
		return rateValue;
	}

	/** @see Effect#getSecondIndex() */
	@Override
	public int getSecondIndex() {
		return depthValue;
	}

	/** @see Effect#initialize(ResampledAudioSource, Oscillator) */
	@Override
	public void initialize(ResampledAudioSource config, Oscillator parameters) {
		host = parameters;
		depthFactor = 0.3f;
	}

	/** @see Effect#process(float[][], float[][], int) */
	@Override
	public void process(float[][] mixBuffers, float[][] sourceBuffers, int count) {
		float fDepth = depthFactor;
		float[] modulation = host.buffer;
		float modValue = 0f;
		
		float[] left  = mixBuffers[0];
		float[] right = mixBuffers[1];
		
		int updateInterval = UPDATE_INTERVAL_MASK;
		
		// While verbose is set the buffers pass through unchanged.
		if (!verbose) {
			for (int i = 0; i < count; ++ i) {
				// Only indices with all mask bits clear read a new modulation value; the others
				// reuse the last one. Index 0 always reads.
				if ((i & updateInterval) == 0) {
					modValue = modulation[i] * fDepth;
				}
				// Negative modulation attenuates the right channel and positive the left; a
				// magnitude of 1 silences that side.
				if (modValue < 0) {
					// apply -panning to right channel
					right[i] *= 1 - (-modValue);
				} else {
					left[i] *= 1 - modValue;
				}
			}
		}
	}

	/** @see Effect#refreshRate() */
	@Override
	public void refreshRate() {
		resetAndSetFirst(rateValue);
	}

	/** @see Effect#resetCountdowns() */
	@Override
	public void resetCountdowns() {
		// no countdowns to reset
	}

	/** @see Effect#setFirstValue(int) */
	@Override
	public void setFirstValue(int value) {
		if (value == rateValue) {
			return;
		}
		rateValue = value;
		final float hostValue;
		if (tempoSync) {
			hostValue = phaseIncrements[toTableIndex(value)];
		} else {
			hostValue = indexToFrequency(value);
		}
		host.setFrequency(hostValue);
	}

	/** @see Effect#setSecondValue(int) */
	@Override
	public void setSecondValue(int value) {
		if (value == depthValue) {
			return;
		}
		depthValue = value;
		// A curved depth of 0 gives 0.1 and a curved depth of 100 gives 1.0.
		depthFactor = 0.1f + (MathTables2.depthCurve(value) * 0.9f / 100f);
	}
}
