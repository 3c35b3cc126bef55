/*
 * Stereo cross-feedback delay with separate left and right delay times, built directly on Effect
 * but using the same ring-buffer, tap and parameter mapping as AbstractDelay. The left line
 * carries right input and the right line carries left input, and each is also fed by the other's
 * delayed tap, so echoes bounce between sides. The first two parameters set the two delay times,
 * the third sets feedback, and the fourth sets a balance in which panGainL scales dry and panGainR
 * scales wet. initialize must run before processing so that sampleRate and the buffers exist.
 */
package com.jalvilix.audio.efx.delay;

import com.jalvilix.audio.efx.Effect;

import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;

public class DualXDelay extends Effect {

	public float delayLMillis, delayRMillis;
	public float appliedDelayLMillis, appliedDelayRMillis, feedback, feedbackCopy;
	public int writeIndexL =0, writeIndexR =0;
	public final int [] tapSamples = new int[9];
	public int maxTapIndex = 0;

	public final float bufferMillis;
	public int bufferLength, sampleRate, bufferedMillis;
	public float [][] buffers;
	public final float maxFeedback;
	// -128 marks a parameter value that still has to be applied
	public int delayLValue = -128, delayLSamples = 0;
	public int delayRValue = -128, delayRSamples = 0;
	public int feedbackValue = -128;
	public int panValue = -128;

	public float panGainL, panGainR;

	public DualXDelay() {
		// This chained assignment sets the 1000 ms buffer size, which bufferMillis and maxFeedback
		// below are derived from.
		appliedDelayLMillis = appliedDelayRMillis = bufferedMillis = 1000;
		feedback = 0.5f;
		feedbackCopy = 0.5f;

		displayName = "Dual X-Delay";
		firstLabel = "L:Delay";
		firstShortLabel = "L:Delay";
		secondLabel = "R:Delay";
		secondShortLabel = "R:Delay";
		thirdLabel = "Feedback";
		thirdShortLabel = "Feedb";
		fourthLabel = "Mix";
		fourthShortLabel = "Mix";

		bufferMillis = (float) bufferedMillis;

		maxFeedback = 1.0f - 0.17f * bufferMillis / 1000.0f;

		hasRate = true;
	}

	@Override
	public void setThirdValue(final int value) {
		if (value==feedbackValue) return;

		feedbackValue = value;

		final float fbb = maxFeedback;
		// Same linear mapping as the base delay, so 50 gives 0.415 of a 0.83 maximum.
		float fb = value * (fbb-0f)/(float)100 + 0f, f = (fb<0)?0:fb;
		feedback = f;
		feedbackCopy = f;
	}

	@Override
	public void setFourthValue(final int value) {
		if (value==panValue) return;

		panValue = value;

		// Above 50, wet stays 1 and dry falls (75 gives dry 0.5). Below 50, dry stays 1 and wet
		// rises (25 gives wet 0.5). At 50 both are 1.
		if (value>50) {
			panGainR = 1;
			panGainL = (50 - (value-50))/50f;
		} else if (value<50) {
			panGainL = 1;
			panGainR = value/50f;
		} else {
			panGainR = panGainL = 1;
		}
	}

	@Override
	public void resetFirst() {
		delayLValue = -128;
	}

	@Override
	public void resetSecond() {
		delayRValue = -128;
	}

	@Override
	public void resetThird() {
		feedbackValue = -128;
	}

	@Override
	public void resetFourth() {
		panValue = -128;
	}

	public void updateTaps() {
		// Tap lengths in milliseconds are a 4-beat bar times each beat division, counted in
		// maxTapIndex only up to the first that exceeds the buffer.
		float ms = 60000f/tempo*4f, bDV[] = beatDivisionValues;
		int tS [] = tapSamples, v, i; final int l = tS.length;
		for (i=0; i<l; i++) {
			tS[i] = v = (int) (ms*bDV[i]);
			if (v>bufferMillis) break;
			maxTapIndex = i;
		}

		// Both delay times are reapplied so that tempo-synced settings pick up the new taps.
		resetAndSetFirst(delayLValue);
		resetAndSetSecond(delayRValue);
	}

	public float paramToMillis(final int value) {
		float v = value*bufferMillis / 100f;
		return (v<2) ? 2 : v;
	}

	public int paramToTapIndex(final int value) {
		final int idx = (int) (value/(100f/tapSamples.length));
		return (idx>maxTapIndex) ? maxTapIndex : idx;
	}

