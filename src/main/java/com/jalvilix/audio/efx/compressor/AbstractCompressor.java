package com.jalvilix.audio.efx.compressor;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.EnvelopeFollower;
import unnamed.MathTables2;
import unnamed.Oscillator;

/**
 * Gain state machine: attack steps gain toward targetGain, release steps it back to 1.0, and idle
 * leaves the signal unscaled. Gain and flags carry across buffers.
 */
abstract class AbstractCompressor extends Effect {

	// attacking or releasing ?
	public boolean attacking;
	public boolean releasing;

	// detector
	public EnvelopeFollower detector;

	// globals
	public int sampleRate = 0;

	// detection threshold
	public float detectThreshold = 1.0f;

	// target gain
	public float targetGain = 1.0f;
	public float attackMs = 50.0f;
	public float releaseMs = 100.0f;

	// attack countdown and increment
	public int attackSamples = 0; // n of samples until attack rises to target gain
	public float attackCounter = 0.0f; // currently remaining samples until target gain value
	public float attackStep = 0.001f; // gain increment per sample

	// release countdown and decrement
	public int releaseSamples = 0; 
	public float releaseCounter = 0.0f;
	public float releaseStep = 0.001f;

	// make-up gain
	public float makeupGain = 1.0f;

	// currently running gain level, changing in steps. At the start of each buffer, the system is initialized with its last value. 
	public float currentGain = 1.0f;


	public AbstractCompressor() {
		displayName = "Abstr Compr";
		autoGain = true;
	}

	public float attackFromIndex(int index) {
		// Index 0 gives 7 ms and 100 gives 200 ms.
		return 7.0f + 193.0f * (float)index / 100.0f;
	}
	public float releaseFromIndex(int index) {
		// Index 0 gives 50 ms and 100 gives 500 ms.
		return 50.0f + 450.0f * (float)index / 100.0f;
	}

	public void setTargetGainDb(float dB) {
		targetGain = (float)Math.pow(10.0f, dB / 20.0f);
		// the attack and release steps depend on the target gain
		setAttackMs(attackMs);
		setReleaseMs(releaseMs);		
	}
	public void setAttackMs(float ms) {
		attackMs = ms;
		// Needs sampleRate set first; 50 ms at 44100 Hz is 2205 samples.
		attackCounter = attackSamples = (int)(sampleRate * ms / 1000);
		// Spreads the distance from unity over the attack, so a target of 0.5 over 2205 samples
		// steps about 0.00023.
		attackStep = Math.abs(1.0f - targetGain) / (float)attackSamples;
	}
	public void setReleaseMs(float ms) {
		releaseMs = ms;
		releaseCounter = releaseSamples = (int)(sampleRate * ms / 1000);
		releaseStep = Math.abs(1.0f - targetGain) / (float)releaseSamples;
	}
	public void setMakeupGainDb(float dB) {
		makeupGain = (float)Math.pow(10.0f, dB / 20.0f);
	}
	public void setDetectThreshold(float dB) {
		detectThreshold = MathTables2.dbToLinear(dB);
	}



	@Override
	public void initialize(ResampledAudioSource effectConfig, Oscillator parameterSet) {
		this.host = parameterSet;
		sampleRate = effectConfig.getSampleRateIn();
		detector = new EnvelopeFollower(effectConfig, 4);
		setDetectThreshold(-16.0f);
		setAttackMs(50.0f);
		setReleaseMs(100.0f);
		setTargetGainDb(0.0f);
		setMakeupGainDb(0.0f);
	}

	@Override
	public void process(float[][] samples, float[][] detectionSignal, int nSamples) {
		final float detectThreshold = this.detectThreshold;
		final float makeupGain = this.makeupGain;
		
		float gain = currentGain;

		boolean attacking = this.attacking;
		boolean releasing = this.releasing;

		boolean haveExternalDetector = detectionSignal != null;
		
		boolean aboveThreshold; // flag: block level of the detection signal is above the threshold

		// block-level detection
		detector.analyze(haveExternalDetector ? detectionSignal : samples, nSamples);
		// One decision per block, taken from the louder channel's envelope; attack can only end
		// while it is false.
		aboveThreshold = ((detector.levelLeft > detector.levelRight ? detector.levelLeft : detector.levelRight) >= detectThreshold);

		float[] level0 = samples[0];
		float[] level1 = samples[1];

		float[] detectionSignal0 = haveExternalDetector ? detectionSignal[0] : null;
		float[] detectionSignal1 = haveExternalDetector ? detectionSignal[1] : null;
		float S0;
		float S1;

		boolean triggered = false; // set once any sample of this block reached the threshold
		
		float S00;
		float S11;
		float x00;
		float x11;
		
		for (int t = 0; t < nSamples; t++) {
		
			// get sidechain/detection signal
			if (haveExternalDetector) {
				S0 = detectionSignal0[t]; // sidechain signal
				S1 = detectionSignal1[t]; // sidechain signal
			} else {
				S0 = level0[t];
				S1 = level1[t];
			}
			
			x00 = level0[t];
			x11 = level1[t];
			if (S0 < 0.0f) {
				S0 = -S0;
			}
			if (S1 < 0.0f) {
				S1 = -S1;
			}
			// peak of both channels
			S0 = S0 >= S1 ? S0 : S1;
			
			if (S0 >= detectThreshold) {
				triggered = true;
			}

			if (attacking) {
				// 1) move gain towards the target gain
				if (Math.abs(targetGain - gain) > 0.025f) {
					if (gain < targetGain) {
						gain += attackStep;
					} else if (gain > targetGain) {
						gain -= attackStep;
					}
				}
				// The counter keeps going below zero while blocks stay loud, holding the attack at
				// target gain.
				if ((attackCounter -= 1.0f) <= 0.0f && !aboveThreshold) { // attack finished and block below threshold: start release
					releasing = true;
					releaseCounter = releaseSamples;
					attacking = false;
				}
				// 2) multiply signal
				x00 *= gain;
				x11 *= gain;
			} else if (releasing) {
				// target = 1.0
				if (Math.abs(gain - 1.0) > 0.025f) {
					if (gain > 1.0f) {
						gain -= releaseStep;
					} else if (gain < 1.0f) {
						gain += releaseStep;
					}
				}
				if ((releaseCounter -= 1.0f) <= 0.0f) {
					releasing = false;						
				}
				x00 *= gain;
				x11 *= gain;
			}
			// trigger!
			if (triggered && !attacking) {
				attackCounter = attackSamples;
				attacking = true;
				releasing = false;
			}

			// output with make-up gain and soft clipping
			x00 *= makeupGain;
			x11 *= makeupGain;
			
			// soft clipping, saturates beyond +-1.25
			S00 = x00 <= -1.25f ? -0.984375f : x00 >= 1.25f ? 0.984375f : x00 * 1.1f - x00 * 0.2f * x00 * x00;
			S11 = x11 <= -1.25f ? -0.984375f : x11 >= 1.25f ? 0.984375f : x11 * 1.1f - x11 * 0.2f * x11 * x11;

			level0[t] = S00;
			level1[t] = S11;

		}
		
		currentGain = gain;
		this.attacking = attacking;
		this.releasing = releasing;
		
	} // process

	@Override
	public void resetCountdowns() {
		// Only the countdowns restart; gain and flags stay as they are.
		attackCounter = attackSamples;
		releaseCounter = releaseSamples;
	}




}
