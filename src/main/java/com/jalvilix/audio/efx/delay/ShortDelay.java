package com.jalvilix.audio.efx.delay;

import com.jalvilix.audio.efx.Effect;

import unnamed.FormatUtils;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;
import unnamed.SynthVoice2;

/**
 * <b>Short Delay</b>
 * <br>Available parameters:<br>
 * <br>The first parameter is the length of the delay time in milliseconds, ranging from 2 to 150 ms.
 * <br>The second parameter is the amount of feedback.
 * <br>The third parameter specifies the L.F.O.'s frequency.
 * <br>The forth parameter specifies the L.F.O.'s intensity.<br>
 * <br>The encapsulated L.F.O. modulates the feedback loop.
 */

public class ShortDelay extends Effect
{
	/**
	 * targetDelayMs holds the delay the delay lines were last laid out for. process() resamples
	 * when currentDelayMs differs, then copies currentDelayMs into it.
	 */
	public float targetDelayMs = 1000, currentDelayMs;
	public float feedback = 0.5F, currentFeedback = 0.5F;
	public float lfoDepth;

	public int bufferLength, bufferPos = 0, sampleRate;
	/**
	 * resampleBuffer has the same shape as delayLines. process() swaps the two instead of
	 * allocating on the audio path.
	 */
	public float[][] delayLines, resampleBuffer;

	/**
	 * -128 marks a parameter as not applied. Each setter returns early on a value equal to the
	 * stored one, so the reset methods store -128 to force the next call through.
	 */
	public int delayParam = -128, delayOffset = 0;
	public int feedbackParam = -128;
	public int lfoRateParam = -128, lfoDepthParam = -128;
	/**
	 * Feedback modulation is recomputed only on samples whose index has none of these bits set.
	 */
	public final static int	controlMask		= SynthVoice2.MAX_INDEX;
	public final float		maxFeedback;
	public final float[]		tempoDivisions	= new float[18];

    public ShortDelay()
    {
        displayName = "Short Delay";

        firstLabel = "Delay";
        firstShortLabel = "Delay";
		secondLabel = "Feedback";
		secondShortLabel = "Feedb";
		thirdLabel = "LFO:rate";
		thirdShortLabel = "LFO:r";
		fourthLabel = "LFO:depth";
		fourthShortLabel = "LFO:d";

		maxFeedback = 0.9745F;
		hasRate = true;
		channelMode = 2;
    }

	@Override
	public void setThirdValue( int value)
	{
		if (value == lfoRateParam)  return;		//call at runtime: waste of performance
		lfoRateParam = value;

		// tempoDivisions is zero in every entry until onTempoChanged() has filled it.
		float rate = (float)(tempoSync ? tempoDivisions[ paramToTableIndex(value) ]			// efficient for tempoSync check
					: paramToLfoRate(value));
		host.setFrequency( rate);
	}

	@Override
	public void setFourthValue( int value)
	{
		if (value == lfoDepthParam)  return;	//call at runtime: waste of performance
		lfoDepthParam = value;
		// Maps 0..100 to 0.01..1.0, e.g. 50 gives 0.505.
		lfoDepth = (float)( 0.01F + 0.99F * value / 100);
	}

	@Override
	public void resetFirst()
	{
		delayParam = -128;
	}

	@Override
	public void resetSecond()
	{
		feedbackParam = -128;
	}

	@Override
	public void resetThird()
	{
		lfoRateParam = -128;
	}

	@Override
	public void resetFourth()
	{
		lfoDepthParam = -128;
	}

	/**
	 * 100 gives 150 ms, and the result is floored at 2 ms. E.g. 50 gives 75 ms, and 1 gives 1.5,
	 * which is raised to 2.
	 */
	public float paramToDelayMs( int value) {
		float dly = 150F * value / 100F;
		return (dly < 2 ? 2 : dly);
	}

	public float paramToLfoRate( int value)  {
		return (float)( 0.01F + 49.99F * MathTables2.scaleCurve(value) / 100);
	}

