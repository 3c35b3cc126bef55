package com.jalvilix.audio.efx;

import unnamed.EnvelopeFollower;
import unnamed.MathTables2;
import unnamed.FormatUtils;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;

/**
 * Reshapes note starts. When the detected level crosses the threshold, gain ramps from its current
 * value to attackLevel, then toward sustainLevel, and holds there. Once the level falls below the
 * threshold, it ramps back to unity. Output is soft-clipped.
 */
public class TransientShaper extends Effect {  
	public int sampleRate = 0;

	public boolean inAttack, inSustain, inDecay, inRelease;

	public EnvelopeFollower envelopeDetector;

	/*** Whether the detected level was at or above the threshold in the previous block. */
	public boolean wasAboveThreshold;

	/*** Detection threshold as linear amplitude. */
	public float outputGain = 1F;

	public float attackTime = 1F, decayTime = 70F, releaseTime = 100F;

	public int attackSamples = 0, decaySamples = 0, releaseSamples = 0;

	public float attackCountdown = 0, decayCountdown = 0, releaseCountdown = 0;
	public float attackStep = .001F, decayStep = .001F, releaseStep = .001F;

	/*** Current gain multiplier. */
	public float
		currentGain = 1F,
		/*** Attack gain multiplier. */ attackLevel = 1F,
		/*** Sustain gain multiplier. */sustainLevel = 1F;

	/*** @param value attack time in ms. */
	public void setAttackTime(float value) {
		attackTime = value;
		// Milliseconds to samples: 1 ms at 48000 Hz is 48 samples, so an attack level of 4 steps
		// (4 - 1) / 48 = 0.0625 per sample. sampleRate must be set first, or the sample count is
		// 0.
		attackSamples = (int)(attackTime * (float)sampleRate / 1000F);
		attackCountdown = attackSamples;
		attackStep = (attackLevel - 1F) / attackSamples;
	}

	/*** @param value attack gain multiplier. */
	public void setAttackLevel(float value) {
		// The decay step depends on attackLevel, so all ramps are recomputed. This also restarts
		// every countdown.
		attackLevel = value;
		setAttackTime(attackTime);
		setDecayTime(decayTime);
		setReleaseTime(releaseTime);
	}

	/*** @param value decay time in ms. */
	public void setDecayTime(float value) {
		decayTime = value;
		decaySamples = (int)(decayTime * (float)sampleRate / 1000F);
		decayCountdown = decaySamples;
		// Ramps from attackLevel to sustainLevel; 70 ms at 48000 Hz is 3360 samples.
		decayStep = (sustainLevel - attackLevel) / decaySamples;
	}

	/**
	 * @param value release time in ms.
	 **/
	public void setReleaseTime(float value) {
		releaseTime = value;
		releaseSamples = (int)(releaseTime * (float)sampleRate / 1000F);
		releaseCountdown = releaseSamples;
		// Ramps from sustainLevel back to unity.
		releaseStep = (1F - sustainLevel) / releaseSamples;
	}

	/*** @param value sustain gain multiplier. */
	public void setSustainLevel(float value) {
		sustainLevel = value;
		setAttackTime(attackTime);
		setDecayTime(decayTime);
		setReleaseTime(releaseTime);
	}

	/*** @param value threshold in dB. */
	public void setOutputGain(float value) {
		outputGain = MathTables2.dbToGain(value);
	}
	
	public float gainDb = .0F; // [-30, 0]dB
	public int gainIndex = -128;

	@Override public String formatFirstValue(int value) {
		// Knob 37 maps to -18.9 dB; the magnitude is rounded to two decimals.
		return -((int)((-mapGainDb(value) * 100F) + 0.5F) / 100F) + "dB"; // rounded to 0.01 dB
	}
	@Override public void resetFirst() {
		gainIndex = -128;
	}
	@Override public void setFirstValue(int value) {
		// The -128 sentinel never equals a knob value, so the first set after a reset always
		// applies.
		if(value != gainIndex) setOutputGain(gainDb = mapGainDb(gainIndex = value));
	}
	@Override public int getFirstIndex() {
		return gainIndex;
	}

	/** Knob Value ⇒ Gain dB: [0, 100] ⇒ [-30, 0] dB */
	public float mapGainDb(int value) {
		// gain of dB = 10^(dB/20) or dB = 20×log10(P2/P1).
		return -30F + (value * 30F) / 100F;
	}

	public int attackIndex = -128;

