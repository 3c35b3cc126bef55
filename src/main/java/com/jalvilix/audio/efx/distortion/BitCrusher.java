/*
 * Reduces both channels of a stereo block in two stages: sample-and-hold at a lower rate, then
 * rounding to a fixed number of amplitude steps, before the embedded one-band equalizer filters
 * the same buffers in place. Parameters three and four are only forwarded to that equalizer, and
 * its current indices are copied in the constructor. initialize must run before setSecondValue,
 * because the hold step is derived from the input sample rate. The hold counter carries from one
 * process call to the next, so holds span block boundaries.
 */
package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;
import com.jalvilix.audio.efx.Equalizer1BandA;

import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;

/**
 * <b>Bit Crusher</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the bit depth.
 * <br>The second parameter is the sample rate.
 * <br>The parameters third and forth are related to a parametric equalizer,
 * <br>which should define the tone of the effect according to the distortion intensity.<br>
 */

public class BitCrusher extends Effect
{
	/**
	 * -128 marks a parameter as not yet applied, so after a reset the next setter call with any
	 * real value gets past the unchanged-value check.
	 */
	public int			bitDepthParam	= -128,		rateParam		= -128;

    public Equalizer1BandA equalizer;
	public int			eqGainParam		= -128;
	public int			eqFreqParam		= -128;

	public float quantizeSteps		= Short.MAX_VALUE + 1;

	public int		holdRateHz		= 44100;
	/**
	 * holdCounter is the buffer-relative position of the next capture, and holdStep is input
	 * samples per held sample.
	 */
	public float	sampleRate, holdStep = 1, holdCounter = 0;
	public float[] heldSamples		= new float[2];

    public BitCrusher() {
        equalizer = new Equalizer1BandA();              		// EQ
        equalizer.channelMode = 0;
        eqGainParam = equalizer.getFirstIndex();
        eqFreqParam = equalizer.getSecondIndex();

        displayName = "Bit Crusher";

        firstLabel = "Bit-Depth";
        firstShortLabel = "B.Depth";
		secondLabel = "Smp-Rate";
		secondShortLabel = "S.Rate";
		thirdLabel = "EQ:gain";												// label for EQ is just to enable it to get enabled
		thirdShortLabel = "EQ:gn";
		fourthLabel = "EQ:freq";
		fourthShortLabel = "EQ:frq";
    }

	public static double log2( double x)    {
		 return Math.log(x) / Math.log(2);
	}

	@Override
	public void setThirdValue( int value)
	{
		if (value == eqGainParam)  return;
		eqGainParam = value;
		equalizer.setFirstValue(value);
	}

	@Override
	public void setFourthValue( int value)
	{
		if (value == eqFreqParam)  return;
		eqFreqParam = value;
		equalizer.setSecondValue(value);
	}

	@Override
	public void resetFirst()
	{
		bitDepthParam = -128;
	}

	@Override
	public void resetSecond()
	{
		rateParam = -128;
	}

	@Override
	public void resetThird()
	{
		eqGainParam = -128;
		equalizer.resetFirst();
	}

	@Override
	public void resetFourth()
	{
		eqFreqParam = -128;
		equalizer.resetSecond();
	}

	public float paramToQuantizeSteps( int value)	 {
		// Reversing the value with 100 - value means a higher parameter gives fewer steps; at
		// least three steps are always kept.
		float q = (float)(0 + 32768F * MathTables2.scaleCurveSteep(MathTables2.scaleCurveSteep(MathTables2.scaleCurveSteep(100 - value))) / 100F);	// up to 32768 steps, 20*log 32768 = 96.33 db
		return (q < 3 ? 3 : q);						// at least 3 steps
	}

	public float paramToRateHz( int value)  {
		return (float)(500 + 43600F * MathTables2.scaleCurve(100 - value) / 100F);		// 500..44100 Hz
	}

