package com.jalvilix.audio.efx.delay;

import com.jalvilix.audio.efx.Effect;

import unnamed.FormatUtils;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;

/**
 * <b>Stereo Delay</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the length of the delay time.
 * <br>The second parameter is the amount of feedback.
 * <br>The third parameter controls panning.
 * <br>The forth parameter controls the mix ratio between the effect and the original signal.<br>
 */

public class StereoDelay extends AbstractDelay
{
	public int		panParam	= -128,		panSetting	= 0;
	public float	panAmount	= 0,		wetLevel, dryLevel;
	public int		mixParam	= -128;

	public StereoDelay()
	{
		super(1000);
		displayName = "Stereo Delay";
		thirdLabel = "Pan";
		thirdShortLabel = "Pan";
		fourthLabel = "Mix";
		fourthShortLabel = "Mix";
		channelMode = 0;
	}

	@Override
	public void setThirdValue( int value)	  {
		if (value == panParam)  return;
		// paramToPan maps 0..100 to -100..100, so panAmount runs from -1 to 1, with 50 as centre.
		panSetting = paramToPan(panParam = value);
		panAmount = panSetting / (float) 100;		// in between -1...+1
	}

	@Override
	public void setFourthValue( int value)	  {
		if (value == mixParam)  return;
		mixParam = value;
		// Above 50, dry falls to 0 at 100. Below 50, wet rises from 0. At 50 both are 1, e.g. 75
		// gives dry 0.5.
		if (value > 50)  {
			wetLevel = 1;
			dryLevel = (50 - (value - 50))/(float) 50;
		 }
		else
		if (value < 50)  {
			dryLevel = 1;
			wetLevel = value/(float) 50;
		}
		else {
			wetLevel = 1;
			dryLevel = 1;
		}
	}

	@Override
	public void resetThird()  {
		panParam = -128;
	}

	@Override
	public void resetFourth()  {
		mixParam = -128;
	}

	@Override
	public void processBuffers( float initialBuffers[][], int bufferSize)
	{
		final float dryl = dryLevel, wetl = wetLevel;
		// Panning is ignored while Effect.verbose is set.
		final float pan = (Effect.verbose ? 0 : panAmount);
		int writepos = writeIndex, readpos, loc;
		int buflen = bufferLength;
		int delay = delaySamples;
		float fb = feedback;
		float monol, monor, dspl, dspr, dly;

		float bufferl[] = initialBuffers[0];
		float bufferr[] = initialBuffers[1];
		float delayLine[][] = buffers;
		float delay1l[] = delayLine[0];
		float delay1r[] = delayLine[1];
		for (int v = 0; v < bufferSize; ++v) {
			// Adding buflen keeps the operand of % non-negative while delaySamples does not exceed
			// bufferLength.
			readpos = (writepos + buflen - delay) % buflen;

			dspl = bufferl[v];
			dspr = bufferr[v];
			// Both delay lines are fed the same mono sum; only their gains differ.
			monol = monor = (dspl + dspr) * 0.5F;			// mono sum of both channels
			dly = delay1l[readpos];
			float dlyr = delay1r[readpos];
			if (dly > 1) dly = 0.998F; else if (dly < -1) dly = -0.998F; // limit feedback on risk of explosion
			if (dlyr > 1) dlyr = 0.998F; else if (dlyr < -1) dlyr = -0.998F; // limit feedback on risk of explosion
			// Positive pan attenuates the left feed by 1 - pan, negative pan the right feed by 1 +
			// pan, so pan 0.5 halves the left feed. Each line also takes the opposite line's
			// delayed signal as feedback.
			delay1l[writepos] = SoftClip.softMix(monol * fb * (pan >= 0 ? 1 - pan : 1), dlyr * fb );
			delay1r[writepos] = SoftClip.softMix(monor * fb * (pan <= 0 ? 1 + pan : 1), dly * fb );
			bufferl[v] = SoftClip.softMix(dspl * dryl, dly * wetl );	// no clipping necessary, must be done by feedback
			bufferr[v] = SoftClip.softMix(dspr * dryl, dlyr * wetl );	// no clipping necessary, must be done by feedback
			loc = writepos + 1;
			if (loc >= buflen) {
				loc %= buflen;											// prevents more than one overrun per cycle
			}
			writepos = loc;
		}
		writeIndex = writepos;
	}

	public int paramToPan( int value)  {
		// 0 gives -100, 50 gives 0, and 100 gives 100.
		return 2 * value - 100;
	}

	@Override
	public String formatThirdValue( int value)  {
		return FormatUtils.formatPan(paramToPan(value));
	}

	@Override
	public int getThirdIndex()  {
		return panParam;
	}

	@Override
	public int getFourthIndex()  {
		return mixParam;
	}

	@Override
	public void onTempoChanged()	{
		updateTaps();
	}

	@Override
	public void initialize( ResampledAudioSource dataSource, Oscillator oscillator)
	{
		super.initialize(dataSource, oscillator);
		wetLevel = 0.25F;
		dryLevel = 1;
	}

	@Override
	public void refreshRate() {
		resetAndSetFirst(delayValue);
	}

}
