/*
 * Implements an eight-band vocoder: eight modulator filters split the input block, an envelope
 * follower measures each band's level, and that level scales the matching band of a carrier signal
 * before all eight carrier bands are summed. The carrier is the sidechain buffer when one is
 * given; otherwise two sawtooth waves are generated per block and passed through a fixed filter.
 * Subclasses only supply the eight band frequencies, and initialize must run before process
 * because it creates every filter, follower and buffer. Each of the four parameters sets one gain
 * shared by a pair of bands, and the summed result is boosted and soft-clipped in place.
 */
package com.jalvilix.audio.efx.vocoder;

import com.jalvilix.audio.efx.Effect;

import unnamed.Defaults;
import unnamed.ResampledAudioSource;
import unnamed.EnvelopeFollower;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResonantFilter;
import unnamed.SoftClip2;
import unnamed.SpectrumAccumulator;

/**
 * Per-band state is kept in numbered field groups, where suffix n belongs to band n throughout
 * filters, buffers, followers and ramp values.
 */
public abstract class Vocoder extends Effect
{
	/**
	 * Gain applied to bands 1 and 2, from the first parameter.
	 */
	public float modulatorGain = 0.0f;
	/**
	 * Gain applied to bands 3 and 4, from the second parameter.
	 */
	public float carrierGain = 0.0f;

	/**
	 * Last index seen by setFirstValue; -128 marks it unset, so any other index recomputes the
	 * gain.
	 */
	public int modulatorSetting = -128;
	public int carrierSetting = -128;

	/**
	 * Gain applied to bands 5 and 6, from the third parameter.
	 */
	public float gainSetting12 = 0.0f;
	public int gainSettingA = -128;

	/**
	 * Gain applied to bands 7 and 8, from the fourth parameter.
	 */
	public float gainSetting34 = 0.0f;
	public int gainSettingC = -128;

	/**
	 * Each filters its own copy of the input block at the band's frequency; bands 1 and 8 use
	 * different filter types from the inner six.
	 */
	public ResonantFilter modulatorBand1, modulatorBand2,
		modulatorBand3, modulatorBand4,
		modulatorBand5, modulatorBand6,
		modulatorBand7, modulatorBand8;

	/**
	 * Carrier filters share the modulator bands' frequencies, so the level measured in band n
	 * shapes the same band of the carrier.
	 */
	public ResonantFilter carrierBand1, carrierBand2,
		carrierBand3, carrierBand4,
		carrierBand5, carrierBand6,
		carrierBand7, carrierBand8;

	/**
	 * Scratch copies of the input, one per band, so that filtering one band leaves audioBuffer
	 * intact for the next band to copy.
	 */
	public float[][]	modulatorBuffer1, modulatorBuffer2,
		modulatorBuffer3, modulatorBuffer4,
		modulatorBuffer5, modulatorBuffer6,
		modulatorBuffer7, modulatorBuffer8;

	public float[][]	carrierBuffer1, carrierBuffer2,
		carrierBuffer3, carrierBuffer4,
		carrierBuffer5, carrierBuffer6,
		carrierBuffer7, carrierBuffer8;

	/**
	 * process calls follow on each band's filtered modulator and then reads its gain and smoothing
	 * fields.
	 */
	public EnvelopeFollower bandFollower1, bandFollower2,
		bandFollower3, bandFollower4,
		bandFollower5, bandFollower6,
		bandFollower7, bandFollower8;

	/**
	 * Ramp endpoints handed to accumulateRamp; each keeps the value computed in the previous
	 * block, so a band's ramp starts from where the last block left it.
	 */
	public float gainStart1, gainEnd1;
	public float gainStart2, gainEnd2;
	public float gainStart3, gainEnd3;
	public float gainStart4, gainEnd4;

	public float gainStart5, gainEnd5;
	public float gainStart6, gainEnd6;
	public float gainStart7, gainEnd7;
	public float gainStart8, gainEnd8;

	// band frequencies, passed in by the subclasses
	public final float bandFreq1;
	public final float bandFreq2;
	public final float bandFreq3;
	public final float bandFreq4;
	public final float bandFreq5;
	public final float bandFreq6;
	public final float bandFreq7;
	public final float bandFreq8;

