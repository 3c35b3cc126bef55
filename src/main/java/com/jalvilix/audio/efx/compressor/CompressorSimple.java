/*
 * Maps three control indices onto AbstractCompressor, where the first index sets the detection
 * threshold, make-up gain and target gain together. The second and third indices set the attack
 * and release times, and each setter skips an unchanged index.
 */
package com.jalvilix.audio.efx.compressor;

/**
 * Simple compressor. Detection threshold, target gain and make-up gain all follow the sensitivity setting.
 *
 * Controls:
 * 	1) SENSITIVITY
 * 	2) ATTACK
 * 	3) RELEASE
 */
public class CompressorSimple extends AbstractCompressor {

	/**
	 * -128 ensures that the first real index is applied; the reset methods restore it.
	 */
	public int sensitivityIndex = -128;
	public int attackIndex = -128;

	public int releaseIndex = -128;



	public CompressorSimple() {
		
		displayName = "Compressor (simple)";
		
		firstLabel = "Sensit.";
		firstShortLabel = "Sens";
		secondLabel = "Attack";
		secondShortLabel = "Attk";
		thirdLabel = "Release";
		thirdShortLabel = "Rel";
	}

	


	
	@Override
	public void setFirstValue(int value) {
		if (value == sensitivityIndex) { 
			return;
		}
		sensitivityIndex = value;
		setDetectThreshold(-5.0f + value * -15.0f / 100.0f);
		setMakeupGainDb(0.0f + value * +13.0f / 100.0f);
		// Index 100 gives a -20 dB threshold, +13 dB of make-up gain and a -10 dB target gain.
		// This call comes last because it also recomputes the attack and release steps from the
		// new target gain.
		setTargetGainDb(-5.0f + value * -5.0f / 100.0f);
	}
	

	@Override
	public void setSecondValue(int value) {
		if (value == attackIndex) { 
			return;
		}
		attackIndex = value;
		setAttackMs(attackFromIndex(value));
	}

	

	@Override
	public void setThirdValue(int value) {
		if (value == releaseIndex) { 
			return;
		}
		releaseIndex = value;
		setReleaseMs(releaseFromIndex(value));
	}
	

	@Override
	public void resetFirst() {
		sensitivityIndex = -128;
	}
	

	@Override
	public void resetSecond() {
		attackIndex = -128;
	}


	@Override
	public void resetThird() {
		releaseIndex = -128;
	}
	

	@Override
	public int getFirstIndex() {
		return sensitivityIndex;
	}
	




	@Override
	public String formatSecondValue(int value) {
		// The cast truncates, so index 50 (103.5 ms) shows as 103ms.
		int i = (int)attackFromIndex(value); 
		return "" + i + "ms";
	}



	@Override
	public int getSecondIndex() {
		return attackIndex;
	}
	


	@Override
	public String formatThirdValue(int value) {
		int i = (int)releaseFromIndex(value); 
		return "" + i + "ms";
	}
	

	@Override
	public int getThirdIndex() {
		return releaseIndex;
	}
	




}
