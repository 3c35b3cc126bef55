/*
 * Applies gain, per-channel polarity inversion and stereo width to both channels in place, then
 * soft-clips each output sample. Each knob maps a value from 0 to 100 into a field that process
 * reads once per block, and the setters do nothing when the knob value is unchanged.
 */
package com.jalvilix.audio.efx;

import unnamed.FormatUtils;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;

public class Utility extends Effect {
	public boolean invertLeft;
	public boolean invertRight;
	public float gainFactor;
	// [-1, 1]
	public float widthAmount;

	/**
	 * -128 lies outside the 0 to 100 knob range, so the first set after a reset always applies.
	 */
	public int
	gainIndex = -128,
	widthIndex = -128,
	invertLeftIndex = -128,
	invertRightIndex = -128;

	/**
	 * Knob values above 50 invert; 50 itself stays normal.
	 */
	public boolean isInverted(int p) {
		return p > 50;
	}
	
	{ displayName = "Utility"; firstLabel = "Gain"; firstShortLabel = "Gain";
	secondLabel = "Width"; secondShortLabel = "Width";
	thirdLabel = "L:Phase"; thirdShortLabel = "L:Phase";
	fourthLabel = "R:Phase"; fourthShortLabel = "R:Phase"; }

	@Override public String formatFirstValue(int value) {
		int percentage = mapBipolar(value); // Knob value [0,100] ⇒ [-100,100]
		// Displays 50% at knob 0, 100% at knob 50 and 300% at knob 100.
		return (percentage > 0 ? String.valueOf(100 + percentage * 2) : String.valueOf(50 + (100 + percentage) / 2)) + "%";
	}
	@Override public void resetFirst() {
		gainIndex = -128;
	}
	@Override public void setFirstValue(int value) {
		if(value != gainIndex) {
			int percentage = mapBipolar(gainIndex = value); // Knob value [0,100] ⇒ [-100,100]
			// Knob 0 gives 0.5, knob 50 gives 1.0 and knob 100 gives 3.0, matching the percentages
			// formatFirstValue shows.
			gainFactor = (percentage > 0 ? 1F + (percentage * 2F / 100F) : 1F + (percentage * .5F / 100F));
		}
	}
	@Override public int getFirstIndex() {
		return gainIndex;
	}

	@Override public String formatSecondValue(int value) {
		return FormatUtils.formatBipolar(mapBipolar(value));
	}
	@Override public void resetSecond() {
		widthIndex = -128;
	}
	@Override public void setSecondValue(int value) {
		if(value != widthIndex) widthAmount = mapBipolar(widthIndex = value) / 100F;
	}
	@Override public int getSecondIndex() {
		return widthIndex;
	}

	@Override public String formatThirdValue(int value) {
		return isInverted(value) ? "Inverted" : "Normal";
	}
	@Override public void resetThird() {
		invertLeftIndex = -128;
	}
	@Override public void setThirdValue(int value) {
		if(value != invertLeftIndex) invertLeft = isInverted(invertLeftIndex = value);
	}
	@Override public int getThirdIndex() {
		return invertLeftIndex;
	}

	@Override public String formatFourthValue(int value) {
		return isInverted(value) ? "Inverted" : "Normal";
	}
	@Override public void resetFourth() {
		invertRightIndex = -128;
	}
	@Override public void setFourthValue(int value) {
		if(value != invertRightIndex) invertRight = isInverted(invertRightIndex = value);
	}
	@Override public int getFourthIndex() {
		return invertRightIndex;
	}

	public int mapBipolar(int value) { // map 0 … 100 to -100 … +100
		return (value << 1) - 100;
	}

	@Override public void initialize(ResampledAudioSource source, Oscillator host) {
		this.host = host;
	}

	@Override public void process(float[][] renderBuffer, float[][] sidechainBuffer, int bufSize) {
		boolean
			invertL = invertLeft,
			invertR = invertRight,
			invertSides = widthAmount < 0F;

		// Width 1 leaves the channels as they are, 0 sends their average to both, and -0.5 swaps
		// them and mixes half of each with half of their average.
		final float
			gain = gainFactor,
			sides = invertSides ? -widthAmount : widthAmount,
			center = 1F - sides;

		float newL, newR, center2, outL, outR;

		final float
			L[] = renderBuffer[0],
			R[] = renderBuffer[1];

		for (int i = 0; i < bufSize; i++) {
			// Apply gain and polarity; a negative width swaps the channels.
			newL = (invertSides ? R[i] : L[i]) * (invertL ? -gain : gain);
			newR = (invertSides ? L[i] : R[i]) * (invertR ? -gain : gain);

			// The mid signal, weighted by 1 minus the absolute width.
			center2 = (newL + newR) * 0.5F * center;

			outL = (newL * sides) + center2;
			outR = (newR * sides) + center2;

			// Soft-clip and store.
			L[i] = outL <= -1.25F ? -0.984375F : outL >= 1.25F ? 0.984375F : outL * 1.1F - outL * 0.2F * outL * outL;
			// As for the left sample, the curve 1.1x - 0.2x³ reaches exactly 0.984375 at 1.25, so
			// the clamp meets it without a jump.
			R[i] = outR <= -1.25F ? -0.984375F : outR >= 1.25F ? 0.984375F : outR * 1.1F - outR * 0.2F * outR * outR;
		}
	}

	@Override public void resetCountdowns() {}
}
