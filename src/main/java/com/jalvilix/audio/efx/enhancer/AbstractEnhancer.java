/*
 * Shared engine for filter-based enhancers. Each block copies both channels into history, runs the
 * resonant filter over that copy, boosts and soft-clips the filtered signal, and adds it back onto
 * the dry input with a saturating sum. The drive value sets both the boost and the wet gain. When
 * the host's LFO buffer is in use, the LFO pushes the drive toward 100 by an amount set by depth.
 * The LFO rate comes either from a tempo-synced table refreshed in onTempoChanged or from a free
 * frequency, and subclasses choose the filter type and the first control.
 */
package com.jalvilix.audio.efx.enhancer;

import com.jalvilix.audio.efx.Effect;

import unnamed.FormatUtils;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.ResonantFilter;
import unnamed.SynthVoice2;

abstract class AbstractEnhancer extends Effect {
	
	public static final int lfoMask = SynthVoice2.MAX_INDEX;
	public float baseFreq;
	public float lfoBase = 0.0f;
	public ResonantFilter filter;
	public float[][] history;
	public float baseGain = 0.2f;
	public int rateValue = -128;
	/**
	 * Rate for each beat division, rebuilt whenever the tempo changes and indexed in reverse by
	 * toTableIndex.
	 */
	public final float[] lfoTable = new float[18];
	public float lfoDepth;
	public int tuneValue = -128;
	public int depthValue = -128;

	public AbstractEnhancer(float p_freq, float p_lowFreq, float p_hiFreq) {
		baseFreq = p_freq;
		super.displayName = "Enhancer";
		
		filter = new ResonantFilter(p_lowFreq, p_hiFreq,
				0.5f, 0.5f);

		// Label defaults
		super.firstLabel = "Tune";
		super.firstShortLabel = "Tune";
		super.secondLabel = "Drive";
		super.secondShortLabel = "Drive";
		super.thirdLabel = "LFO:rate";
		super.thirdShortLabel = "LFO:r";
		super.fourthLabel = "LFO:depth";
		super.fourthShortLabel = "LFO:d";

		super.hasRate = true;
		super.channelMode = 2;
	}

	public float toFrequency(int p_value) {
		// A curved percentage of 0 gives 0.01 and one of 100 gives 50.0.
		return MathTables2.curvedPercent(p_value) * 49.99f / 100.0f + 0.01f;
	}

	public int toTableIndex(int p_value) {
		int l_tableLen = lfoTable.length;

		float rangePerWave = 100.0f / (float) l_tableLen;
		
		int l_index = (int) ((float) p_value / rangePerWave);
		
		if (l_index >= l_tableLen) {
			l_index = l_tableLen - 1;
		}
		
		// Reversed: with 18 entries each covers about 5.56 units, so 0 selects 17, 50 selects 8,
		// and 100 (clamped to 17) selects 0.
		return (l_tableLen - 1) - l_index;
	}
	
	@Override
	public void onTempoChanged() {
		// Tempo over 60 gives beats per second, then it is quartered: 120 gives 0.5 before
		// division by each beat division.
		float l_second = (float) super.tempo * 0.016666668f;
		float l_num = l_second / 4.0f;
		float[] l_table = lfoTable;
		
		for (int i = 0; i < l_table.length; i++) {
			l_table[i] = l_num
					/ super.beatDivisionValues[i];
		}

		// need to re-initialize the host to the new frequency
		resetAndSetThird(tuneValue);
	}

	@Override
	public String formatFirstValue(int p_value) {
		return filter.formatFrequency(p_value);
	}

	@Override
	public int getSecondIndex() {
		return rateValue;
	}

	@Override
	public String formatThirdValue(int p_value) {
		String s = "";
		// Global/master host synchronized tempo:
		if (super.tempoSync) {
			int l_index = toTableIndex(p_value);
			return super.beatDivisionNames[l_index];
		}
		
		// Local/detached freq from tempo:
		float f = toFrequency(p_value);
		s = FormatUtils.formatRate(f);
		
		return s;
	}

	@Override
	public int getThirdIndex() {
		return tuneValue;
	}

	@Override
	public int getFourthIndex() {
		return depthValue;
	}

	@Override
	public void initialize(ResampledAudioSource p_audioSource, Oscillator p_host) {
		super.host = p_host;
		filter.configure(p_audioSource);
		filter.setCutoffIndex(0);
		filter.setResonanceIndex(0);
		int l_chn = p_audioSource.getChannelCount();
		int l_buf = p_audioSource.getBufferFrames();
		// Holds the filtered copy; p_samples must not exceed the buffer frame count.
		history = new float[l_chn][l_buf];
		// Default depth until setFourthValue is called.
		lfoDepth = 0.3f;
	}
	