	/**
	 * Splits 0..100 into 18 bands of about 5.56 and reverses their order: 0 gives 17, 50 gives 17
	 * - 9 = 8, and 100 gives 0.
	 */
	public int paramToTableIndex( int value)  {
		int tabindex = tempoDivisions.length;
		int index = (int)(value / (100F / tabindex));						// safe between 0...(tabindex-1)
		if (index >= tabindex)  index = tabindex - 1;						// prevent from index overflow if value = 100
		return (--tabindex - index);
	}

	@Override
	public String formatFirstValue( int value) {
		int delay = (int) paramToDelayMs(value);
		return Integer.toString(delay) + "ms";
	}

	@Override
	public int getFirstIndex() {
		return delayParam;
	}

	@Override
	public int getSecondIndex() {
		return feedbackParam;
	}

	@Override
	public int getThirdIndex() {
		return lfoRateParam;
	}

	@Override
	public int getFourthIndex() {
		return lfoDepthParam;
	}

	@Override
	public String formatThirdValue( int value)  {
		return (tempoSync ? beatDivisionNames[ paramToTableIndex(value)]
					: FormatUtils.formatRate(paramToLfoRate( value)));
	}

	/**
	 * Each sample is read at pos and written delayOffset samples ahead, so it returns after
	 * delayOffset samples. Both buffers and delayLines need at least two channels.
	 */
	public void processDelay( float buffers[][], int bufferSize)
	{
		final boolean usesbuffer = usesBuffer;

		final float buffer[] = host.buffer;
		final float lfodepth = lfoDepth;										// providing local access for better performance

		int pos = bufferPos;
		final int buflen = bufferLength;
		final int delay = delayOffset;
		final float feedbck = feedback;
		float feedb = currentFeedback;

		final float bufferl[] = buffers[0];
		final float bufferr[] = buffers[1];
		final float delayLine[][] = delayLines;
		final float delayl[] = delayLine[0];
		final float delayr[] = delayLine[1];
		final int cntrlmask = controlMask;
		int loc;

		for (int v = 0; v < bufferSize; ++v) {
			loc = (pos + delay) % buflen;

			// The host buffer is expected in -1..1, so envf lies in 0..1.
			if ((usesbuffer) && ((v & cntrlmask) == 0)) {						// calculate envelope on every x buffer
				final float envf = (0.5F + 0.5F * buffer[v]);					// transform to unipolar envelope
				// feedb first holds the ceiling, then becomes the modulated value unless that
				// exceeds it. With feedback 0.5, depth 1 and envf 1, mod reaches exactly 0.9745.
				feedb = maxFeedback;
				float mod = feedbck + lfodepth * (feedb - feedbck) * envf;		// vibration symmetric to effect switch;
				if (mod > feedb)  mod = feedb;									// never exceed the maximum feedback
				else  feedb = mod;
			}
			float dspl, dspr, dly;
			dly = delayl[pos];
			if (dly > 1) dly = 0.998F; else if (dly < -1) dly = -0.998F;				// limit feedback on risk of explosion, 1 not allowed, because overflow yet possible
			dspl = bufferl[v];
			// Only the path written back into the line is scaled by feedb. The output mix below
			// takes dry and delayed signal unscaled.
			delayl[loc] = SoftClip.softMix(dspl * feedb, dly * feedb );
			bufferl[v] = SoftClip.softMix(dspl, dly );							// no clipping necessary, must be done by feedback

			dly = delayr[pos];
			if (dly > 1) dly = 0.998F; else if (dly < -1) dly = -0.998F;		// limit feedback on risk of explosion
			dspr = bufferr[v];
			delayr[loc] = SoftClip.softMix(dspr * feedb, dly * feedb);
			bufferr[v] = SoftClip.softMix(dspr, dly);							// no clipping necessary, must be done by feedback

			pos++;
			if (pos >= buflen) {
				pos %= buflen;													// prevents more than one overrun per cycle
			}
		}
		// Saved for the next block. When usesBuffer is false, feedb keeps the value set by
		// setSecondValue.
		bufferPos = pos;
		currentFeedback = feedb;
	}


