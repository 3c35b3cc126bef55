package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;
import com.jalvilix.audio.efx.Equalizer1BandA;

import unnamed.Oscillator;
import unnamed.ResampledAudioSource;

/**
 * <b>Abstract Distortion</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the gain which boosts the input signal.
 * <br>The second parameter lowers the output signal to prevent from clipping.
 * <br>The parameters third and forth are related to a parametric equalizer,
 * <br>which should define the tone of the effect according to the distortion intensity.<br>
 */

public abstract class AbstractDistortion extends Effect
{
	/**
	 * Subclasses shape the signal with driveAmount and outputLevel in process() and then run the
	 * equalizer. The third and fourth parameters only forward to it.
	 */
	public float		driveAmount		= 0;
	public float		outputLevel		= 1;

	public int			driveParam		= -128,		levelParam		= -128;
	public float		maxDrive;

	public Equalizer1BandA equalizer;
	public int			eqGainParam		= -128;
	public int			eqFreqParam		= -128;

    public AbstractDistortion(float maxDrive) {
        equalizer = new Equalizer1BandA();              		// EQ
        equalizer.channelMode = 0;
        // The mirrored indices start from the equalizer's own, so getThirdIndex and getFourthIndex
        // agree with it before any set call.
        eqGainParam = equalizer.getFirstIndex();
        eqFreqParam = equalizer.getSecondIndex();

       	this.maxDrive = maxDrive;

        displayName = "Distortion";

        firstLabel = "Gain";
        firstShortLabel = "Gain";
		secondLabel = "Level";
		secondShortLabel = "Level";
		thirdLabel = "EQ:gain";												// label for EQ is just to enable it to get enabled
		thirdShortLabel = "EQ:gn";
		fourthLabel = "EQ:freq";
		fourthShortLabel = "EQ:frq";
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
		driveParam = -128;
	}

	@Override
	public void resetSecond()
	{
		levelParam = -128;
	}

	@Override
	public void resetThird()
	{
		// Both the mirror and the equalizer are reset, so the next set call reaches the equalizer
		// even for an unchanged value.
		eqGainParam = -128;
		equalizer.resetFirst();
	}

	@Override
	public void resetFourth()
	{
		eqFreqParam = -128;
		equalizer.resetSecond();
	}

	@Override
	public int getFirstIndex()
	{
		return driveParam;
	}

	@Override
	public int getSecondIndex()
	{
		return levelParam;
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
		// The equalizer gets its own initialize with the same source and host.
		equalizer.initialize( dataSource, oscillator);					// initialize the equalizer
    }



	@Override
	public void resetCountdowns() {
		equalizer.resetCountdowns();
	}

	@Override
	public void setFirstValue( int value)
	{
		if (value == driveParam)  return;
		driveParam = value;
		// Gives 0..maxDrive for 0..100. Subclasses add 1, so the gain never falls below unity.
		driveAmount = (maxDrive * value / 100);
    }

	@Override
	public void setSecondValue( int value)
	{
		if (value == levelParam)  return;
		levelParam = value;
		// 100 gives unity, and 0 silences the output.
		outputLevel = value/100F;
	}
}