	@Override
	public void process(float[][] p_input, float[][] p_output, int p_samples) {
		boolean l_usesBuffer = super.usesBuffer;
		float[] arr = host.buffer;
		int b = rateValue;
		
		float r = this.lfoDepth;
		float s = 0.0f;
		float l_base = lfoBase;
		float l_gain = baseGain;
		float[][] l_history = history;
		float[] l_in0 = l_history[0];
		float[] l_in1 = l_history[1];
		
		// ready the preFilter
		System.arraycopy(p_input[0], 0, l_in0, 0, p_samples);
		System.arraycopy(p_input[1], 0, l_in1, 0, p_samples);
		float l_freq = 0.0f;
		filter.processBlock(l_history, p_samples, false, l_freq);
		
		float z = 0.0f;
		// Results are written back into p_input.
		float[] l_output0 = p_input[0];
		float[] l_output1 = p_input[1];
		float f;
		float m = 0.0f;
		int l_mask = lfoMask;
		float l_sample0;
		float l_sample1;
		float l_wet;
		float l_clip;
		for (int i = 0; i < p_samples; i++) {
			// Without the LFO the boost is 1 + lfoBase, that is 6 + baseFreq·drive/100.
			float l_hyp = 1.0f + l_base;
			if (l_usesBuffer) {
				// i = 0 always passes this test, so m and z are set before the other samples of
				// the block reuse them.
				if ((i & l_mask) == 0) {
					f = (arr[i] * 0.5f + 0.5f);
					l_freq = (float) b;
					// The LFO in [-1, 1] becomes f in [0, 1], and s moves from drive toward 100:
					// drive 40, depth 0.5 and f 1 give 40 + 60·0.5 = 70.
					s = l_freq + (((100.0f - l_freq) * r) * f);
	
					if (s > 100.0f) {
						s = 100.0f;
					}
	
					// m cancels lfoBase, so the boost becomes 6 + baseFreq·s/100; z likewise makes
					// the wet gain 0.3 − s/1200, e.g. about 0.242 for s 70.
					m = (this.baseFreq * s) / 100.0f + 5.0f
							- this.lfoBase;
					l_hyp += m;
					z = 0.3f - ((s / 100f) / 12.0f) - l_gain;
				} else {
					l_hyp += m;
				}
				
				l_wet = l_gain + z;
				
			} else {
				l_wet = l_gain;
			}
			
			// Left: soft-clipped filtered signal mixed into the dry signal
			l_sample0 = l_output0[i];
			l_sample1 = l_in0[i] * l_hyp;
			if (l_sample1 <= -1.25f) {
				l_clip = -0.984375f;
			} else if (l_sample1 >= 1.25f) {
				l_clip = 0.984375f;
			} else {
				l_clip = l_sample1 * 1.1f - l_sample1 * 0.2f * l_sample1 * l_sample1;
			}
			
			l_freq = l_clip * l_wet;
			
			// Same-sign values combine as a + b − ab (or a + b + ab when negative), so 0.5 and 0.5
			// give 0.75 instead of 1.0; opposite signs just add.
			if (l_sample0 > 0.0f && l_freq > 0.0f) {
				l_output0[i] = l_sample0 + l_freq - (l_sample0 * l_freq);
			} else if (l_sample0 < 0.0f && l_freq < 0.0f) {
				l_output0[i] = l_sample0 + l_freq + (l_sample0 * l_freq);
			} else {
				l_output0[i] = l_sample0 + l_freq;
			}

			// Right
			l_sample0 = l_output1[i];
			l_sample1 = l_in1[i] * l_hyp;
			if (l_sample1 <= -1.25f) {
				l_clip = -0.984375f;
			} else if (l_sample1 >= 1.25f) {
				l_clip = 0.984375f;
			} else {
				l_clip = 1.1f * l_sample1 - 0.2f * l_sample1 * l_sample1 * l_sample1;
			}
			
			l_freq = l_clip * l_wet;
			
			if (l_sample0 > 0.0f && l_freq > 0.0f) {
				l_output1[i] = l_sample0 + l_freq - (l_sample0 * l_freq);
			} else if (l_sample0 < 0.0f && l_freq < 0.0f) {
				l_output1[i] = l_sample0 + l_freq + (l_sample0 * l_freq);
			} else {
				l_output1[i] = l_sample0 + l_freq;
			}
		}
	}

	@Override
	public void refreshRate() {
		resetAndSetThird(tuneValue);
	}

	@Override
	public void resetCountdowns() {
		filter.reset();
	}

	@Override
	public void resetSecond() {
		rateValue = -128;
	}


	@Override
	public void resetThird() {
		tuneValue = -128;
	}


	@Override
	public void resetFourth() {
		depthValue = -128;
	}


	@Override
	public void setSecondValue(int p_value) {
		if (p_value == rateValue) {
			return; // nothing changed
		}
		rateValue = p_value;

		// E.g. drive 40 with baseFreq 20 gives lfoBase 13 and baseGain 0.3 − 0.4/12 ≈ 0.267.
		lfoBase = ((baseFreq * (float) p_value) / 100.0f + 5.0f);
		baseGain = 0.3f - ((((float) p_value) / 100.0f) / 12.0f);
	}

	@Override
	public void setThirdValue(int p_value) {
		if (p_value == tuneValue) {
			return; // nothing changed
		}
		tuneValue = p_value;

		float l_tempoVal;
		
		// Global/master host synchronized tempo:
		if (super.tempoSync) {
			// In sync mode the value picks a beat division; otherwise it maps to a free frequency.
			int l_index = toTableIndex(p_value);
			l_tempoVal = lfoTable[l_index];
		} else {
			// Local/detached freq from tempo:
			l_tempoVal = toFrequency(p_value);
		}

		host.setFrequency(l_tempoVal);
	}

	@Override
	public void setFourthValue(int p_value) {
		if (p_value == depthValue) {
			return; // nothing changed
		}
		depthValue = p_value;

		// 0 gives a depth of 0.01 and 100 gives 1.0.
		lfoDepth = ((float) p_value) * 0.99f / 100.0f + 0.01f;
	}
}
