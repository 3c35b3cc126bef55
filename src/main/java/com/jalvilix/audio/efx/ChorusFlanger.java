package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.SynthVoice2;
import unnamed.FormatUtils;

public class ChorusFlanger extends Effect {

	/** Mask selecting the buffer positions at which the modulation value is refreshed. */
	public static final int UPDATE_INTERVAL_MASK = SynthVoice2.MAX_INDEX;
	
	/** Whether the feedback phase is inverted. */
	public boolean inverted;
	
	/** Current delay time in milliseconds. */
	public int delayMs;
	
	/** Sweep depth in milliseconds. */
	public float depth;
	
	/** Feedback amount in percent. */
	public int feedback;
	
	/** Half the sweep depth in samples. */
	public float depthSamples;
	
	/** Sample rate in Hz. */
	public int sampleRate = 0;
	
	/** Maximum number of samples per processing block. */
	public int blockSize;
	
	/** Actual size of delay buffers. */
	public int bufferLength;
	
	/** Circular delay buffers, one per channel. */
	public float[][] delayBuffers = null;
	
	/** Current read position in the delay buffers. */
	public int bufferPosition;
	
	/** Current write position in the delay buffers. */
	public int outputIndex;
	
	/** Tempo-synced rate values, one per beat division. */
	public final float[] sweepIncrements = new float[18];
	
	/** First parameter value. */
	public int rateValue = -128;
	
	/** Second parameter value. */
	public int depthValue = -128;
	
	/** Third parameter value. */
	public int delayValue = -128;
	
	/** Fourth parameter value. */
	public int phaseValue = -128;
	
	
	//-------------------------------------------------------------------------
	
	public ChorusFlanger() {
		displayName = "Chorus/Flanger";
		firstLabel = "Rate";
		firstShortLabel = "Rate";
		secondLabel = "Depth";
		secondShortLabel = "Depth";
		thirdLabel = "Delay";
		thirdShortLabel = "Delay";
		fourthLabel = "Phase";
		fourthShortLabel = "Phase";
		hasRate = true;
		channelMode = 1;
		setUsesBuffer(true);
	}
	
	/** @see Effect#setThirdValue(int) */
	@Override
	public void setThirdValue(int value) {
		if (value == delayValue) {
			return;
		}
		delayValue = value;
		setDelayMs(delayMsFromValue(value));
	}
	
	/** @see Effect#setFourthValue(int) */
	@Override
	public void setFourthValue(int value) {
		if (value == phaseValue) {
			return;
		}
		phaseValue = value;
		setInverted(isInverted(value));
	}

	/** @see Effect#resetFirst() */
	@Override
	public void resetFirst() {
		rateValue = -128;
	}

	/** @see Effect#resetSecond() */
	@Override
	public void resetSecond() {
		depthValue = -128;
	}

	/** @see Effect#resetThird() */
	@Override
	public void resetThird() {
		delayValue = -128;
	}

	/** @see Effect#resetFourth() */
	@Override
	public void resetFourth() {
		phaseValue = -128;
	}
	
	public final void updateDelayPosition() {
		// The read position trails the write index by delayMs; 1 ms at 44100 Hz is 44 samples
		// after integer division. Adding bufferLength keeps the sum non-negative while the delay
		// fits in the buffer (15 ms at 48000 Hz is 720 samples).
		int delayPosition = outputIndex + bufferLength - (delayMs * sampleRate / 1000);
		bufferPosition = delayPosition % bufferLength;
	}

	/** Converts a parameter value to a delay time in milliseconds. */
	public int delayMsFromValue(int paramValue) {
		// 0 gives 1 ms, 50 gives 8 ms and 100 gives 15 ms.
		return 1 + (int) (paramValue * 14f / 100f);
	}

	public boolean isInverted(int value) {
		// 50 and below keep the normal feedback phase; 51 and up invert it.
		return value > 50;
	}