	/**
	 * Builds one band filter bound to the stream properties, of the given type at a fixed cutoff
	 * and resonance index 0.
	 */
	public static ResonantFilter createBandFilter(float cutoff,
		int type, ResampledAudioSource fxProps)
	{
		ResonantFilter filter = new ResonantFilter(50, 14000, 10, 10);
		filter.configure(fxProps);
		filter.setFilterType(type);
		filter.setCutoff(cutoff);
		filter.setResonanceIndex(0);
		return filter;
	}

	/**
	 * Type 9 is used for modulator bands 2 to 7 and for all eight carrier bands.
	 */
	public static ResonantFilter createDefaultBandFilter(float cutoff,
		ResampledAudioSource fxProps)
	{
		return createBandFilter(cutoff, 9, fxProps);
	}

	/**
	 * The eight frequencies are taken in band order and are final, so a subclass fixes the layout
	 * once at construction.
	 */
	public Vocoder(float f1, float f2, float f3, float f4,
		float f5, float f6, float f7, float f8)
	{
		bandFreq1 = f1;
		bandFreq2 = f2;
		bandFreq3 = f3;
		bandFreq4 = f4;
		bandFreq5 = f5;
		bandFreq6 = f6;
		bandFreq7 = f7;
		bandFreq8 = f8;

		displayName = "Vocoder (8-Band)";

		firstLabel = "Gain 1+2";
		firstShortLabel = "G 1+2";

		secondLabel = "Gain 3+4";
		secondShortLabel = "G 3+4";

		thirdLabel = "Gain 5+6";
		thirdShortLabel = "G 5+6";

		fourthLabel = "Gain 7+8";
		fourthShortLabel = "G 7+8";

		autoGain = true;
	}