	public void processBuffers(final float[][] buffer, final int n) {
		final float panL = panGainL, panR = panGainR;
		// Both write indices start at 0, advance together and reset together, so they stay equal;
		// only the read offsets differ.
		int wiL = writeIndexL, wiR = writeIndexR, len = bufferLength, dLS = delayLSamples, dRS = delayRSamples, riL, riR;
		float
			a, b, q, q2, nfb = feedback, out, out2;
		final float[] left = buffer[0], right = buffer[1];

		final float[][] f = buffers;
		final float[] f0 = f[0], f1 = f[1];

		for (int i=0; i<n; i++) {
			// Each read index trails by its own delay, which must stay within 0..bufferLength to
			// keep the modulo non-negative.
			riL = (wiL+len-dLS) % len;
			riR = (wiR+len-dRS) % len;

			a = left[i];
			b = right[i];
			q = f0[riL];
			q2 = f1[riR];

			if (q>1) q = 0.998f; else if (q<-1) q = -0.998f;
			if (q2>1) q2 = 0.998f; else if (q2<-1) q2 = -0.998f;

			// The left line stores the right input plus the right line's tap, and the right line
			// the reverse, both scaled by feedback.
			f0[wiL] = SoftClip.softMix(b*nfb, q2*nfb);
			f1[wiR] = SoftClip.softMix(a*nfb, q*nfb);
			// The left output gets the left line's tap, which is the right input delayed by the
			// left time, blended with the dry signal by the dry and wet gains.
			out = SoftClip.softMix(a*panL, q*panR);
			out2 = SoftClip.softMix(b*panL, q2*panR);

			left[i] = out;
			right[i] = out2;

			if (++wiL>=len) wiL %= len;
			if (++wiR>=len) wiR %= len;
		}
		
		writeIndexL = wiL;
		writeIndexR = wiR;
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
	public String formatSecondValue(final int value) {
		if (tempoSync) {
			return beatDivisionNames[paramToTapIndex(value)];
		} else {
			return String.valueOf((int) (paramToMillis(value))) + "ms";
		}
	}

	@Override
	public int getFirstIndex() {
		return delayLValue;
	}

	@Override
	public int getSecondIndex() {
		return delayRValue;
	}

	@Override
	public int getThirdIndex() {
		return feedbackValue;
	}

	@Override
	public int getFourthIndex() {
		return panValue;
	}

	@Override
	public void initialize(final ResampledAudioSource input, final Oscillator host) {
		this.host = host;
		sampleRate = input.getSampleRateIn();
		bufferLength = (int) (sampleRate * (bufferedMillis / 1000.0f));
		buffers = allocateBuffers( input.getChannelCount(), bufferLength, 0);
		// These gains hold until setFourthValue runs; panValue is still -128, so that first call
		// is applied.
		panGainL = 1;
		panGainR = .25f;
	}

	@Override
	public void process(final float[][] input, final float[][] output, final int n) {
		appliedDelayLMillis = delayLMillis;
		appliedDelayRMillis = delayRMillis;
		processBuffers(input, n);
	}

	@Override
	public void refreshRate() {
		resetAndSetFirst(delayLValue);
		resetAndSetSecond(delayRValue);
	}

	@Override
	public void resetCountdowns() {
		final int n = bufferLength;
		for (float[] f: buffers) for (int i=0; i<n; i++) f[i] = 0;
		writeIndexL = 0;
		writeIndexR = 0;
	}

	@Override
	public void setFirstValue(final int value) {
		if (value==delayLValue) return;
		
		delayLValue = value;
		
		float delayMillis;
		if (tempoSync) {
			// tapSamples entries are milliseconds; anything under 2 is raised to 2.
			float f = tapSamples[paramToTapIndex(value)];
			if (f<2) f = 2;
			delayMillis = f;
		} else {
			delayMillis = paramToMillis(value);
		}
		
		delayLMillis = delayMillis;
		// Reduces to delayMillis/1000 seconds times sampleRate, so 250 ms at 48000 Hz is 12000
		// samples.
		delayLSamples = (int) (sampleRate * ((delayMillis / bufferMillis)*(bufferMillis/1000.0f)));
	}

	@Override
	public void setSecondValue(final int value) {
		if (value==delayRValue) return;
		
		delayRValue = value;
		
		float delayMillis;
		if (tempoSync) {
			float f = tapSamples[paramToTapIndex(value)];
			if (f<2) f = 2;
			delayMillis = f;
		} else {
			delayMillis = paramToMillis(value);
		}
		
		delayRMillis = delayMillis;
		delayRSamples = (int) (sampleRate * ((delayMillis / bufferMillis)*(bufferMillis/1000.0f)));
	}
}
