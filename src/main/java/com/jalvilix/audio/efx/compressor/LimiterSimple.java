/*
 * Limiter built on AbstractCompressor with a fixed 7 ms attack and a -11 dB target gain, applied
 * after the base initialization. The first index sets the detection threshold and make-up gain,
 * and the second sets the release time.
 */
package com.jalvilix.audio.efx.compressor;

import unnamed.ResampledAudioSource;
import unnamed.Oscillator;

/**
 * Simple limiter with a fixed attack and target gain. Detection threshold and make-up gain follow the sensitivity setting.
 *
 * Controls:
 * 	1) SENSITIVITY
 * 	2) RELEASE
 */
public class LimiterSimple extends AbstractCompressor {

	public int sensitivityIndex = -128;
	public int releaseIndex = -128;



	public LimiterSimple() {
		
		displayName = "Limiter (simple)";
		
		firstLabel = "Sensit.";
		firstShortLabel = "Sens";
		secondLabel = "Release";
		secondShortLabel = "Rel";
	}


	@Override
	public void resetFirst() {
		sensitivityIndex = -128;
	}
	

	@Override
	public void resetSecond() {
		releaseIndex = -128;
	}


	@Override
	public int getFirstIndex() {
		return sensitivityIndex;
	}
	




	@Override
	public String formatSecondValue(int value) {
		int i = (int)releaseFromIndex(value); 
		return "" + i + "ms";
	}



	@Override
	public int getSecondIndex() {
		return releaseIndex;
	}
	


	@Override
	public void initialize(
			ResampledAudioSource effectConfig,
			Oscillator parameterSet) {
		super.initialize(effectConfig, parameterSet);
		setAttackMs(7.0f); // fixed short attack
		// Must follow super.initialize, which sets a 0 dB target. It also recomputes the attack
		// step; for example, at 48000 Hz, 7 ms is 336 samples with a step of about 0.718 / 336.
		setTargetGainDb(-11.0f); // fixed -11 dB target gain

	}

	@Override
	public void setFirstValue(int value) {
		if (value == sensitivityIndex) { 
			return;
		}
		sensitivityIndex = value;
		// Index 100 gives a -20 dB threshold and +15 dB of make-up gain.
		setDetectThreshold(0.0f + value * -20.0f / 100.0f);
		setMakeupGainDb(0.0f + value * +15.0f / 100.0f);
	}
	

	@Override
	public void setSecondValue(int value) {
		if (value == releaseIndex) { 
			return;
		}
		releaseIndex = value;
		// The release step uses the fixed -11 dB target gain set in initialize.
		setReleaseMs(releaseFromIndex(value));
	}





}
