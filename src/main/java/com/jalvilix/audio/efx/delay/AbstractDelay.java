/*
 * Shared base for a stereo feedback delay, in which each channel writes into a ring buffer of
 * bufferedMillis length and reads back delaySamples behind the write position. setFirstValue turns
 * the delay parameter into milliseconds and then into delaySamples, either directly or from
 * tempo-synced taps that updateTaps rebuilds. setSecondValue scales feedback up to maxFeedback.
 * initialize must run first so that sampleRate and the buffers exist; process then works on the
 * input arrays in place, one block at a time.
 */
package com.jalvilix.audio.efx.delay;

import com.jalvilix.audio.efx.Effect;

import unnamed.ErrorUtil;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;

public abstract class AbstractDelay extends Effect {
	public float appliedDelayTime, delayTime, feedback;
	public int writeIndex =0;
	public final int [] tapSamples = new int[9];
	public int maxTapIndex = 0;
	public final float bufferMillis;
	public int bufferLength, sampleRate, bufferedMillis;
	public float [][] buffers;

	// -128 marks a parameter value that still has to be applied
	public int delayValue = -128, delaySamples = 0, feedbackValue = -128;
	
	public final float maxFeedback;

	public AbstractDelay(final int bufferedMillis) {
		if(bufferedMillis<20) {
			ErrorUtil.fail("ERROR: The minimum bufferedMillis is 20!");
			throw null;
		}
		
		appliedDelayTime = 1000f;
		feedback = 0.5f;

		displayName = "ABSTACT Delay";
		firstLabel = "Delay";
		firstShortLabel = "Delay";
		secondLabel = "Feedback";
		secondShortLabel = "Feedb";
		
		this.bufferedMillis = bufferedMillis;
		bufferMillis = (float) bufferedMillis;

		// For the 1000 ms buffer used by the subclasses this gives 1 - 0.17 = 0.83.
		maxFeedback = 1.0f - bufferMillis * 0.17f / 1000.0f;

		hasRate = true;
	}

	@Override
	public void resetFirst() {
		delayValue = -128;
	}

	@Override
	public void resetSecond() {
		feedbackValue = -128;
	}

	public void updateTaps() {
		// One 4-beat bar in milliseconds: 2000 ms at 120 bpm. Each tap is that bar times one beat
		// division, and the loop stops at the first tap longer than bufferMillis, so maxTapIndex
		// ends at the last tap that fits.
		float ms = 60000f/tempo*4f, bDV[] = beatDivisionValues;
		int tS [] = tapSamples, v, i; final int l = tS.length;
		for (i=0; i<l; i++) {
			tS[i] = v = (int) (ms*bDV[i]);
			if (v>bufferMillis) break;
			maxTapIndex = i;
		}
		resetAndSetFirst(delayValue);
	}

	public float paramToMillis(final int value) {
		// Maps 0..100 linearly over the buffer, so 50 gives 500 ms with a 1000 ms buffer, and
		// anything under 2 ms, such as value 0, becomes 2 ms.
		float v = value*bufferMillis / 100f;
		return (v<2) ? 2 : v;
	}

	public int paramToTapIndex(final int value) {
		// Splits 0..100 into nine bands of about 11.1: 50 lands in band 4, and 100 gives 9, which
		// the cap below pulls back to the last tap that fits.
		final int idx = (int) (value/(100f/tapSamples.length));
		return (idx>maxTapIndex) ? maxTapIndex : idx;
	}
		
	public void processBuffers(final float[][] buffer, final int n) {
		int wi = writeIndex, len = bufferLength, ds = delaySamples, ri;
		float
			a, b, q, q2, nfb = feedback, out, out2;
		final float[] left = buffer[0], right = buffer[1];

		final float[][] f = buffers;
		// Only the first two channels are read, so both input and buffers need at least two.
		final float[] f0 = f[0], f1 = f[1];

		for (int i=0; i<n; i++) {
			// Adding len keeps the sum non-negative as long as delaySamples stays within
			// 0..bufferLength. At the full 1000 ms, ds equals len, so the slot about to be
			// overwritten is read first.
			ri = (wi+len-ds) % len;

			a = left[i];
			b = right[i];
			q = f0[ri];
			q2 = f1[ri];

			if (q>1) q = 0.998f; else if (q<-1) q = -0.998f;
			if (q2>1) q2 = 0.998f; else if (q2<-1) q2 = -0.998f;

			// The loop stores dry input plus the delayed sample, both scaled by feedback, while
			// the output below mixes them unscaled.
			f0[wi] = SoftClip.softMix(a*nfb, q*nfb);
			f1[wi] = SoftClip.softMix(b*nfb, q2*nfb);
			out = SoftClip.softMix(a, q);
			out2 = SoftClip.softMix(b, q2);

			left[i] = out;
			right[i] = out2;

			if (++wi>=len) wi %= len;
		}
		
		writeIndex = wi;
	}

	@Override
	public void onTempoChanged() {
		updateTaps();
	}

	@Override
	public String formatFirstValue(final int value) {
		if (tempoSync) {
			return beatDivisionNames[paramToTapIndex(value)];
		} else {
			return String.valueOf((int) (paramToMillis(value))) + "ms";
		}
	}

	@Override
	public int getFirstIndex() {
		return delayValue;
	}

	@Override
	public int getSecondIndex() {
		return feedbackValue;
	}

	@Override
	public void initialize(final ResampledAudioSource input, final Oscillator host) {
		this.host = host;
		sampleRate = input.getSampleRateIn();
		bufferLength = (int) (sampleRate * (bufferedMillis / 1000.0f));
		buffers = allocateBuffers( input.getChannelCount(), bufferLength, 0);
	}

	@Override
	public void process(final float[][] input, final float[][] output, final int n) {
		appliedDelayTime = delayTime;
		processBuffers(input, n);
	}

	@Override
	public void refreshRate() {
		resetAndSetFirst(delayValue);
	}

	@Override
	public void resetCountdowns() {
		final int n = bufferLength;
		for (float[] f: buffers) for (int i=0; i<n; i++) f[i] = 0;
		writeIndex = 0;
	}

	@Override
	public void setFirstValue(final int value) {
		// resetFirst stores -128, so the next call with a real parameter value passes this check
		// and is applied.
		if (value==delayValue) return;
		
		delayValue = value;

		float delayMillis;
		if (tempoSync) {
			float f = tapSamples[paramToTapIndex(value)];
			if (f<2) f = 2;
			delayMillis = f;
		} else {
			delayMillis = paramToMillis(value);
		}

		delayTime = delayMillis;
		// The factors reduce to delayMillis/1000 seconds times sampleRate, so 500 ms at 48000 Hz
		// gives 24000 samples.
		delaySamples = (int) (sampleRate * ((delayMillis / bufferMillis)*(bufferMillis/1000.0f)));
	}

	@Override
	public void setSecondValue(final int value) {
		if (value==feedbackValue) return;
		
		feedbackValue = value;
		
		// Linear from 0 at value 0 to maxFeedback at 100, so 50 gives 0.415 with a 1000 ms buffer.
		float fb = value * (maxFeedback-0f)/100 + 0f;
		if (fb<0) fb = 0;

		feedback = fb;
	}
}