	@Override public String formatSecondValue(int value) {
		return FormatUtils.formatBipolar(mapBipolar(value));
	}
	@Override public void resetSecond() {
		attackIndex = -128;
	}
	@Override public void setSecondValue(int value) {
		if(value != attackIndex) {
			attackIndex = value;
			final float level = mapBipolar(attackIndex) / 100F;
			// Level is in [-1, 1]. Positive values give 1 to 8 and negative values give 1 down to
			// 1/8, so knob 75 gives 4.5 and knob 25 gives 1/4.5.
			setAttackLevel(level >= 0F ? (level * 7F) + 1F : 1F / ((-level * 7F) + 1F)); // scale by 800%
		}
	}
	@Override public int getSecondIndex() {
		return attackIndex;
	}

	public int decayIndex = -128;
	
	@Override public String formatThirdValue(int value) {
		return FormatUtils.formatTime(mapDecayTime(value));
	}
	@Override public void resetThird() {
		decayIndex = -128;
	}
	@Override public void setThirdValue(int value) {
		if(value != decayIndex) setDecayTime(mapDecayTime(decayIndex = value));
	}
	@Override public int getThirdIndex() {
		return decayIndex;
	}

	// Knob Value ⇒ Decay Time: [0, 100] ⇒ [1, 200] ms (cubic curve)
	public float mapDecayTime(int value) {
		// Knob 50 gives 1 + 0.125 × 199 = 25.875 ms, so most of the knob travel stays at short
		// times.
		return cubicInterpolate(value, 1f, 200f);
	}

	private static float cubicInterpolate(int value, float min, float max) { // ... by cubing the normalized value.
		float x = value / 100F;
		return (min + (x * x * x * (max - min)));
	}

	public int sustainIndex = -128;

	@Override public String formatFourthValue(int value) {
		return FormatUtils.formatBipolar(mapBipolar(value));
	}
	@Override public void resetFourth() {
		sustainIndex = -128;
	}
	@Override
	public void setFourthValue(int value) {
		if(value != sustainIndex) {
			sustainIndex = value;
			final float level = mapBipolar(sustainIndex) / 100F;
			// Boost stops at 4x (knob 100), while cut reaches 1/8 (knob 0).
			setSustainLevel(level >= 0F ? (level * 3F) + 1F : 1F / ((-level * 7F) + 1F));
		}
	}
	@Override public int getFourthIndex() {
		return sustainIndex;
	}

	/**
	 * Map value [0, 100] to [-100, +100]
	 */
	public int mapBipolar(int value) { // map 0 … 100 to -100 … +100
		return (value << 1) - 100;
	}

	{ displayName = "Transient Shaper"; firstLabel = "Thresh."; firstShortLabel = "Thres";
	secondLabel = "ATK:gain"; secondShortLabel = "ATK:g"; thirdLabel = "Decay"; thirdShortLabel = "Dec";
	fourthLabel = "SUS:gain"; fourthShortLabel = "SUS:g"; autoGain = true;	}

	@Override public void initialize(ResampledAudioSource source, Oscillator host) {
		this.host = host;
		// Must come before the time setters, which convert milliseconds with sampleRate.
		sampleRate = source.getSampleRateIn();

		envelopeDetector = new EnvelopeFollower(source, 4);
		setOutputGain(-16F);
		setAttackTime(1F);
		setDecayTime(70F);
		setReleaseTime(100F);
		setAttackLevel(1F);
		setSustainLevel(1F);
	}

