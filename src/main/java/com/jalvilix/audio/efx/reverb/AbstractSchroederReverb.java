package com.jalvilix.audio.efx.reverb;

import com.jalvilix.audio.efx.Effect;

import unnamed.CombFilter;
import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.ResonantFilter;
import unnamed.ReverbEffect;

/**
 * Shared reverb core; subclasses only choose rangeMs, the span of the Time control. Each block
 * runs four parallel combs into workBuffers, three serial all-pass stages, the damping filter and
 * the pre-delay, then mixes with the dry input and soft-clips.
 */
public abstract class AbstractSchroederReverb extends Effect
{
	// a Schroeder reverb is a technique for simulating
	// realistic reverberation efficiently
	// the basic elements are: pre-delay buffer,
	// parallel comb filters, serial all-pass filters
	public ResonantFilter dampingFilter;
	public float dryGain, wetGain;

	public CombFilter combFilter1, combFilter2,
		combFilter3, combFilter4;
	public ReverbEffect apf1, apf2, apf3;

	public float[][] workBuffers;

	public int sampleRate;

	public int rangeMs;
	/**
	 * -128 marks a setting as not yet applied; the reset methods restore it so the next set call
	 * is not skipped by its equality check.
	 */
	public int timeIndex = -128;
	public float currentDelayMs = 500.0f;

	public void setDelayLength(float value)
	{
		delayLengthMs  = value;

		combFilter1.setDecayTime(delayLengthMs);
		combFilter2.setDecayTime(delayLengthMs);
		combFilter3.setDecayTime(delayLengthMs);
		combFilter4.setDecayTime(delayLengthMs);
		// Only the comb decay follows the Time control; the all-pass decay times stay fixed.
		apf1.setDecayTime(226.96f);
		apf2.setDecayTime(77.44f);
		apf3.setDecayTime(26.320002f);
	}

	// the mix coefficients are stored in member fields which
	// are updated in the setter methods, so that process()
	// does not have to calculate them from the index value
	public int mixIndex = -128;

	public int lastTimeSetting = -128;
	public int delaySamples = 0;

	public float remap(int setting)
	{
		// 1 ms is the minimum pre-delay length
		float delayMs = setting * 500.0f / 100.0f;
		// Maps 0..100 onto 0..500 ms, e.g. 50 gives 250 ms; anything under 1 ms, including setting
		// 0, becomes 1 ms.
		if (delayMs < 1.0f) return 1.0f;
		return delayMs;
	}

	public float map(int setting)
	{
		// Scales a 0..100 setting onto 0..rangeMs, e.g. 50 with rangeMs 2000 gives 1000 ms.
		return (float) setting * rangeMs / 100.0f;
	}

	public int combLength;
	public int bufferPos = 0;
	public float[][] delayBuffers;
	public float delayLengthMs;

	public final int[] delayTimes = new int[6];
	public int validTimeCount = 0;
	public int lookup(int setting)
	{
		// Six slots share 0..100, about 16.7 each: 50 gives index 3, and 100 would give 6, past
		// the array end, but the clamp limits it to validTimeCount.
		int tableIndex = (int) (setting / (100.0f / delayTimes.length));
		if (tableIndex > validTimeCount) tableIndex = validTimeCount;
		return tableIndex;
	}

	public AbstractSchroederReverb(int rangeMs)
	{
		this.rangeMs = rangeMs;

		firstLabel = "Time";
		firstShortLabel = "Time";

		secondLabel = "Mix";
		secondShortLabel = "Mix";

		thirdLabel = "Pre-Delay";
		thirdShortLabel = "PreDly";

		fourthLabel = "Damping";
		fourthShortLabel = "Damp";

		hasRate = true;
	}

