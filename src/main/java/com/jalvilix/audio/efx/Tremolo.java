/*
 * Amplitude-modulates both stereo channels with the host oscillator's buffer, scaled by a depth
 * set from the second knob. The first knob sets the host frequency, either from a free Hz curve
 * or, when tempoSync is on, from rateSteps, which onTempoChanged rebuilds from the tempo.
 * initialize must run before any knob is set, because setFirstValue calls the host.
 */
package com.jalvilix.audio.efx;

import unnamed.SynthVoice2;
import unnamed.FormatUtils;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;

public class Tremolo extends Effect {
	public final float[] rateSteps = new float[18];
	public static final int controlMask = SynthVoice2.MAX_INDEX;

	public float depth;

	{ displayName = "Tremolo"; firstLabel = "Rate"; firstShortLabel = "Rate";
	secondLabel = "Depth"; secondShortLabel = "Depth"; hasRate = true; channelMode = 1;
	setUsesBuffer(true); }
	
	public int rateIndex = -128;

	@Override public String formatFirstValue(int value) {
		return tempoSync ? Effect.beatDivisionNames[mapRateToStep(value)] : FormatUtils.formatFrequency(mapRateHz(value));
	}
	@Override public void resetFirst() {
		rateIndex = -128;
	}
	@Override public void setFirstValue(int value) {
		if(value != rateIndex) {
			host.setFrequency(tempoSync ? rateSteps[mapRateToStep(rateIndex = value)] : mapRateHz(rateIndex = value));
		}
	}
	@Override public int getFirstIndex() {
		return rateIndex;
	}

	public int depthIndex = -128;

	@Override public void resetSecond() {
		depthIndex = -128;
	}
	@Override public void setSecondValue(int value) {
		if(value != depthIndex) depth = (MathTables2.depthCurve(depthIndex = value) * .9F) / 100F + 0.1F;
	}
	@Override public int getSecondIndex() {
		return depthIndex;
	}

	// Knob Value ⇒ LFO Rate in Hz
	public float mapRateHz(int value) {
		return (MathTables2.rateCurve(MathTables2.rateCurve(value)) * 261.62f / 100f) + .01f;
	}
	
	// Knob Value ⇒ rate step index: [0, 100] ⇒ [17, 0]
	public int mapRateToStep(int value) {
		final int lastIndex = rateSteps.length - 1,
		         index = (int)(value / (100f / rateSteps.length));
		// Knob 30 gives 30 / 5.555… = 5, so step 12 (3/4) is returned; knob 100 gives 18, which is
		// clamped so the result is step 0 (1/64, the fastest).
		return lastIndex - (index >= rateSteps.length ? lastIndex : index);
	}
	
	@Override public void onTempoChanged() {
		float[] values = Effect.beatDivisionValues;
		// At 120 BPM, base is 0.5, so the 1/4 step becomes 0.5 / 0.25 = 2 Hz.
		float base = tempo * 0.016666668F / 4f;
		for(int i = 0; i < rateSteps.length; i++) rateSteps[i] = base / values[i];
		// Resetting to -128 first gets past setFirstValue's unchanged-value check, so the host
		// takes the new step frequency.
		resetAndSetFirst(rateIndex);
	}

	@Override public void initialize(ResampledAudioSource source, Oscillator host) {
		this.host = host;
		depth = .3F;
	}

	@Override
	public void process(float[][] renderBuffer, float[][] sidechainBuffer, int bufSize) {
		final float depth = this.depth;

		final float[]
		lFOsignal = host.buffer,
		lineBufferL = renderBuffer[0],
		lineBufferR = renderBuffer[1];

		// Setup.
		float currentGain = 0F;
		final int mask = controlMask;

		for (int i = 0; i < bufSize; i++) {
			// Gain is held between samples where i & controlMask is zero; an LFO sample of 1 gives
			// unity gain and -1 gives 1 - depth.
			if ((i & mask) == 0) {
				// Recalculate gain once per control period.
				currentGain = (lFOsignal[i] * 0.5F - 0.5F) * depth + 1F;
			}

			// Apply gain and store result.
			lineBufferL[i] *= currentGain;
			lineBufferR[i] *= currentGain;
		}
	}

	@Override public void resetCountdowns() {}

	@Override
	public void refreshRate() {
		resetAndSetFirst(rateIndex);
	}
}