	/**
	 * Builds all per-band objects and the internal carrier generator from the stream properties;
	 * process depends on every field set here.
	 */
	@Override
	public void initialize(ResampledAudioSource fxProps,
		Oscillator paramSet)
	{
		this.host = paramSet;

		modulatorBand1 = createBandFilter(bandFreq1,
			1, fxProps);
		modulatorBand2 = createDefaultBandFilter(bandFreq2, fxProps);
		modulatorBand3 = createDefaultBandFilter(bandFreq3, fxProps);
		modulatorBand4 = createDefaultBandFilter(bandFreq4, fxProps);
		modulatorBand5 = createDefaultBandFilter(bandFreq5, fxProps);
		modulatorBand6 = createDefaultBandFilter(bandFreq6, fxProps);
		modulatorBand7 = createDefaultBandFilter(bandFreq7, fxProps);
		modulatorBand8 = createBandFilter(bandFreq8,
			2, fxProps);

		carrierBand1 = createBandFilter(bandFreq1,
			9, fxProps);
		carrierBand2 = createDefaultBandFilter(bandFreq2, fxProps);
		carrierBand3 = createDefaultBandFilter(bandFreq3, fxProps);
		carrierBand4 = createDefaultBandFilter(bandFreq4, fxProps);
		carrierBand5 = createDefaultBandFilter(bandFreq5, fxProps);
		carrierBand6 = createDefaultBandFilter(bandFreq6, fxProps);
		carrierBand7 = createDefaultBandFilter(bandFreq7, fxProps);
		carrierBand8 = createBandFilter(bandFreq8,
			9, fxProps);

		// Every buffer is channelCount by bufferFrames, so process needs at least two channels and
		// a sampleLength no larger than bufferFrames.
		modulatorBuffer1 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer2 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer3 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer4 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer5 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer6 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer7 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		modulatorBuffer8 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer1 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer2 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer3 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer4 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer5 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer6 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer7 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		carrierBuffer8 = new float[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		// All eight followers are built with the same argument, so bands differ only in filter
		// frequency and gain.
		bandFollower1 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower2 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower3 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower4 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower5 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower6 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower7 = new EnvelopeFollower(fxProps, 0.025f);
		bandFollower8 = new EnvelopeFollower(fxProps, 0.025f);

		this.outputStage = new SpectrumAccumulator(fxProps);

		// Period in samples is the sample rate divided by a default value, truncated to int; it
		// must exceed 1, or the phase increment in process is not finite.
		noisePeriodA = (int) (fxProps.getSampleRateIn() / Defaults.getValue(3, 0));
		noisePhaseA = 0;

		noisePeriodB = (int) (fxProps.getSampleRateIn() / Defaults.getValue(4, 0));
		noisePhaseB = 0;

		// Holds the generated carrier when no sidechain is supplied.
		noiseBuffer = new float	[fxProps.getChannelCount()]
			[fxProps.getBufferFrames()];

		// Applied only to the generated carrier; a sidechain carrier is used unfiltered.
		noiseFilter = new ResonantFilter();
		noiseFilter.configure(fxProps);
		noiseFilter.setFilterType(2);
		noiseFilter.setCutoff(423.0f);
		noiseFilter.setResonanceIndex(0);
	}

	public SpectrumAccumulator outputStage;

	public int noisePeriodA;
	public int noisePhaseA;

	public int noisePeriodB;
	public int noisePhaseB;

	public float[][] noiseBuffer;

	// filters the internally generated carrier signal
	public ResonantFilter noiseFilter;

	/**
	 * The second buffer is the carrier: when it is null, an internal carrier is generated into the
	 * noiseBuffer field and used instead.
	 */
	@Override
	public void process(float[][] audioBuffer, float[][] noiseBuffer,
		int sampleLength)
	{
		// without a sidechain signal, an internal carrier is generated
		if (noiseBuffer == null)
		{
			// The parameter is reassigned to the field buffer so that the band loop below reads
			// the carrier from the same variable in either case.
			noiseBuffer = this.noiseBuffer;

			final int periodA = this.noisePeriodA;
			// The increment spreads a drop of 2 over period-1 steps; with a period of 100 it is
			// 2/99, so phase 0 gives 1.0 and phase 99 gives -1.0.
			final float phaseAInc = 2.0f / (periodA - 1);
			int phaseA = this.noisePhaseA;

			final int periodB = this.noisePeriodB;
			final float phaseBInc = 2.0f / (periodB - 1);
			int phaseB = this.noisePhaseB;

			float[][] destBuffer = noiseBuffer;

			for (int sample = 0; sample < sampleLength; sample++)
			{
				// two descending sawtooth waves, combined into one sample
				float unvoicedSampleA = 1.0f - (phaseA * phaseAInc);
				float unvoicedSampleB = 1.0f - (phaseB * phaseBInc);

				// The two sawtooth values are merged by SoftClip2.softClip into the one carrier
				// sample.
				float unvoicedSample = SoftClip2.softClip(unvoicedSampleA, unvoicedSampleB);

				// Channels 0 and 1 receive the same value, so the generated carrier is identical
				// on both sides.
				destBuffer[0][sample] = destBuffer[1][sample] = unvoicedSample;

				// advance both phases
				if (++phaseA >= periodA) phaseA -= periodA;
				// Subtracting the period returns the phase to 0 at the end of each cycle.
				if (++phaseB >= periodB) phaseB -= periodB;
			}

			// Phases are stored back so the waveforms continue without a jump in the next block.
			this.noisePhaseA = phaseA;
			this.noisePhaseB = phaseB;

			noiseFilter.processBlock(noiseBuffer, sampleLength, false, 0);
		}

		// Called once per block, before any band adds into the accumulator.
		outputStage.markReset();

		float[]	audioLeft = audioBuffer[0],
				audioRight = audioBuffer[1];

		final int sampleCount = sampleLength;

		// Band sequence: copy the input, filter it, measure its envelope, then filter a copy of
		// the carrier and add it to the accumulator with a gain ramp.
		System.arraycopy(audioLeft, 0, modulatorBuffer1[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer1[1], 0, sampleCount);
		modulatorBand1.processBlock(modulatorBuffer1, sampleCount, false, 0);
		bandFollower1.follow(modulatorBuffer1, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer1[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer1[1], 0, sampleCount);
		carrierBand1.processBlock(carrierBuffer1, sampleCount, false, 0);
		// Java evaluates arguments left to right, so the old gainStart1 is passed before the
		// assignment stores the new value, which is passed as the next argument; the same holds
		// for gainEnd1.
		outputStage.accumulateRamp(carrierBuffer1, sampleCount,
			gainStart1, gainStart1 = bandFollower1.gain * modulatorGain,
			gainEnd1, gainEnd1 = modulatorGain * bandFollower1.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer2[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer2[1], 0, sampleCount);
		modulatorBand2.processBlock(modulatorBuffer2, sampleCount, false, 0);
		bandFollower2.follow(modulatorBuffer2, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer2[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer2[1], 0, sampleCount);
		carrierBand2.processBlock(carrierBuffer2, sampleCount, false, 0);
		outputStage.accumulateRamp(carrierBuffer2, sampleCount,
			gainStart2, gainStart2 = bandFollower2.gain * modulatorGain,
			gainEnd2, gainEnd2 = modulatorGain * bandFollower2.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer3[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer3[1], 0, sampleCount);
		modulatorBand3.processBlock(modulatorBuffer3, sampleCount, false, 0);
		bandFollower3.follow(modulatorBuffer3, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer3[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer3[1], 0, sampleCount);
		carrierBand3.processBlock(carrierBuffer3, sampleCount, false, 0);
		// Bands 3 and 4 are scaled by carrierGain, the second parameter.
		outputStage.accumulateRamp(carrierBuffer3, sampleCount,
			gainStart3, gainStart3 = bandFollower3.gain * carrierGain,
			gainEnd3, gainEnd3 = carrierGain * bandFollower3.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer4[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer4[1], 0, sampleCount);
		modulatorBand4.processBlock(modulatorBuffer4, sampleCount, false, 0);
		bandFollower4.follow(modulatorBuffer4, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer4[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer4[1], 0, sampleCount);
		carrierBand4.processBlock(carrierBuffer4, sampleCount, false, 0);
		outputStage.accumulateRamp(carrierBuffer4, sampleCount,
			gainStart4, gainStart4 = bandFollower4.gain * carrierGain,
			gainEnd4, gainEnd4 = carrierGain * bandFollower4.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer5[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer5[1], 0, sampleCount);
		modulatorBand5.processBlock(modulatorBuffer5, sampleCount, false, 0);
		bandFollower5.follow(modulatorBuffer5, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer5[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer5[1], 0, sampleCount);
		carrierBand5.processBlock(carrierBuffer5, sampleCount, false, 0);
		// Bands 5 and 6 are scaled by gainSetting12, the third parameter.
		outputStage.accumulateRamp(carrierBuffer5, sampleCount,
			gainStart5, gainStart5 = bandFollower5.gain * gainSetting12,
			gainEnd5, gainEnd5 = gainSetting12 * bandFollower5.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer6[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer6[1], 0, sampleCount);
		modulatorBand6.processBlock(modulatorBuffer6, sampleCount, false, 0);
		bandFollower6.follow(modulatorBuffer6, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer6[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer6[1], 0, sampleCount);
		carrierBand6.processBlock(carrierBuffer6, sampleCount, false, 0);
		outputStage.accumulateRamp(carrierBuffer6, sampleCount,
			gainStart6, gainStart6 = bandFollower6.gain * gainSetting12,
			gainEnd6, gainEnd6 = gainSetting12 * bandFollower6.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer7[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer7[1], 0, sampleCount);
		modulatorBand7.processBlock(modulatorBuffer7, sampleCount, false, 0);
		bandFollower7.follow(modulatorBuffer7, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer7[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer7[1], 0, sampleCount);
		carrierBand7.processBlock(carrierBuffer7, sampleCount, false, 0);
		// Bands 7 and 8 are scaled by gainSetting34, the fourth parameter.
		outputStage.accumulateRamp(carrierBuffer7, sampleCount,
			gainStart7, gainStart7 = bandFollower7.gain * gainSetting34,
			gainEnd7, gainEnd7 = gainSetting34 * bandFollower7.smoothing);

		System.arraycopy(audioLeft, 0, modulatorBuffer8[0], 0, sampleCount);
		System.arraycopy(audioRight, 0, modulatorBuffer8[1], 0, sampleCount);
		modulatorBand8.processBlock(modulatorBuffer8, sampleCount, false, 0);
		bandFollower8.follow(modulatorBuffer8, sampleCount);
			System.arraycopy(noiseBuffer[0], 0, carrierBuffer8[0], 0, sampleCount);
			System.arraycopy(noiseBuffer[1], 0, carrierBuffer8[1], 0, sampleCount);
		carrierBand8.processBlock(carrierBuffer8, sampleCount, false, 0);
		outputStage.accumulateRamp(carrierBuffer8, sampleCount,
			gainStart8, gainStart8 = bandFollower8.gain * gainSetting34,
			gainEnd8, gainEnd8 = gainSetting34 * bandFollower8.smoothing);

		// The band sum overwrites audioBuffer, so none of the dry input remains in the output.
		outputStage.copyTo(audioBuffer, sampleCount);

		// soft-saturating soft-clip

		float[] leftInputBuffer = audioBuffer[0],
			rightInputBuffer = audioBuffer[1];

		// Each summed sample is multiplied by 16 before the curve; a sum of 0.05 becomes 0.8 and
		// leaves as 0.88 - 0.1024 = 0.7776.
		for (int sample = 0; sample < sampleCount; sample++)
		{
			// boost the summed band level
			float a = leftInputBuffer[sample]
				* 16.0f;

			float b = rightInputBuffer[sample]
				* 16.0f;

			final float aOut, bOut;

			// clipping threshold where the polynomial curve
			// reaches the clamp value
			final float C = 1.25f;

			// At |a| = 1.25 the polynomial gives 1.375 - 0.390625 = 0.984375, equal to the clamp,
			// so the output is continuous at the threshold.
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

			leftInputBuffer[sample] = aOut;
			rightInputBuffer[sample] = bOut;
		}
	}

	/**
	 * Clears the 24 band filter and follower states; the ramp endpoints, noise phases and noise
	 * filter are left as they were.
	 */
	@Override
	public void resetCountdowns()
	{
		modulatorBand1.reset();
		modulatorBand2.reset();
		modulatorBand3.reset();
		modulatorBand4.reset();
		modulatorBand5.reset();
		modulatorBand6.reset();
		modulatorBand7.reset();
		modulatorBand8.reset();

		carrierBand1.reset();
		carrierBand2.reset();
		carrierBand3.reset();
		carrierBand4.reset();
		carrierBand5.reset();
		carrierBand6.reset();
		carrierBand7.reset();
		carrierBand8.reset();

		bandFollower1.reset();
		bandFollower2.reset();
		bandFollower3.reset();
		bandFollower4.reset();
		bandFollower5.reset();
		bandFollower6.reset();
		bandFollower7.reset();
		bandFollower8.reset();
	}

	/**
	 * A gain is the table value for the index divided by 100; repeated indices return early and
	 * leave the gain untouched.
	 */
	@Override
	public void setFirstValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == modulatorSetting) return;
		modulatorSetting = value;
		this.modulatorGain = (MathTables2.lookup(value) / 100.0f);
	}

	@Override
	public int getFirstIndex()
	{
		return this.modulatorSetting;
	}

	@Override
	public void setSecondValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == carrierSetting) return;
		carrierSetting = value;
		this.carrierGain = MathTables2.lookup(value) / 100.0f;
	}

	@Override
	public int getSecondIndex()
	{
		return this.carrierSetting;
	}

	@Override
	public void setThirdValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == gainSettingA) return;
		gainSettingA = value;
		this.gainSetting12 = MathTables2.lookup(value) / 100.0f;
	}

	@Override
	public int getThirdIndex()
	{
		return this.gainSettingA;
	}

	@Override
	public void setFourthValue(int value)
	{
		// ignore values that don't actually result in any change
		if (value == gainSettingC) return;
		gainSettingC = value;
		this.gainSetting34 = MathTables2.lookup(value) / 100.0f;
	}

	@Override
	public int getFourthIndex()
	{
		return this.gainSettingC;
	}

	/**
	 * Resetting to the -128 sentinel makes the next setFirstValue call recompute the gain, even
	 * when its index is unchanged.
	 */
	@Override
	public void resetFirst()
	{
		modulatorSetting = -128;
	}

	@Override
	public void resetSecond()
	{
		carrierSetting = -128;
	}

	@Override
	public void resetThird()
	{
		gainSettingA = -128;
	}

	@Override
	public void resetFourth()
	{
		gainSettingC = -128;
	}
}
