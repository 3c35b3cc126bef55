package com.jalvilix.audio.efx;

import unnamed.ResampledAudioSource;
import unnamed.EnvelopeFollower;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.FormatUtils;

public class Gate extends Effect {
	
	/** Level detector for the input or sidechain signal. */
	public EnvelopeFollower detector;
	
	/** Sample rate in Hz. */
	public int sampleRate = 0;
	
	/** Linear threshold level. */
	public float thresholdLevel = 1;
	
	/** Whether the gate is currently open. */
	public boolean gateOpen;
	
	/** Gain applied while the gate is closed. */
	public float floorGain = 1;
	
	/** Gain currently applied to the signal. */
	public float currentGain = 1;
	
	/** Hold time in milliseconds. */
	public float holdMs = 50;
	
	/** Release time in milliseconds. */
	public float releaseMs = 100;
	
	/** Whether the gate is currently releasing. */
	public boolean inRelease;
	
	/** Gain decrement per sample while releasing. */
	public float releaseStep = 0.001f;
	
	/** Gain increment per sample while the gate is open. */
	public float attackStep = 0.001f;
	
	/** Hold time in samples. */
	public int holdSamples = 0;
	
	/** Release time in samples. */
	public int releaseSamples = 0;
	
	/** Remaining hold samples. */
	public float holdCounter = 0;
	
	/** Remaining release samples. */
	public float releaseCounter = 0;
	
	/** First parameter value. */
	public int thresholdValue = -128;
	
	/** Second parameter value. */
	public int floorValue = -128;
	
	/** Third parameter value. */
	public int holdValue = -128;
	
	/** Fourth parameter value. */
	public int releaseValue = -128;
	
	/** Current threshold in dB. */
	public float thresholdDb = 0f;
	
	
	//-------------------------------------------------------------------------
	
	public Gate() {
		displayName = "Gate";
		firstLabel = "Thresh.";
		firstShortLabel = "Thres";
		secondLabel = "Floor";
		secondShortLabel = "Floor";
		thirdLabel = "Attack";
		thirdShortLabel = "Attk";
		fourthLabel = "Release";
		fourthShortLabel = "Rel";
		autoGain = true;
	}
	
	/** Maps a percent value onto a cubic curve between min and max. */
	public static float cubicInterpolate(int percentValue, float min, float max) {
		// Value 50 gives t^3 = 0.125. That makes hold 1 + 0.125 * 199 = 25.875 ms and release 1 +
		// 0.125 * 499 = 63.375 ms.
		float t = percentValue / 100f;
		return min + (t * t * t * (max - min));
	}
	
	/** @see Effect#setThirdValue(int) */
	@Override
	public void setThirdValue(int value) {
		if (value == holdValue) {
			return;
		}
		holdValue = value;
		setHoldMs(holdMsFromValue(value));
	}
	
	/** @see Effect#setFourthValue(int) */
	@Override
	public void setFourthValue(int value) {
		if (value == releaseValue) {
			return;
		}
		releaseValue = value;
		setReleaseMs(releaseMsFromValue(value));
	}
	
	/** @see Effect#resetFirst() */
	@Override
	public void resetFirst() {
		thresholdValue = -128;
	}

	/** @see Effect#resetSecond() */
	@Override
	public void resetSecond() {
		floorValue = -128;
	}

	/** @see Effect#resetThird() */
	@Override
	public void resetThird() {
		holdValue = -128;
	}

	/** @see Effect#resetFourth() */
	@Override
	public void resetFourth() {
		releaseValue = -128;
	}

	/** Converts a parameter value to a hold time in milliseconds. */
	public float holdMsFromValue(int paramValue) {
		return cubicInterpolate(paramValue, 1, 200);
	}

	/** Converts a parameter value to a threshold dB. */
	public float valueToDb(int percentValue) {
		// range is -30 dB to 0 dB
		return -30f + (percentValue * 30f / 100f);
	}

