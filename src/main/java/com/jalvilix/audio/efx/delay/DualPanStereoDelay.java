/*
 * Two-stage stereo delay. The first stage takes a mono sum of the input, pans it by the third
 * parameter and delays it once. The second stage takes a mono sum of those echoes, pans it by the
 * fourth parameter and feeds its two channels back across each other. Both stages share
 * delaySamples and the write position, so second-stage echoes arrive one delay after the
 * first-stage ones. Each output channel sums the dry input with both stages' taps.
 */
package com.jalvilix.audio.efx.delay;

import unnamed.FormatUtils;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;

public class DualPanStereoDelay extends AbstractDelay {

	public int panRightPercent, panLeftPercent;
	public int panLeftValue = -128;
	public float panLeftGain = 0f;

	public int panRightValue = -128;
	public float panRightGain = 0f;

	public float panBuffers[][];
	
	public DualPanStereoDelay() {
		super(1000);
		displayName = "Dual Pan Stereo Delay";
		thirdLabel = "Pan:1";
		thirdShortLabel = "Pan:1";
		fourthLabel = "Pan:2";
		fourthShortLabel = "Pan:2";
		channelMode = 0;
	}

	// -100 .. 100
	public int paramToPan(final int value) {
		// 0 gives -100, 50 gives 0 and 100 gives 100.
		return value*2 -100;
	}

	@Override
	public void setThirdValue(final int value) {
		if (value==panLeftValue) return;

		panLeftValue = value;

		// Gain runs -1..1; positive values lower the left channel's share and negative values
		// lower the right's.
		float v = (panLeftPercent=paramToPan(value))/100f;
		
		panLeftGain = v;
	}

	@Override
	public void setFourthValue(final int value) {
		if (value==panRightValue) return;

		panRightValue = value;

		float v = (panRightPercent=paramToPan(value))/100f;
		
		panRightGain = v;
	}

	@Override
	public void resetThird() {
		panLeftValue = -128;
	}

	@Override
	public void resetFourth() {
		panRightValue = -128;
	}

	@Override
	public void processBuffers(final float[][] buffer, final int n) {
		// When verbose is set, both pans are treated as 0, so each side gets equal level.
		final boolean mono = verbose;
		final float panL = (mono) ? 0 : panLeftGain, panR = (mono) ? 0 : panRightGain;
		int wi = writeIndex, len = bufferLength, ds = delaySamples, ri;
		float
			a, b, m, q, q2, nfb = feedback, f1sq, f1sq2;
		final float[] left = buffer[0], right = buffer[1];

		final float[][] f = buffers;
		final float[] f0 = f[0], f1 = f[1];

		final float[][] fp = panBuffers;
		final float[] fp0 = fp[0], fp1 = fp[1];

		for (int i=0; i<n; i++) {
			ri = (wi+len-ds) % len;

			a = left[i];
			b = right[i];
			m = (a+b)/2;
			q = f0[ri];
			q2 = f1[ri];
			f1sq = fp0[ri];
			f1sq2 = fp1[ri];

			if (q>1) q = 0.998f; else if (q<-1) q = -0.998f;
			if (q2>1) q2 = 0.998f; else if (q2<-1) q2 = -0.998f;
			if (f1sq>1) f1sq = 0.998f; else if (f1sq<-1) f1sq = -0.998f;
			if (f1sq2>1) f1sq2 = 0.998f; else if (f1sq2<-1) f1sq2 = -0.998f;

			// The first stage stores only new input, so it repeats once. With panL 0.5 left gets
			// 0.5 and right gets full gain; with -0.5 it is the reverse.
			f0[wi] = m*nfb * ((panL<0) ? 1 : (1-panL));
			f1[wi] = m*nfb * ((panL>0) ? 1 : (1+panL));

			m = (q+q2)/2;
			// Each side takes the other side's delayed second-stage sample, so these echoes
			// alternate between channels.
			fp0[wi] = SoftClip.softMix(m*nfb * ((panR<0) ? 1 : (1-panR)), f1sq2*nfb);
			fp1[wi] = SoftClip.softMix(m*nfb * ((panR>0) ? 1 : (1+panR)), f1sq*nfb);

			left[i] = SoftClip.softMix(SoftClip.softMix(a, q), f1sq);
			right[i] = SoftClip.softMix(SoftClip.softMix(b, q2), f1sq2);
			
			if (++wi>=len) wi %= len;
		}
		
		writeIndex = wi;
	}

	@Override
	public void onTempoChanged() {
		updateTaps();
	}

	@Override
	public String formatThirdValue(final int value) {
		return FormatUtils.formatInt(paramToPan(value));
	}

	@Override
	public int getThirdIndex() {
		return panLeftValue;
	}

	@Override
	public String formatFourthValue(final int value) {
		return FormatUtils.formatInt(paramToPan(value));
	}

	@Override
	public int getFourthIndex() {
		return panRightValue;
	}

	@Override
	public void initialize(final ResampledAudioSource input, final Oscillator host) {
		super.initialize(input, host);
		// Second pair of delay lines, the same length as the first.
		panBuffers = allocateBuffers( input.getChannelCount(), bufferLength, 1);
	}

	@Override
	public void refreshRate() {
		resetAndSetFirst(delayValue);
	}

	@Override
	public void resetCountdowns() {
		super.resetCountdowns();
		final int n = bufferLength;
		// Clears the second stage; super clears the first stage and rewinds writeIndex.
		for (float[] f: panBuffers) for (int i=0; i<n; i++) f[i] = 0;
	}
}