	public float rateHzFromValue(int paramValue) {
		// A curved value of 0 gives 0.001 Hz and 100 gives 50 Hz.
		return 0.001f + (MathTables2.curvedPercent(paramValue) * 49.999f / 100f);
	}

	/** Converts a parameter value to a tempo table index value. */
	public int toSweepIndex(int paramValue) {
		int tableSize = sweepIncrements.length;
		int tableIndex = (int) (paramValue / (100f / tableSize));
		if (tableIndex >= tableSize) {
			tableIndex = tableSize - 1;
		}
		return (tableSize - 1) - tableIndex;
	}
		
	public void setDelayMs(int newDelayMs) {
		// The read position is re-derived against the current write index.
		delayMs = newDelayMs;
		updateDelayPosition();
	}

	public void setDepth(float depth) {
		this.depth = depth;
		// depthSamples is half the sweep: 25 ms at 44100 Hz gives 12.5 * 44.1 = 551.25 samples.
		depthSamples = (depth / 2) * sampleRate / 1000;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public void setInverted(boolean isInverted) {
		inverted = isInverted;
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
		resetAndSetFirst(rateValue);
	}

	/** @see Effect#formatFirstValue(int) */
	@Override
	public String formatFirstValue(int value) {
		if (tempoSync) {
			return beatDivisionNames[toSweepIndex(value)];
		} else {
			return FormatUtils.formatHz(rateHzFromValue(value));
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

	/** @see Effect#formatThirdValue(int) */
	@Override
	public String formatThirdValue(int value) {
		return String.valueOf(delayMsFromValue(value)) + "ms";
	}

	/** @see Effect#getThirdIndex() */
	@Override
	public int getThirdIndex() {
		return delayValue;
	}

	/** @see Effect#formatFourthValue(int) */
	@Override
	public String formatFourthValue(int value) {
		if (isInverted(value)) {
			return "Inverted";
		} else {
			return "Normal";
		}
	}

	/** @see Effect#getFourthIndex() */
	@Override
	public int getFourthIndex() {
		return phaseValue;
	}

	/** @see Effect#initialize(ResampledAudioSource, Oscillator) */
	@Override
	public void initialize(ResampledAudioSource config, Oscillator parameters) {
		host = parameters;
		sampleRate = config.getSampleRateIn();
		blockSize = config.getBufferFrames();
		inverted = false;
		delayMs = 1;
		feedback = 60;
		// depth is assigned directly, not through setDepth, so depthSamples stays 0 until
		// setSecondValue runs.
		depth = 10;
		// Room for the longest delay (15 ms) plus the full sweep (25 ms) and one interpolation step.
		bufferLength = blockSize + Math.max(1600, (15 + 25) * sampleRate / 1000 + 2);
		delayBuffers = allocateBuffers(config.getChannelCount(),
				bufferLength, 0);
		updateDelayPosition();
	}

	/** @see Effect#process(float[][], float[][], int) */
	@Override
	public void process(float[][] mixBuffers, float[][] sourceBuffers, int count) {
		float dsamples = depthSamples;
		int len = bufferLength;
		int fb = feedback;
		boolean inv = inverted;
		float[][] delay = delayBuffers;
		// Only channels 0 and 1 are processed, so at least two channels are required.
		float[] delayLeft  = delay[0];
		float[] delayRight = delay[1];
		int index = outputIndex;
		float[] amod = host.buffer;
		float ddelay = 0f;
		
		float[] left  = mixBuffers[0];
		float[] right = mixBuffers[1];
		float xnl, xnr;
		float ynl, ynr;
		int outi;
		int outi_1;
		float wl, wr;
		
		int updateInterval = UPDATE_INTERVAL_MASK;
		
		for (int i = 0; i < count; ++ i) {
			if ((i & updateInterval) == 0) {
				// refresh the modulated delay offset
				ddelay = amod[i] * dsamples;
			}
			xnl = left[i];
			xnr = right[i];
			// The read offset ddelay - dsamples is zero or negative while |ddelay| <= dsamples.
			// idelay truncates it toward zero and frac is the leftover distance, so -3.4 gives
			// idelay -3 and frac 0.4.
			int idelay = (int) (ddelay - dsamples);
			float frac = idelay - (ddelay - dsamples);
			frac = Math.abs(frac);
			outi = bufferPosition + idelay;
			// outi_1 is the sample one step further back, the second interpolation point.
			outi_1 = bufferPosition + (int) (ddelay - dsamples - 1);
			bufferPosition = bufferPosition + 1;
			// A negative position is wrapped by adding len once; a non-negative one is wrapped by
			// modulo.
			if (outi < 0) {
				outi = outi + len;
			} else {
				outi = outi % len;
			}
			if (outi_1 < 0) {
				outi_1 = outi_1 + len;
			} else {
				outi_1 = outi_1 % len;
			}
			// Positions still out of range leave this sample dry. They also skip the delay write
			// and leave index where it was.
			if ((outi < 0) || (outi >= len) || (outi_1 < 0)
					|| (outi_1 >= len)) {
				continue;
			}
			// interpolate between the two neighbouring delayed samples
			wl = (delayLeft[outi_1] * frac)
					+ (delayLeft[outi] * (1 - frac));
			wr = (delayRight[outi_1] * frac)
					+ (delayRight[outi] * (1 - frac));

			// Waveshape the mix to compress it back to a reasonable level.
			ynl = xnl + wl;

			// Soft clip: the curve gives 1.25 * 1.1 - 0.2 * 1.25^3 = 0.984375 at ±1.25, so the
			// hard limits join it without a step.
			if (ynl <= -1.25f)
				ynl = -0.984375f;
			else if (ynl >= 1.25f)
				ynl = 0.984375f;
			else
				ynl = ynl * 1.1f - ynl * 0.2f * ynl * ynl;

			ynr = xnr + wr;

			if (ynr <= -1.25f)
				ynr = -0.984375f;
			else if (ynr >= 1.25f)
				ynr = 0.984375f;
			else
				ynr = ynr * 1.1f - ynr * 0.2f * ynr * ynr;

			left[i] = ynl;
			right[i] = ynr;

			// feed the dry input plus the weighted delayed signal back
			wr = xnr + (wr * fb*(inv ? -1 : 1)) / 100f;
			wl = xnl + (wl * fb*(inv ? -1 : 1)) / 100f;
			delayLeft[index] = wl;
			delayRight[index] = wr;
			// bufferPosition, advanced earlier in this step, is wrapped only here.
			bufferPosition = bufferPosition % len;
			index = (index + 1) % len;
		}
		// The write index is stored for the next block; bufferPosition lives in its field
		// throughout.
		outputIndex = index;
	}

	/** @see Effect#refreshRate() */
	@Override
	public void refreshRate() {
		resetAndSetFirst(rateValue);
	}

	/** @see Effect#resetCountdowns() */
	@Override
	public void resetCountdowns() {
		// The read position is re-derived and every channel's delay line is zeroed, so earlier
		// audio is not replayed after a reset.
		updateDelayPosition();
		for (int n = 0, count = delayBuffers.length; n < count; ++ n) {
			float[] buf = delayBuffers[n];
			for (int i = 0; i < bufferLength; i++) {
				buf[i] = 0;
			}
		}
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
			// In tempo sync the rate comes from sweepIncrements, otherwise in Hz; either way it
			// reaches the host as its frequency.
			hostValue = sweepIncrements[toSweepIndex(value)];
		} else {
			hostValue = rateHzFromValue(value);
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
		
		float fval = value;
		// Value 100 gives 25 ms depth and 99 % feedback, so feedback stays below unity.
		setDepth(0 + (fval * 25f / 100f)); // range = 0..25ms
		setFeedback((int) (fval * 99f / 100f));
	}
}