	/** Converts a parameter value to a release time in milliseconds. */
	public float releaseMsFromValue(int paramValue) {
		return cubicInterpolate(paramValue, 1, 500);
	}
	
	public void setHoldMs(float newHoldMs) {
		holdMs = newHoldMs;
		// 50 ms at 44100 Hz gives 2205 samples; before initialize sampleRate is 0 and this is 0.
		int newHoldSamples = (int) (newHoldMs * sampleRate / 1000);
		holdSamples = newHoldSamples;
		// This also restarts the running hold. With zero samples the step below becomes Infinity,
		// or NaN at floor 1, rather than throwing.
		holdCounter = newHoldSamples;
		// gain increment to rise from the floor to full gain over the hold time
		attackStep = (1 - floorGain) / newHoldSamples;
	}

	public void setFloorGain(float newFloorGain) {
		floorGain = newFloorGain;
		// a closed gate sits at the floor
		if (!gateOpen && !inRelease) {
			currentGain = newFloorGain;
		}
		// recompute the gain steps for the new floor
		setHoldMs(holdMs);
		setReleaseMs(releaseMs);
	}
	
	public void setReleaseMs(float newReleaseMs) {
		releaseMs = newReleaseMs;
		int newReleaseSamples = (int) (newReleaseMs * sampleRate / 1000);
		releaseSamples = newReleaseSamples;
		// This also restarts the release countdown; zero samples give the same Infinity or NaN
		// step.
		releaseCounter = newReleaseSamples;
		// gain decrement to fall from full gain to the floor over the release time
		releaseStep = (floorGain - 1) / newReleaseSamples;
	}

	public void setThreshold(float newThresholdDb) {
		thresholdLevel = MathTables2.dbToGain(newThresholdDb);
	}
	
	/** @see Effect#formatFirstValue(int) */
	@Override
	public String formatFirstValue(int value) {
		// The magnitude is rounded to two decimals, with 0.5 added before the int cast to round
		// half up; value 33 gives -20.1 dB.
		float thresholdDbRounded = -((int) (- valueToDb(value) * 100 + 0.5f) / 100f);
		return String.valueOf(thresholdDbRounded) + "dB";
	}

	/** @see Effect#getFirstIndex() */
	@Override
	public int getFirstIndex() {
		return thresholdValue;
	}

	/** @see Effect#getSecondIndex() */
	@Override
	public int getSecondIndex() {
		return floorValue;
	}

	/** @see Effect#formatThirdValue(int) */
	@Override
	public String formatThirdValue(int value) {
		return FormatUtils.formatMs(holdMsFromValue(value));
	}

	/** @see Effect#getThirdIndex() */
	@Override
	public int getThirdIndex() {
		return holdValue;
	}

	/** @see Effect#formatFourthValue(int) */
	@Override
	public String formatFourthValue(int value) {
		return FormatUtils.formatMs(releaseMsFromValue(value));
	}

	/** @see Effect#getFourthIndex() */
	@Override
	public int getFourthIndex() {
		return releaseValue;
	}

	/** @see Effect#initialize(ResampledAudioSource, Oscillator) */
	@Override
	public void initialize(ResampledAudioSource config, Oscillator parameters) {
		host = parameters;
		sampleRate = config.getSampleRateIn();
		detector = new EnvelopeFollower(config, 4);
		// sampleRate must be set before the time setters. setFloorGain(1) comes last and
		// recomputes both steps as 0.
		setThreshold(-16);
		setHoldMs(50);
		setReleaseMs(100);
		setFloorGain(1);
	}