	@Override public void process(float[][] renderBuffer, float[][] sidechainBuffer, int bufSize) {
		final float
		threshold = outputGain,
		attack = attackLevel,
		sustain = sustainLevel;

		float
		gainDB,
		gainDBRight,
		shaperGain = currentGain;

		boolean
		attacking = inAttack,
		sustaining = inSustain,
		decaying = inDecay,
		releasing = inRelease;

		final boolean sidechainEnabled = sidechainBuffer != null;

		boolean currentlyAboveThreshold;

		// Process the envelope detectors.
		envelopeDetector.process(sidechainEnabled ? sidechainBuffer : renderBuffer, bufSize);
		// The louder channel's envelope is compared once per block, so crossings are only seen at
		// block boundaries.
		currentlyAboveThreshold = (envelopeDetector.levelLeft > envelopeDetector.levelRight ? envelopeDetector.levelLeft : envelopeDetector.levelRight) >= threshold;

		// Check for threshold crossing.
		boolean startCrossed = false, endCrossed = false;

		if (!wasAboveThreshold && currentlyAboveThreshold)
			startCrossed = true;
		else if (wasAboveThreshold && !currentlyAboveThreshold)
			endCrossed = true;
		// startCrossed and endCrossed hold only for the block in which the edge occurred.
		wasAboveThreshold = currentlyAboveThreshold;

		// Set once a sample of this block reaches the threshold.
		boolean levelReached = false;

		float amplitudeJoystick, amplitudeDriver;

		final float[]
		lineBufferL = renderBuffer[0],
		lineBufferR = renderBuffer[1];

		for (int i = 0; i < bufSize; i++) {
			// Get pulse and shaping parameter.
			if (sidechainEnabled) {
				amplitudeJoystick = sidechainBuffer[0][i];
				amplitudeDriver = sidechainBuffer[1][i];
			} else {
				amplitudeJoystick = lineBufferL[i];
				amplitudeDriver = lineBufferR[i];
			}
			gainDB = lineBufferL[i];
			gainDBRight = lineBufferR[i];

			if (amplitudeJoystick < 0F) amplitudeJoystick = -amplitudeJoystick;
			if (amplitudeDriver < 0F) amplitudeDriver = -amplitudeDriver;
			// The negated comparison means a NaN left value is replaced by the right one.
			if (!(amplitudeJoystick >= amplitudeDriver)) amplitudeJoystick = amplitudeDriver;

			if (amplitudeJoystick >= threshold) levelReached = true;

			if (attacking) {
				// Steps only while short of the target; an attackLevel of exactly 1 leaves the
				// gain unchanged.
				if ((attack > 1F && shaperGain < attack) || (attack < 1F && shaperGain > attack))
					shaperGain += attackStep;
				// Still in attack portion of pulse.

				// Check for end of pulse.
				if (endCrossed && !currentlyAboveThreshold) {
					// Entering release consumes endCrossed, so one such transition happens per
					// block.
					attacking = false;
					releasing = true;
					endCrossed = false;
				} else {
					// Check if it's time to end attack.
					attackCountdown -= 1F;
					if (attackCountdown <= 0F) {
						decayCountdown = decaySamples;
						// Snaps to the exact level, since the ramp can stop short of it or
						// overshoot it.
						shaperGain = attack;
						attacking = false;
						sustaining = true;
					}
				}

				// Add gain.
				gainDB *= shaperGain;
				gainDBRight *= shaperGain;
			} else if (sustaining) {
				// This phase ramps toward sustain; the decaying phase below only holds the gain.
				if ((attack > sustain && shaperGain > sustain) || (attack < sustain && shaperGain < sustain))
					shaperGain += decayStep;
				// In sustain portion of pulse.

				// Check for end of pulse.
				if (endCrossed && !currentlyAboveThreshold) {
					sustaining = false;
					releasing = true;
					endCrossed = false;
				} else {
					// Check if it's time to decay.
					decayCountdown -= 1F;
					if (decayCountdown <= 0F) {
						shaperGain = sustain;
						sustaining = false;
						decaying = true;
					}
				}

				// Scale.
				gainDB *= shaperGain;
				gainDBRight *= shaperGain;
			} else if (decaying) {
				// In decay portion of pulse.

				// Scale.
				gainDB *= shaperGain;
				gainDBRight *= shaperGain;

				// Check for end of pulse.
				if (endCrossed && !currentlyAboveThreshold) {
					decaying = false;
					releasing = true;
					endCrossed = false;
				}
			} else if (releasing) {
				// In release portion of pulse.

				// Ramp gain back toward unity; unity once it has been passed.
				float releaseGain = 1F;
				// Once the gain reaches or passes unity, release ends and the gain is exactly 1.
				// With a sustainLevel of 1 there is no release ramp.
				if ((sustain > 1F && shaperGain > 1F) || (sustain < 1F && shaperGain < 1F))
					releaseGain = releaseStep + shaperGain;
				else
					releasing = false;
				gainDB *= releaseGain;
				gainDBRight *= releaseGain;
				shaperGain = releaseGain;
			}

			// Checked after the state update, so the triggering sample still gets the old state. A
			// new attack starts from the current gain, not from unity. A retrigger during attack
			// only consumes startCrossed.
			if (startCrossed && levelReached) {
				if (!attacking) {
					attackCountdown = attackSamples;
					attacking = true;
					sustaining = false;
					decaying = false;
					releasing = false;
				}
				startCrossed = false;
			}

			// Copy audio samples (with applied gain), soft-clipped.
			lineBufferL[i] = gainDB <= -1.25F ? -0.984375F : gainDB >= 1.25F ? 0.984375F : gainDB * 1.1F - gainDB * 0.2F * gainDB * gainDB;
			// Both channels use the cubic soft clip 1.1x - 0.2x³, so 0.5 becomes 0.525. At ±1.25
			// the curve equals the clamp value ±0.984375.
			lineBufferR[i] = gainDBRight <= -1.25F ? -0.984375F : gainDBRight >= 1.25F ? 0.984375F : gainDBRight * 1.1F - gainDBRight * 0.2F * gainDBRight * gainDBRight;
		}

		// Remember state variables for next time.
		currentGain = shaperGain;
		inAttack = attacking;
		inSustain = sustaining;
		inDecay = decaying;
		inRelease = releasing;
	}

	@Override public void resetCountdowns() {
		attackCountdown = attackSamples;
		decayCountdown = decaySamples;
		releaseCountdown = releaseSamples;
	}
	
}
