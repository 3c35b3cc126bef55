package com.jalvilix.audio.efx.delay;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;
import unnamed.SoftClip;

/**
 * <b>Single X-Delay</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the length of the delay time.
 * <br>The second parameter is the amount of feedback.
 * <br>The third parameter controls the mix ratio between the effect and the original signal.<br>
 * <br>This class is a mono delay which panpots the echo signals to both opposite channels
 * <br>like an X "crossed".
 */

public class SingleXDelay extends AbstractDelay
{
	/**
	 * Both delay lines take their input from the opposite channel, so echoes alternate sides.
	 */
	public float wetLevel, dryLevel;

	public int mixParam = -128;

	public SingleXDelay()
	{
		super(1000);
		displayName = "Single X-Delay";
		thirdLabel = "Mix";
		thirdShortLabel = "Mix";
		fourthLabel = null;
		fourthShortLabel = null;
		channelMode = 0;
	}


	@Override
	public void setThirdValue( int value)	  {
		if (value == mixParam)  return;
		mixParam = value;
		// Above 50, dry falls to 0 at 100 while wet stays 1. Below 50, wet rises from 0 at 0. At
		// 50 both are 1. E.g. 75 gives dry 0.5, and 25 gives wet 0.5.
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
		mixParam = -128;
	}

	@Override
	public void processBuffers( float initialBuffers[][], int bufferSize)
	{
		final float dryl = dryLevel, wetl = wetLevel;
		int writepos = writeIndex, readpos, loc;
		int buflen = bufferLength;
		int delay = delaySamples;
		float fb = feedback;
		float dspl, dspr;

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
			float dlyl0 = delay1l[readpos];
			float dlyr0 = delay1r[readpos];
			if (dlyl0 > 1) dlyl0 = 0.998F; else if (dlyl0 < -1) dlyl0 = -0.998F; // limit feedback on risk of explosion
			if (dlyr0 > 1) dlyr0 = 0.998F; else if (dlyr0 < -1) dlyr0 = -0.998F; // limit feedback on risk of explosion
			// Each line is fed from the opposite channel's input and delayed signal, which crosses
			// the echoes.
			delay1l[writepos] = SoftClip.softMix(dspr * fb, dlyr0 * fb );
			delay1r[writepos] = SoftClip.softMix(dspl * fb, dlyl0 * fb );
			bufferl[v] = SoftClip.softMix(dspl * dryl, dlyl0 * wetl );
			bufferr[v] = SoftClip.softMix(dspr * dryl, dlyr0 * wetl );	// no clipping necessary, must be done by feedback
			loc = writepos + 1;
			if (loc >= buflen) {
				loc %= buflen;											// prevents more than one overrun per cycle
			}
			writepos = loc;
		}
		writeIndex = writepos;
	}

	@Override
	public String formatThirdValue( int value)  {
		return Integer.toString(value);
	}

	@Override
	public int getThirdIndex()  {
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
		// These levels apply until the mix parameter is first set.
		wetLevel = 0.25F;
		dryLevel = 1;
	}

	@Override
	public void refreshRate() {
		resetAndSetFirst(delayValue);
	}

}