	/** @see Effect#process(float[][], float[][], int) */
	@Override
	public void process(float[][] mixBuffers, float[][] sourceBuffers, int count) {
		float thres = thresholdLevel;
		float floor = floorGain;
		float curg = currentGain;
		boolean gopen = gateOpen;
		boolean rel = inRelease;
		
		boolean sidechain = (sourceBuffers != null);
		// With a sidechain, the detector and the per-sample trigger read sourceBuffers, but the
		// gain is always applied to mixBuffers.
		detector.process(sidechain ? sourceBuffers : mixBuffers, count);
		float detectLeft  = detector.peakLeft;
		float detectRight = detector.peakRight;
		// a block level above the threshold keeps an open gate from closing
		boolean blockAbove = (detectLeft > detectRight ? detectLeft : detectRight) >= thres;
		
		float[] left  = mixBuffers[0];
		float[] right = mixBuffers[1];
		// set once any sample of this block reaches the threshold
		boolean triggered = false;
		float xnl, xnr;
		float absxnl, absxnr, abslev;
		float outl, outr;
		
		for (int i = 0; i < count; ++ i) {
			if (sidechain) {
				xnl = sourceBuffers[0][i];
				xnr = sourceBuffers[1][i];
			} else {
				xnl = left[i];
				xnr = right[i];
			}
			absxnl = xnl < 0 ? -xnl : xnl;
			absxnr = xnr < 0 ? -xnr : xnr;
			abslev = absxnl >= absxnr ? absxnl : absxnr;
			// Once set, triggered stays true for the rest of the block, so the gate reopens on any
			// later sample where it has closed.
			if (abslev >= thres) {
				triggered = true;
			}
			if (gopen) {
				// Gate is open.
				if ((floor < 1) && (curg < 1)) {
					// curg may pass 1 by less than one attackStep before the hold ends; the output
					// clamp below covers that.
					curg = curg + attackStep;
				}
				// The hold ends only when its countdown is spent and the block level is below the
				// threshold.
				if (-- holdCounter <= 0 && !blockAbove) {
					// Hold is over, start releasing.
					releaseCounter = releaseSamples;
					// Release always starts from full gain.
					curg = 1;
					gopen = false;
					rel = true;
				}
			} else if (rel) {
				// Gate is releasing.
				if ((floor < 1) && (curg > floor)) {
					// This ramps down by releaseStep; the end of the release then snaps to the
					// floor exactly.
					curg = curg + releaseStep;
				}
				if (-- releaseCounter <= 0) {
					// Release is over.
					curg = floor;
					rel = false;
				}
			}
			// Gain is applied before the open check, so the triggering sample still gets the
			// previous gain.
			outl = left[i] * curg;
			outr = right[i] * curg;
			// Reopening keeps curg as it is, and the attack ramps from there.
			if (triggered && !gopen) {
				// Open the gate and restart the hold.
				holdCounter = holdSamples;
				rel = false;
				gopen = true;
			}
			// The output is clamped to [-1, 1] because curg can exceed 1.
			if (outl < -1) {
				outl = -1;
			} else if (outl > 1) {
				outl = 1;
			}
			if (outr < -1) {
				outr = -1;
			} else if (outr > 1) {
				outr = 1;
			}
			left[i] = outl;
			right[i] = outr;
		}
		// Gain and gate state carry across blocks; the counters are fields and were updated in
		// place.
		currentGain = curg;
		gateOpen = gopen;
		inRelease = rel;
	}

	/** @see Effect#resetCountdowns() */
	@Override
	public void resetCountdowns() {
		// Only the countdowns restart; gate state and current gain are kept.
		holdCounter = holdSamples;
		releaseCounter = releaseSamples;
	}

	/** @see Effect#setFirstValue(int) */
	@Override
	public void setFirstValue(int value) {
		if (value == thresholdValue) {
			return;
		}
		thresholdValue = value;
		thresholdDb = valueToDb(value);
		setThreshold(thresholdDb);
	}

	/** @see Effect#setSecondValue(int) */
	@Override
	public void setSecondValue(int value) {
		if (value == floorValue) {
			return;
		}
		floorValue = value;
		// A curved 0 gives floor 0, a full mute while closed. A curved 100 gives 1, which disables
		// both ramps.
		setFloorGain(MathTables2.curvedPercent(value) / 100f);
	}
}