	@Override
	public String formatFirstValue( int value)	 {
		// Each step is counted on both signs, so the bit count is log2(2 * steps): 32768 steps
		// gives log2(65536) = 16, shown as "16.0bit", and 3 steps gives 2.58.
		float bits = (float) log2(2 * paramToQuantizeSteps(value));
		if (bits >= 10) {
			bits = Math.round(bits * 10);
			return Float.toString(bits / 10) + "bit";						// bit depth
		}
		else  {
			bits = Math.round(bits * 100);
			return Float.toString(bits / 100) + "bit";						// bit depth
		}
	}

	@Override
	public int getFirstIndex()  {
		return this.bitDepthParam;
	}

	@Override
	public int getSecondIndex()  {
		return this.rateParam;
	}

	@Override
	public String formatSecondValue( int value)  {
		return Integer.toString((int)paramToRateHz( value)) + "Hz";			// sample rate
	}

	@Override
	public String formatThirdValue(int value) {
		return equalizer.formatFirstValue(value);
	}

	@Override
	public int getThirdIndex() {
		return eqGainParam;
	}

	@Override
	public String formatFourthValue(int value) {
		return equalizer.formatSecondValue(value);
	}

	@Override
	public int getFourthIndex() {
		return eqFreqParam;
	}

	@Override		// RUNTIME METHODS
	public void initialize( ResampledAudioSource dataSource, Oscillator oscillator)
	{
		this.host = oscillator;
		equalizer.initialize( dataSource, oscillator);					// initialize the equalizer
		sampleRate =  dataSource.getSampleRateIn();
    }

	@Override
    public void process( float[][] inputs, float[][] resampledBuffers, int bufferSize)
	{
        float quantizeSteps = this.quantizeSteps;
        float holdStep = this.holdStep;

		// Only the first two channel arrays are read, so the input must hold at least two
		// channels.
		final float bufferl[] = inputs[0];
		final float bufferr[] = inputs[1];
        final float heldSamples[] = this.heldSamples;
        float holdCounter = this.holdCounter;

		// A new pair is captured whenever v reaches holdCounter. With holdStep 4, captures happen
		// at 0, 4, 8 and so on, and each held value repeats until the next capture.
		for (int v = 0; v < bufferSize; ++v) {
//	sample and hold at the reduced rate
			if (v >= holdCounter) {
				heldSamples[0] = bufferl[v];
				heldSamples[1] = bufferr[v];
				holdCounter += holdStep;
			}
//	quantize
			float dsp = heldSamples[0];
			// The cast truncates toward zero, so adding a sign-matched 0.5 rounds half away from
			// zero: with 3 steps, 0.5 gives 2 and so 0.667, and -0.5 gives -0.667.
			int clip = (int) (quantizeSteps * dsp + ((dsp < 0) ? -0.5F : 0.5F));
			float out = clip / quantizeSteps;
			if (out > 1) out = 1; else if (out < -1) out = -1;
			bufferl[v] = out;

			dsp = heldSamples[1];
			clip = (int) (quantizeSteps * dsp + ((dsp < 0) ? -0.5F : 0.5F));
        	out = clip / quantizeSteps;
			if (out > 1) out = 1; else if (out < -1) out = -1;
			bufferr[v] = out;
		}
		// Subtracting the block length moves the next capture point into the next block's index
		// range.
		this.holdCounter = holdCounter -= bufferSize;

		equalizer.process( inputs, resampledBuffers, bufferSize);
	}

	@Override
	public void resetCountdowns()  {
		equalizer.resetCountdowns();
	}

	@Override
	public void setFirstValue( int value)	  {
		if (value == bitDepthParam)  return;
		bitDepthParam = value;
		quantizeSteps = paramToQuantizeSteps( value);		// number of quantization steps
	}

	@Override
	public void setSecondValue( int value)	  {
		if (value == rateParam)  return;
		rateParam = value;
		float holdRate = paramToRateHz( value);
		// sampleRate is zero until initialize has run. For example, 44100 Hz in and 11025 Hz held
		// gives a step of 4.
		holdStep = (float)(sampleRate / holdRate);
		holdRateHz = (int)holdRate;
	}

}
