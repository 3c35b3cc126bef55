/*
 * Cross-feedback stereo delay whose feedback is modulated by the host oscillator's buffer. It
 * keeps the base delay-time and feedback parameters. It adds an LFO rate, passed to the host as a
 * frequency, and a depth that sets how far feedback may rise towards maxFeedback. In tempo sync
 * the rate comes from lfoTable, which is rebuilt whenever the tempo changes. feedbackState carries
 * the last modulated feedback from one block to the next.
 */
package com.jalvilix.audio.efx.delay;

import unnamed.FormatUtils;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.SoftClip;
import unnamed.SynthVoice2;

public class LfoXDelay extends AbstractDelay {
	public float depth, feedbackState;
	public final float[] lfoTable = new float[18];
	public static final int lfoStepMask = SynthVoice2.MAX_INDEX;
	
	public int rateValue = -128;
	public int depthValue = -128;

	public LfoXDelay() {
		super(1000);
		feedbackState = feedback;

		displayName = "LFO X-Delay";
		thirdLabel = "LFO:rate";
		thirdShortLabel = "LFO:r";
		fourthLabel = "LFO:depth";
		fourthShortLabel = "LFO:d";
		
		channelMode = 2;
	}

	@Override
	public void setThirdValue(final int value) {
		if (value==rateValue) return;

		rateValue = value;

		float result;
		if (tempoSync) {
			result = lfoTable[paramToTableIndex(value)];
		} else {
			result = paramToRateHz(value);
		}

		// host is assigned in initialize, so this needs initialize to have run first.
		host.setFrequency(result);
	}

	@Override
	public void setFourthValue(final int value) {
		if (value==depthValue) return;

		depthValue = value;
		
		// Maps 0..100 to 0.01..1.0, so 50 gives 0.505.
		depth = ((value*0.99f)/100.0f)+0.01f;
	}

	@Override
	public void resetThird() {
		rateValue = -128;
	}

	@Override
	public void resetFourth() {
		depthValue = -128;
	}

	@Override
	public void processBuffers(final float[][] buffer, final int n) {
		final boolean mod = usesBuffer;
		final float[] x = host.buffer;
		float m = depth;
		int wi = writeIndex, len = bufferLength, ds = delaySamples, ci = lfoStepMask, ri;
		float
			a, b, q, q2, out2, nfb = feedback, out, f=feedbackState;

		final float[] left = buffer[0], right = buffer[1];

		final float[][] f0a = buffers;
		final float[] f0 = f0a[0], f1 = f0a[1];

		for (int i=0; i<n; i++) {
			ri = (wi+len-ds) % len;

			// the LFO modulates the feedback between its base value and maxFeedback
			if (mod) {
				// Feedback is recomputed only on samples whose index shares no bits with
				// lfoStepMask; in between, the previous value holds.
				if ((i&ci)==0) {
					// The LFO sample is mapped from -1..1 to 0..1 and lifts feedback above its
					// base by up to depth times the headroom. For example, base 0.415, max 0.83,
					// depth 0.5 and x = 1 give 0.6225.
					f = nfb + (maxFeedback-nfb)*m * (x[i]*0.5f + 0.5f);
					if (f>maxFeedback) f = maxFeedback;
				}
			}
			
			a = left[i];
			b = right[i];
			q = f0[ri];
			q2 = f1[ri];
			
			if (q>1) q = 0.998f; else if (q<-1) q = -0.998f;
			if (q2>1) q2 = 0.998f; else if (q2<-1) q2 = -0.998f;
			
			// Each line stores the opposite channel, so echoes alternate sides, both scaled by the
			// modulated feedback.
			f0[wi] = SoftClip.softMix(b*f, q2*f);
			f1[wi] = SoftClip.softMix(a*f, q*f);
			out = SoftClip.softMix(a, q);
			out2 = SoftClip.softMix(b, q2);

			left[i] = out;
			right[i] = out2;

			if (++wi>=len) wi %= len;
		}
		
		writeIndex = wi;
		feedbackState = f;
	}

	public final void updateLfoTable() {
		// Bars per second (0.5 at 120 bpm); dividing by each beat division gives an LFO rate in
		// Hz. beatDivisionValues needs at least 18 entries here.
		float ms = tempo*(1f/60f)/4f, lT [] = lfoTable, bDV[] = beatDivisionValues;
		for (int i=0, l=lT.length; i<l; i++) lT[i] = ms/bDV[i];
		resetAndSetThird(rateValue);
	}
	
	public float paramToRateHz(final int value) {
		return (MathTables2.curve(value)*49.99f)/100.0f + 0.01f;
	}

	public int paramToTableIndex(final int value) {
		int nEntries = lfoTable.length;
		// 18 bands over 0..100, clamped to 17 and then reversed: 0 gives 17, 50 gives 17 - 9 = 8,
		// and 100 gives 0.
		int idx = (int) (value/(100f/nEntries));
		
		idx = (idx>=nEntries) ? (nEntries-1) : idx;
		nEntries--;
		idx = nEntries-idx;
		
		return idx;
	}

	@Override
	public void onTempoChanged() {
		super.onTempoChanged();

		updateLfoTable();
	}

	@Override
	public String formatThirdValue(final int value) {
		if (tempoSync) {
			return beatDivisionNames[paramToTableIndex(value)];
		} else {
			return FormatUtils.formatFloat(paramToRateHz(value));
		}
	}

	@Override
	public int getThirdIndex() {
		return rateValue;
	}

	@Override
	public int getFourthIndex() {
		return depthValue;
	}

	@Override
	public void initialize(final ResampledAudioSource input, final Oscillator host) {
		super.initialize(input, host);
		depth = 0.3f;
	}

	@Override
	public void refreshRate() {
		super.refreshRate();
		resetAndSetThird(rateValue);
	}

	@Override
	public void setSecondValue(final int value) {
		super.setSecondValue(value);
		// Resyncs the held feedback to the new base, which is the value processing uses when
		// usesBuffer is off.
		feedbackState = feedback;
	}	
}
