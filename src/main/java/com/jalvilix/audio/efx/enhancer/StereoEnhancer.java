/*
 * Widens a stereo signal. A high-passed, soft-clipped copy of each channel is written into that
 * channel's circular delay line, and each output sample mixes the dry input with a delayed sample
 * through SoftClip2.softClipMix. The first two controls set the left and right delays in
 * milliseconds, which become read offsets behind the write position. When the host LFO buffer is
 * in use, the LFO crossfades which channel's delayed signal each side hears. initialize must run
 * before process, resetCountdowns or formatting the fourth value, since it creates the filter and
 * the delay lines.
 */
package com.jalvilix.audio.efx.enhancer;

import com.jalvilix.audio.efx.Effect;

import unnamed.FormatUtils;
import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.ResonantFilter;
import unnamed.SoftClip2;
import unnamed.SynthVoice2;

public class StereoEnhancer extends Effect {

	/**
	 * One circular buffer per channel, delaySamples long, written at writeIndex and read
	 * readOffset samples behind it.
	 */
	public float[][] delayLines;
	public int[] writeIndex;
	public float[] delays;
	public int delaySamples;
	public float[] targetDelays;
	/**
	 * Delay per channel in samples, set by the two delay controls.
	 */
	public int[] readOffset;
	
	public float mixAmount;

	public int maxDelayMs = 30;
	/**
	 * Captured once from maxDelayMs; field initializers run in textual order, so it sees 30.
	 */
	public final float delayRangeMs = maxDelayMs;

	public int sampleRate;
	
	public ResonantFilter filter;
	public int leftDelayValue = -128;
	public int rightDelayValue = -128;
	public static final int sampleMask = SynthVoice2.MAX_INDEX;
	public float[][] scratch;
	public final float unitGain = 1f;

	public final float[] lfoTable = new float[18];
	
	public int tuneValue = -128;
	public int cutoffValue = -128;

	public StereoEnhancer() {
		super.displayName = "Stereo Enhancer";

		// Label defaults
		super.firstLabel = "L:Delay";
		super.firstShortLabel = "L:Delay";
		super.secondLabel = "R:Delay";
		super.secondShortLabel = "R:Delay";
		super.thirdLabel = "LFO:rate";
		super.thirdShortLabel = "LFO:r";
		super.fourthLabel = "Tune:HP";
		super.fourthShortLabel = "Tune:HP";

		super.hasRate = true;
		super.channelMode = 2;

		mixAmount = 0.8f;
		
		delays = new float[] { 1000f, 1000f};

		targetDelays = new float[] { 0f, 0f};

		writeIndex = new int[] { 0, 0};

		readOffset = new int[] { 0, 0};

	}
	
	public float toDelayMs(int p_value) {
		// Scales 30 ms by the value and never goes below 0.1 ms: 50 gives 15 ms.
		float l_result = (delayRangeMs * (float) p_value) / 100.0f;
		if (l_result < 0.1f) {
			l_result = 0.1f;
		}
		return l_result;
	}
	
	public float toFrequency(int p_value) {
		return MathTables2.curvedPercent(p_value) * 49.99f / 100.0f + 0.01f;
	}

	public int toTableIndex(int p_value) {
		int l_tableLen = lfoTable.length;

		float rangePerWave = 100.0f / (float) l_tableLen;
		
		int l_index = (int) ((float) p_value / rangePerWave);
		
		if (l_index >= l_tableLen) {
			l_index = l_tableLen - 1;
		}
		
		// Reversed like the enhancers: 0 selects the last of the 18 entries and 100 the first.
		return (l_tableLen - 1) - l_index;
	}

	@Override
	public void onTempoChanged() {
		// Beats per second divided by 4, then by each beat division; 120 bpm gives 0.5 before the
		// division.
		float l_second = (float) super.tempo * 0.016666668f;
		float l_num = l_second / 4.0f;
		float[] l_table = lfoTable;
		float l_den;
		for (int i = 0; i < l_table.length; i++) {
			l_den = super.beatDivisionValues[i];
			l_table[i] = l_num / l_den;
		}

		// need to re-initialize the host to the new frequency
		resetAndSetThird(tuneValue);
	}