	@Override
	public void initialize(ResampledAudioSource fxProps,
		Oscillator paramSet)
	{
		this.host = paramSet;

		dampingFilter = new ResonantFilter(10000, 10000, 0.5f, 0.5f);
		dampingFilter.configure(fxProps);
		dampingFilter.setFilterType(9);
		dampingFilter.setCutoffIndex(60);
		dampingFilter.setResonanceIndex(0);

		sampleRate = fxProps.getSampleRateIn();

		workBuffers = new float	[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		combFilter1 = new CombFilter();
		combFilter1.setup(fxProps);
		combFilter1.configure(29.7f, getBufferProvider(1));

		combFilter2 = new CombFilter();
		combFilter2.setup(fxProps);
		combFilter2.configure(37.1f, getBufferProvider(2));

		combFilter3 = new CombFilter();
		combFilter3.setup(fxProps);
		combFilter3.configure(41.1f, getBufferProvider(3));

		combFilter4 = new CombFilter();
		combFilter4.setup(fxProps);
		combFilter4.configure(43.7f, getBufferProvider(4));

		apf1 = new ReverbEffect();
		apf1.setup(fxProps);
		apf1.configure(14.356001f, getBufferProvider(5));

		apf2 = new ReverbEffect();
		apf2.setup(fxProps);
		apf2.configure(4.8500004f, getBufferProvider(6));

		apf3 = new ReverbEffect();
		apf3.setup(fxProps);
		apf3.configure(1.6490f, getBufferProvider(7));

		setDelayLength(500);

		wetGain = 0.250f;
		dryGain = 1.0f;

		// Half a second of samples, e.g. 22050 at 44100 Hz, which caps the pre-delay at 500 ms.
		combLength = (int) (sampleRate * 0.5f);
		delayBuffers = allocateBuffers(fxProps.getChannelCount(),
			combLength, 0);
	}

	public final void processBuffers(float[][] audioBuffer, int sampleLength)
	{
		final int combLength = this.combLength;
		final int delaySamples = this.delaySamples;
		int bufferPos = this.bufferPos;

		float[]	leftInputBuffer = audioBuffer[0],
			rightInputBuffer = audioBuffer[1];
		float[]	leftDelayBuffer = delayBuffers[0],
			rightDelayBuffer = delayBuffers[1];

		for (int sample = 0; sample < sampleLength; sample++)
		{
			// Stays non-negative only while 0 <= delaySamples <= combLength, e.g. (100 + 22050 -
			// 441) % 22050 = 21709. With delaySamples 0, as before any pre-delay setting, oldPos
			// equals bufferPos and the read before the write makes the output lag a full
			// combLength.
			final int oldPos = (bufferPos + combLength - delaySamples) % combLength;

			// left channel

			// swap input with old delay buffer element
			float swapped = leftInputBuffer[sample];
			leftInputBuffer[sample] = leftDelayBuffer[oldPos];
			leftDelayBuffer[bufferPos] = swapped;

			// right channel

			// swap input with old delay buffer element
			swapped = rightInputBuffer[sample];
			rightInputBuffer[sample] = rightDelayBuffer[oldPos];
			rightDelayBuffer[bufferPos] = swapped;

			if (++bufferPos >= combLength) bufferPos %= combLength;
		}

		// Stored back so the delay line continues into the next block.
		this.bufferPos = bufferPos;
	}

	@Override
	public void process(float[][] audioBuffer,
		float[][] sidechainBuffer, int sampleLength)
	{
		final float dryGain = this.dryGain;
		final float wetGain = this.wetGain;

		// cache member variables in locals
		final float[][] workBuffers = this.workBuffers;

		// calculate four parallel comb filters and sum up
		// the results for use in serial all-pass filters

		combFilter1.processBlock(audioBuffer, workBuffers, sampleLength, true);
		combFilter2.processBlock(audioBuffer, workBuffers, sampleLength, false);
		combFilter3.processBlock(audioBuffer, workBuffers, sampleLength, false);
		combFilter4.processBlock(audioBuffer, workBuffers, sampleLength, false);

		apf1.processBlock(workBuffers, sampleLength, true);
		apf2.processBlock(workBuffers, sampleLength, false);
		apf3.processBlock(workBuffers, sampleLength, false);

		// dampCoeff runs from 0 to -0.9, set by setFourthValue; damping touches only the wet
		// signal.
		dampingFilter.processBlock(workBuffers, sampleLength, true, dampCoeff);

		// The pre-delay runs after the reverb, so it delays the finished wet signal rather than
		// the input.
		processBuffers(workBuffers, sampleLength);

		// blend the original dry signal with the filtered wet signal
		// in a soft-saturating soft-clipping saturation stage

		// cache member variables in locals
		final float[]	inputLeft = audioBuffer[0],
			inputRight = audioBuffer[1];

		final float[]	effectLeft = workBuffers[0],
			effectRight = workBuffers[1];

		final boolean verbose = Effect.verbose;

		for (int sample = 0; sample < sampleLength; sample++)
		{
			float a = inputLeft[sample] * dryGain + effectLeft[sample] * wetGain;
			float b = inputRight[sample] * dryGain + effectRight[sample] * wetGain;

			final float aOut, bOut;

			// clipping threshold where the polynomial curve
			// reaches the clamp value
			final float C = 1.25f;

			// The clamp matches the polynomial at the threshold: 1.1 * 1.25 - 0.2 * 1.25^3 =
			// 0.984375, so the curve has no jump.
			if (a <= -C) aOut = -0.984375f;
			else if (a >= C) aOut = 0.984375f;
			else
			{
				// soft-saturating soft-clipping function
				aOut = a * 1.1f - a * 0.2f * a * a;
			}

			if (b <= -C) bOut = -0.984375f;
			else if (b >= C) bOut = 0.984375f;
			else
			{
				// soft-saturating soft-clipping function
				bOut = 1.1f * b - 0.2f * b * b * b;
			}

			// sum both channels to mono when the global flag is set
			if (verbose)
				inputLeft[sample] = inputRight[sample]
					= (aOut + bOut) * 0.5f;
			else
			{
				inputLeft[sample] = aOut;
				inputRight[sample] = bOut;
			}
		}
	}

	@Override
	public void resetCountdowns()
	{
		// clear the filter states and the pre-delay buffer
		combFilter1.clearBuffers();
		combFilter2.clearBuffers();
		combFilter3.clearBuffers();
		combFilter4.clearBuffers();
		apf1.clearBuffers();
		apf2.clearBuffers();
		apf3.clearBuffers();

		dampingFilter.reset();

		final int length = combLength;
		final float[][] delayBuffers = this.delayBuffers;

		for (int ch = 0, numChannels = delayBuffers.length; ch < numChannels; ch++)
		{
			float[] delayBuffer = delayBuffers[ch];
			for (int sample = 0; sample < length; sample++) delayBuffer[sample] = 0.0f;
		}

		bufferPos = 0;
	}

	public int lastDampSetting = -128;
	public float dampCoeff = 0;

	@Override
	public void onTempoChanged()
	{
		// Length of four beats in ms, e.g. 2000 ms at 120 BPM.
		float beatTimeMs = 60000.0f / tempo * 4.0f;

		// generate the delay times for tempo-synchronized mode
		// according to the table of beat divisions defined in
		// class Effect and the current tempo
		float[] beatDivisionValues = Effect.beatDivisionValues;
		int[] delayTimes = this.delayTimes;
		for (int b = 0, length = delayTimes.length;
			b < length; b++)
		{
			int value = delayTimes[b] = (int) (beatDivisionValues[b] * beatTimeMs);
			// Only entries up to 500 ms count as valid, matching the pre-delay capacity; the loop
			// stops at the first longer one.
			if (value > 500.0f) break;
			else
			{
				validTimeCount = b;
			}
		}

		resetAndSetThird(lastTimeSetting);
	}

	@Override
	public void refreshRate()
	{
		resetAndSetThird(lastTimeSetting);
	}

	@Override
	public void setFirstValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == timeIndex) return;
		timeIndex = value;
		setDelayLength(map(value));
	}

	@Override
	public String formatFirstValue(int value)
	{
		return "" + (int) map(value) + "ms";
	}

	@Override
	public int getFirstIndex()
	{
		return this.timeIndex;
	}

	@Override
	public void setSecondValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == mixIndex) return;

		// below 50 the wet gain fades in with full dry gain,
		// above 50 the dry gain fades out with full wet gain
		mixIndex = value;

		if (value > 50)
		{
			wetGain = 1.0f;
			// Example: 75 gives dry 0.5 and 100 gives dry 0; on the other side, 25 gives wet 0.5.
			dryGain = (50.0f - (value - 50.0f)) / 50.0f;
		}
		else if (value < 50)
		{
			dryGain = 1.0f;
			wetGain = (float) value / 50.0f;
		}
		else dryGain = wetGain = 1.0f;
	}

	@Override
	public int getSecondIndex()
	{
		return mixIndex;
	}

	@Override
	public void setThirdValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == lastTimeSetting) return;
		lastTimeSetting = value;

		float newDelayTimeMs;
		if (tempoSync) newDelayTimeMs = delayTimes[lookup(value)];
		else newDelayTimeMs = remap(value);

		if (newDelayTimeMs < 1) newDelayTimeMs = 1;

		this.currentDelayMs = newDelayTimeMs;
		// sampleRate * ms / 1000, e.g. 250 ms at 44100 Hz gives 11025. This must not exceed
		// combLength, which holds only while ms stays at or below 500.
		delaySamples = (int) (sampleRate * (newDelayTimeMs / 500.0f * 0.5f));
	}

	@Override
	public String formatThirdValue(int value)
	{
		String stringValue;
		if (tempoSync) stringValue = beatDivisionNames[lookup(value)];
		else stringValue = "" + (int) remap(value) + "ms";
		return stringValue;
	}

	@Override
	public int getThirdIndex()
	{
		return lastTimeSetting;
	}

	@Override
	public void setFourthValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == lastDampSetting) return;
		lastDampSetting = value;

		// 0..100 maps to 0..-0.9, e.g. 50 gives -0.45.
		dampCoeff = -(value / 100.0f) * 0.90f;
	}

	@Override
	public int getFourthIndex()
	{
		return lastDampSetting;
	}

	@Override
	public void resetFirst()
	{
		timeIndex = -128;
	}

	@Override
	public void resetSecond()
	{
		mixIndex = -128;
	}

	@Override
	public void resetThird()
	{
		lastTimeSetting = -128;
	}

	@Override
	public void resetFourth()
	{
		lastDampSetting = -128;
	}
}
