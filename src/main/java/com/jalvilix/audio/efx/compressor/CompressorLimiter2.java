/*
 * Drives the shared compressor in AbstractCompressor in the same way as CompressorLimiter, but the
 * ratio control covers -19 to +19 dB of target gain. The first index sets the detection threshold,
 * the second the target gain, and the third and fourth the attack and release times. Make-up gain
 * follows the first two indices, setters skip unchanged indices, and the reset methods store -128
 * to force the next setter to apply.
 */
package com.jalvilix.audio.efx.compressor;

/**
 * Compressor/limiter with threshold, ratio, attack and release controls and a wider ratio range.
 * The make-up gain follows the threshold and ratio settings.
 */
public class CompressorLimiter2 extends AbstractCompressor {

	/**
	 * The -128 starting value lets the first real index pass the equal-value check in each setter.
	 */
	public int thresholdIndex = -128;
	public int ratioIndex = -128;

	public int attackIndex = -128;
	public int releaseIndex = -128;

	public float sensitivityDb = 0.0f;
	public float thresholdDb = 0.0f;
	public float makeupGainDb = 0.0f;

	
	// target gain in dB for the ratio control
	public float thresholdFromIndex(int index) {
		// Index 0 gives -19 dB, index 50 gives 0 dB, and index 100 gives +19 dB.
		return 38.0f * (float)index / 100.0f - 19.0f;
	}
	
	// detection threshold in dB
	public float sensitivityFromIndex(int index) {
		return 30.0f * (float)index / 100.0f - 30.0f;
	}

	public void updateMakeupGain() {
		// f is 1 up to threshold index 50 and reaches 0 at index 100.
		float f = thresholdIndex <= 50 ? 1.0f : 1.0f - 2.0f * (float)(thresholdIndex - 50) / 100.0f;
		if (ratioIndex > 50) {
			// Ratio index 100 with f = 1 gives -6 * 1.0 * 2 * 50 / 100 = -6 dB of make-up gain.
			makeupGainDb = - 6.0f * (0.7f + f * 0.3f) * 2 * (ratioIndex - 50) / 100.0f;
			setMakeupGainDb(makeupGainDb);
		} else {
			makeupGainDb = 10.0f * (0.5f + f * 0.5f) * 2 * (50 - ratioIndex) / 100.0f;
			setMakeupGainDb(makeupGainDb);
		}
	}


	public CompressorLimiter2() {
		displayName = "Compressor/Limiter II";
		customName = "Compressor/Limit. II";
		
		firstLabel = "Thresh.";
		firstShortLabel = "Thres";
		secondLabel = "AT:Ratio";
		secondShortLabel = "Ratio";
		thirdLabel = "Attack";
		thirdShortLabel = "Attk";
		fourthLabel = "Release";
		fourthShortLabel = "Rel";
	}

	
	@Override
	public void setFirstValue(int value) {
		if (value == thresholdIndex) { 
			return;
		}
		thresholdIndex = value;
		sensitivityDb = sensitivityFromIndex(value);
		setDetectThreshold(sensitivityDb);
		updateMakeupGain();
	}
	

	@Override
	public void setSecondValue(int value) {
		if (value == ratioIndex) { 
			return;
		}
		ratioIndex = value;
		thresholdDb = thresholdFromIndex(value);
		// Recomputes the attack and release steps as well, since both depend on the target gain.
		setTargetGainDb(thresholdDb);
		updateMakeupGain();
		
	}


	@Override
	public void setThirdValue(int value) {
		if (value == attackIndex) { 
			return;
		}
		attackIndex = value;
		setAttackMs(attackFromIndex(value));
	}
	

	@Override
	public void setFourthValue(int value) {
		if (value == releaseIndex) { 
			return;
		}
		releaseIndex = value;
		setReleaseMs(releaseFromIndex(value));
	}
	
	
	@Override
	public void resetFirst() {
		thresholdIndex = -128;
	}
	

	@Override
	public void resetSecond() {
		ratioIndex = -128;
	}


	@Override
	public void resetThird() {
		attackIndex = -128;
	}
	

	@Override
	public void resetFourth() {
		releaseIndex = -128;
	}
	


	@Override
	public String formatFirstValue(int value) {
		// Rounds to two decimals by negating the non-positive dB value, adding 0.5 and truncating,
		// so index 50 shows as -15.0dB.
		float db = -((int)(-sensitivityFromIndex(value) * 100 + 0.5f) / 100.0f);
		return "" + db + "dB"; 
	}
	

	@Override
	public int getFirstIndex() {
		return thresholdIndex;
	}
	


	@Override
	public String formatSecondValue(int value) {
		float ii = thresholdFromIndex(value);
		if (ii <= 0.0f) {
			// Index 0 gives ii = -19 and shows 1.0:20.0.
			return "1.0:" + (int)((-ii + 1.0f) * 100 + 0.5f) / 100.0f;
		} else {
			return (int)((ii + 1.0f) * 100 + 0.5f) / 100.0f + ":1.0"; 
		}
	}
	

	
	@Override
	public int getSecondIndex() {
		return ratioIndex;
	}


	@Override
	public String formatThirdValue(int value) {
		int i = (int)attackFromIndex(value); 
		return "" + i + "ms";
	}



	@Override
	public int getThirdIndex() {
		return attackIndex;
	}
	


	@Override
	public String formatFourthValue(int value) {
		int i = (int)releaseFromIndex(value); 
		return "" + i + "ms";
	}
	

	@Override
	public int getFourthIndex() {
		return releaseIndex;
	}
	




}