	@Override
	public String formatFirstValue(int p_value) {
		// Truncated to whole milliseconds, so values 0 to 3 show 0ms.
		String str = String.valueOf((int) 
				toDelayMs(p_value)) + "ms";
		return str;
	}

	@Override
	public int getFirstIndex() {
		return leftDelayValue;
	}

	@Override
	public String formatSecondValue(int p_value) {
		String str = String.valueOf((int) 
				toDelayMs(p_value)) + "ms";
		return str;
	}

	@Override
	public int getSecondIndex() {
		return rightDelayValue;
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
	public String formatFourthValue(int p_value) {
		// filter exists only after initialize.
		return filter.formatFrequency(p_value);
	}

	@Override
	public int getFourthIndex() {
		return cutoffValue;
	}

	@Override
	public void initialize(ResampledAudioSource p_audioSource, Oscillator p_host) {
		super.host = p_host;
		// High-pass over a 328 to 8000 range; each initialize creates a new filter.
		this.filter = new ResonantFilter(328, 8000, 0.5f, 0.5f);
		filter.configure(p_audioSource);
		// high-pass
		filter.setFilterType(2);
		filter.setCutoffIndex(0);
		filter.setResonanceIndex(0);

		int l_chn = p_audioSource.getChannelCount();
		int l_buf = p_audioSource.getBufferFrames();
		sampleRate = p_audioSource.getSampleRateIn();
		// At 44100 Hz, 30 ms gives 1323 slots.
		this.delaySamples = (int) (sampleRate * (maxDelayMs / 1000f));
		this.delayLines = allocateBuffers(p_audioSource.getChannelCount(), 
				this.delaySamples, 0);
		// Receives the filtered copy so the dry input survives for the mix.
		this.scratch = new float[l_chn][l_buf];

	}
	
	@Override
	public void process(float[][] p_input, float[][] p_output, int p_samples) {
		final float[] l_in0;
		final float[] l_scratch0;
		final float[] l_in1;
		final float[] l_scratch1;
		float l_dry0;
		float l_dry1;
		float l_wet0;
		float l_wet1;
	
		l_in0 = p_input[0];
		l_in1 = p_input[1];
		
		float[][] l_scrb = this.scratch;
		
		l_scratch0 = l_scrb[0];
		l_scratch1 = l_scrb[1];

		boolean l_usesBuffer = super.usesBuffer;
		float[] arr = host.buffer;

		float l_lfo = 0.0f;

		System.arraycopy(l_in0, 0, l_scratch0, 0, p_samples);
		System.arraycopy(l_in1, 0, l_scratch1, 0, p_samples);
		
		filter.processBlock(this.scratch, p_samples, false, 0.0f);

		// delays mirrors the targets at the start of each block.
		delays[0] = targetDelays[0];
		delays[1] = targetDelays[1];

		int l_delaySamples = this.delaySamples;
		float l_mix = mixAmount;

		int[] l_readIndex = readOffset;
		int l_wi0;
		int l_ri0;
		int l_wi1;
		int l_ri1;

		int[] l_writeIndex = writeIndex;

		float[][] l_neighbors = this.delayLines;
		float[] l_delayData0 = l_neighbors[0];
		float[] l_delayData1 = l_neighbors[1];

		int asi = sampleMask;

		if (!Effect.verbose) {
			for (int i = 0; i < p_samples; i++) {
				l_wi0 = l_writeIndex[0];
				// The read position trails the write position by the offset and wraps: write 10,
				// offset 661 and 1323 slots give 672. The read comes before this step's write, so
				// an offset equal to the line length returns the oldest sample, a full 30 ms back.
				l_ri0 = (l_wi0 + l_delaySamples - l_readIndex[0])
						% l_delaySamples;
				l_wi1 = l_writeIndex[1];
				l_ri1 = (l_wi1 + l_delaySamples - l_readIndex[1])
						% l_delaySamples;
				l_dry0 = l_in0[i];
				l_wet0 = l_delayData0[l_ri0];
				l_dry1 = l_in1[i];
				l_wet1 = l_delayData1[l_ri1];

				// Soft-clipped filtered signal goes into the delay lines
				float l_hyp = l_scratch0[i];
				
				if (l_hyp <= -1.25f) {
					l_hyp = -0.984375f;
				} else if (l_hyp >= 1.25f) {
					l_hyp = 0.984375f;
				} else {
					l_hyp = l_hyp * 1.1f - l_hyp * 0.2f * l_hyp * l_hyp;
				}
				
				l_delayData0[l_wi0] = l_hyp;

				l_hyp = l_scratch1[i];
				
				if (l_hyp <= -1.25f) {
					l_hyp = -0.984375f;
				} else if (l_hyp >= 1.25f) {
					l_hyp = 0.984375f;
				} else {
					l_hyp = 1.1f * l_hyp - 0.2f * l_hyp * l_hyp * l_hyp;
				}
				
				l_delayData1[l_wi1] = l_hyp;

				float hpm1;

				if (!l_usesBuffer) {
					// Without the LFO each side mixes only with its own delayed signal.
					l_in0[i] = SoftClip2.softClipMix(l_dry0, unitGain,
							l_wet0,
							l_mix);
					l_in1[i] = SoftClip2.softClipMix(l_dry1, unitGain,
							l_wet1,
							l_mix);
				} else {
					// The LFO is sampled only where i & sampleMask is zero and held in between; i
					// = 0 always passes, so l_lfo is set before its first use.
					if ((i & asi) == 0) {
						l_lfo = (arr[i] * 0.5f + 0.5f);
					}
	
					// LFO cross-fades the delayed signals between the channels
					hpm1 = 1.0f - l_lfo;
					l_in0[i] = SoftClip2.softClipMix(l_dry0, unitGain,
							l_wet1 * l_lfo + (l_wet0 * hpm1),
							l_mix);
					l_in1[i] = SoftClip2.softClipMix(l_dry1, unitGain,
							l_wet0 * l_lfo + (l_wet1 * hpm1),
							l_mix);
				}

				// Increase channels map delay index ...
				l_wi0 = (l_writeIndex[0] += 1);
				if (l_wi0 >= l_delaySamples) {
					l_writeIndex[0] = l_wi0 % l_delaySamples;
				}

				l_wi1 = (l_writeIndex[1] += 1);
				if (l_wi1 >= l_delaySamples) {
					l_writeIndex[1] = l_wi1 % l_delaySamples;
				}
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
		// Clears the delay lines and rewinds the write positions; the read offsets are kept.
		int l_buf = delaySamples;
		int l_nei = delayLines.length;
		for (int i = 0; i < l_nei; i++) {
			float[] l_data = delayLines[i];
			for (int j = 0; j < l_buf; j++) {
				l_data[j] = 0f;
			}
		}
		writeIndex[0] = 0;
		writeIndex[1] = 0;
	}

	@Override
	public void resetFirst() {
		leftDelayValue = -128;
	}

	@Override
	public void resetSecond() {
		rightDelayValue = -128;
	}


	@Override
	public void resetThird() {
		tuneValue = -128;
	}


	@Override
	public void resetFourth() {
		cutoffValue = -128;
	}


	@Override
	public void setFirstValue(int p_value) {
		if (p_value == leftDelayValue) {
			return;
		}
		leftDelayValue = p_value;
		
		float l_targetDelayMs = toDelayMs(p_value);
		targetDelays[0] = l_targetDelayMs;
		// Reduces to sampleRate·ms/1000: 15 ms at 44100 Hz gives 661 samples. sampleRate is 0
		// until initialize, so offsets computed before then are 0.
		readOffset[0] = (int) (sampleRate * ((l_targetDelayMs 
				/ delayRangeMs) 
				* (delayRangeMs / 1000)));
	}

	@Override
	public void setSecondValue(int p_value) {
		if (p_value == rightDelayValue) {
			return;
		}
		rightDelayValue = p_value;
		
		float l_targetDelayMs = toDelayMs(p_value);
		targetDelays[1] = l_targetDelayMs;
		readOffset[1] = (int) (sampleRate * ((l_targetDelayMs 
				/ delayRangeMs) 
				* (delayRangeMs / 1000)));
		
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
			// Synced mode picks a tempo-derived rate; otherwise toFrequency gives a free
			// frequency.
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
		if (p_value == cutoffValue) {
			return; // nothing changed
		}
		cutoffValue = p_value;

		// Passed on as the high-pass cutoff index; the filter must already exist.
		filter.setCutoffIndex(p_value);
	}
}