	@Override
	public void onTempoChanged()  {
        // 0.016666668 is 1/60. 120 bpm gives 2 beats per second, and dividing by 4 gives 0.5 Hz
        // before the division table is applied.
        float  beatRate = (float)( tempo * 0.016666668F / 4);				// transform bpm to Hz
		for (int v = tempoDivisions.length; --v >= 0; )		 {
		    tempoDivisions[v] = beatRate / Effect.beatDivisionValues[v];
		}
        // setThirdValue would return early on the unchanged lfoRateParam, so the stored value is
        // pushed again through resetAndSetThird to pick up the new table.
        resetAndSetThird(lfoRateParam);
	}


    // RUNTIME METHODS
    
    @Override
	public void process( float[][] initialBuffers, float[][] resampledBuffers, int bufferSize)
    {
		float targetdelay = targetDelayMs;
		float currdelay = currentDelayMs;
		// A changed delay time rescales the stored echoes by reading with step old/new. E.g. going
		// from 100 ms to 50 ms gives step 2, which keeps every second sample.
		if (targetdelay != currdelay)
		{
			float step = targetdelay / currdelay;
			int delaypos = bufferPos;
			float[][] delaylines = delayLines;
			int channels = delaylines.length;

			float pos = (float)delaypos;
			for (int t = 0; t < bufferLength; ++t) {
				if (pos >= bufferLength)  pos %= bufferLength;
				int iPos = (int) pos;
				for (int u = 0; u < channels; ++u) {
					resampleBuffer[u][t] = delaylines[u][iPos];
				}
				pos += step;
			}
			// The resampled data starts at the old read position, so the position restarts at 0.
			bufferPos = 0;
			delayLines = resampleBuffer;					// swap buffers for resampling
			resampleBuffer = delaylines;
		}
		targetDelayMs = currdelay;
		processDelay( initialBuffers, bufferSize);
	}

	@Override
	public void initialize( ResampledAudioSource dataSource, Oscillator oscillator)
	{
		this.host = oscillator;
		sampleRate = dataSource.getSampleRateIn();
		// At 44100 Hz this is 6615 samples.
		bufferLength = (int)(0.15F * sampleRate);												// buffer length for 150 ms, long enough for all delay time needs
		delayLines = allocateBuffers( dataSource.getChannelCount(), bufferLength, 0);
		lfoDepth = 0.3F;
		resampleBuffer = allocateBuffers( dataSource.getChannelCount(), bufferLength, 1);
	}

	@Override
	public void refreshRate() {
        resetAndSetThird(lfoRateParam);
	}

	@Override
	public void resetCountdowns()
	{
		int buflen = bufferLength;
		final float[][] delaylines = delayLines;
		final float[][] resamplebufs = resampleBuffer;
		int channels = delaylines.length;
		// Clears both sample sets, so no old echoes survive a later swap, and rewinds the
		// position.
		for (int u = 0; u < channels; ++u)
		{
			float[] delayline = delaylines[u];
			float[] resamplebuf = resamplebufs[u];
			for (int v = 0; v < buflen; ++v)
			{
				delayline[v] = 0F;
				resamplebuf[v] = 0F;
			}
		}
		bufferPos = 0;
	}

	@Override
	public void setFirstValue( int value)
	{
		if (value == delayParam)  return;								// skip unchanged values, as this method is called at runtime
		delayParam = value;
		currentDelayMs = paramToDelayMs( value);
		float dly = currentDelayMs;
		// Converts ms to samples as dly / 1000 * sampleRate, e.g. 75 ms at 44100 Hz gives 3307.
		delayOffset = (int)(dly / 150F * 0.15F * sampleRate);			// must be > 0
	}

	@Override
	public void setSecondValue( int value)
	{
		if (value == feedbackParam)  return;
		feedbackParam = value;
		// Maps 0..100 to 0..maxFeedback, e.g. 50 gives 0.48725. Negative values give 0.
		float fb = (float)(0 + maxFeedback * value / 100);
		if (fb < 0) fb = 0;
		// Both copies are set so that the path without the envelope uses the new value at once.
		currentFeedback = fb;
		feedback = fb;
	}
}
