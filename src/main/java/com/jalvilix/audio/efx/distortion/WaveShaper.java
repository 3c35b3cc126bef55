/*
 * Distorts each channel in place. An envelope follower decides how much of each sample is replaced
 * by a value interpolated from the selected curve table. The blend then passes through a cubic
 * soft clipper, and the one-band equalizer filters the shaped input into the output buffers. Five
 * curve tables are built once in the static block and shared by all instances, and the Waveform
 * control picks one through setCurve. initialize must run before process, because it sizes the
 * per-channel envelope state, sets the decay and installs the first table.
 */
package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;
import com.jalvilix.audio.efx.Equalizer1BandA;

import java.util.Random;

import unnamed.MathTables2;
import unnamed.Oscillator;
import unnamed.ResampledAudioSource;
import unnamed.WaveTables;

/**
 * Waveshaper: blends each channel with a value looked up in a selectable
 * curve table, followed by a one-band equalizer.
 */
public class WaveShaper extends Effect {
	
	/**
	 * Active shaping table; setCurve always sets it together with curveLastIndex, so process can
	 * interpolate between neighbouring entries.
	 */
	public float[] curve;
	/**
	 * Scales the input before it is mapped onto the curve; setFirstValue keeps it between minDrive
	 * and maxDrive.
	 */
	public float drive;
	public float shapeGain;
	
	/**
	 * Per-channel peak level carried across blocks; envelopeDecay is the per-sample factor it
	 * falls by when the input is quieter.
	 */
	public float[] envelope;
	public float envelopeDecay;
	public float mix;

	public static float minDrive = 0.005f;
	public static float maxDrive = 1.2f;
	
	public int waveIndex;

	public Equalizer1BandA equalizer;

	/**
	 * Last control values received; -128 lies outside the 0-100 range, so the first setter call
	 * after a reset is never skipped as unchanged.
	 */
	public int gainValue;
	public int eqGainValue;
	public int eqFreqValue;
	public int waveformValue;
	public int curveLastIndex;
	
	public static final float[][] waveTables = new float[5][];
	static {
		// advance the shared generator before the noise curve is built
		Random l_rnd = WaveTables.random;
		// The shared generator is advanced 400 times before randomCurve(400) draws the noise
		// curve, so the noise table depends on this exact count and order.
		for (int i = 0; i < 400; i++) {
			l_rnd.nextFloat();
		}

		float[] l_noise = WaveTables.randomCurve(400);
		float[] l_first = WaveTables.firstCurve;
		float[] l_second = WaveTables.secondCurve;
		float[] l_third = WaveTables.thirdCurve;
		// fourthCurve is read only after WaveTables.prepare() has run; keep that order.
		WaveTables.prepare();
		float[] l_fourth = WaveTables.fourthCurve;

		waveTables[0] =
			WaveTables.scaleCurve(0.55f,
				WaveTables.mixCurves(
					new float[]{
						0.9025f, 0.8f, 0.7f, 0.18f
					},
					new float[][]{ l_first, l_second, l_third, l_fourth}));
		// Tables 1 to 4 add the noise curve with rising weight (0.4 up to 0.95) while the first
		// curve's weight falls, and the final scale grows from 0.55 to 0.975.
		waveTables[1] =
			WaveTables.scaleCurve(0.55f,
				WaveTables.mixCurves(
					new float[]{
						0.81450623f, 0.8f, 0.7f, 0.8f, 0.4f
					},
					new float[][]{ l_first, l_second, l_third, l_fourth, l_noise}));
		waveTables[2] =
			WaveTables.scaleCurve(0.90f,
				WaveTables.mixCurves(
					new float[]{
						0.24638815f, 0.25f, 0.8f, 0.25f, 0.8f
					},
					new float[][]{ l_first, l_second, l_third, l_fourth, l_noise}));
		waveTables[3] =
			WaveTables.scaleCurve(0.925f,
				WaveTables.mixCurves(
					new float[]{
						0.044503864f, 0.25f, 0.8f, 0.25f, 0.875f
					},
					new float[][]{ l_first, l_second, l_third, l_fourth, l_noise}));
		waveTables[4] =
			WaveTables.scaleCurve(0.975f,
				WaveTables.mixCurves(
					new float[]{
						0.0040053483f, 0.25f, 0.8f, 0.25f, 0.95f
					},
					new float[][]{ l_first, l_second, l_third, l_fourth, l_noise}));
	}
	
	public WaveShaper() {
		super();

		equalizer = new Equalizer1BandA();
		equalizer.channelMode = 0;
		gainValue = -128;
		eqGainValue = equalizer.getFirstIndex();
		eqFreqValue = equalizer.getSecondIndex();
		waveformValue = -128;
		// Until Gain is set, drive sits at its maximum; a mix of 0.5 means even a loud signal is
		// at most half curve value and half dry.
		drive = maxDrive;
		shapeGain = 0.55f;
		mix = 0.5f;
		waveIndex = 0;

		super.displayName = "Waveshaper";
		super.firstLabel = "Gain";
		super.firstShortLabel = "Gain";
		super.secondLabel = "Waveform";
		super.secondShortLabel = "W.form";
		super.thirdLabel = "EQ:gain";
		super.thirdShortLabel = "EQ:gn";
		super.fourthLabel = "EQ:freq";
		super.fourthShortLabel = "EQ:frq";
	}
	
	/**
	 * Convert a 0-100 value into a wave table index.
	 * @param p_value the value to convert [0-100]
	 * @return the wave table index
	 */
	public int toTableIndex(int p_value) {
		// With five tables each covers 20 units: 45 gives index 2, and 100 gives 5, which is
		// clamped to the last index 4.
		float rangePerWave = 100.0f / (float) waveTables.length;
		
		int result = (int) ((float) p_value / rangePerWave);
		
		if (((float) result) >= (float) waveTables.length) {
			result = waveTables.length - 1;
		}
		
		return result;
	}
	
	/**
	 * Set the curve table used for shaping; tables
	 * that are null or shorter than two entries are ignored.
	 * @param p_curve the curve table to use
	 */
	public void setCurve(float[] p_curve) {
		if (p_curve != null && p_curve.length > 1) {
			curve = p_curve;
			curveLastIndex = p_curve.length - 1;
		}
	}

	@Override
	public int getFirstIndex() {
		return gainValue;
	}

	@Override
	public String formatSecondValue(int p_value) {
		// Shows the 1-based table number padded to two digits, so 0 gives W-01 and 100 gives W-05.
		String s = String.valueOf(toTableIndex(p_value) + 1);
		if ((s.length()<2)) {
			s = "W-"+"0"+s;
		} else {
			s = "W-"+s;
		}
		return s;
	}

	@Override
	public int getSecondIndex() {
		return waveformValue;
	}

	@Override
	public String formatThirdValue(int p_value) {
		String s = equalizer.formatFirstValue(p_value);
		return s;
	}

	@Override
	public int getThirdIndex() {
		return eqGainValue;
	}

	@Override
	public String formatFourthValue(int p_value) {
		String s = equalizer.formatSecondValue(p_value);
		return s;
	}

	@Override
	public int getFourthIndex() {
		return eqFreqValue;
	}
	
	@Override
	public void initialize(ResampledAudioSource p_audioSource, Oscillator p_host) {
		super.host = p_host;
		equalizer.initialize(p_audioSource, p_host);
		// Half-life of 0.3 seconds: at 44100 Hz the factor is 0.5^(1/13230), so an envelope that
		// is not refreshed halves after 13230 samples.
		this.envelopeDecay = (float) Math.pow(0.5D, 
				1.0D / (p_audioSource.getSampleRateIn()
				* 0.300f));
		this.envelope = new float[p_audioSource.getChannelCount()];
		for (int i=0; i<this.envelope.length; i++) {
			this.envelope[i] = 0.0f;
		}
		
		// Start on the first table; setSecondValue replaces it only when the Waveform value
		// changes.
		setCurve(waveTables[0]);
	}
	
	@Override
	public void process(float[][] p_input, float[][] p_output, int p_samples) {
		// Settings are read once per block, so a change made during a block takes effect at the
		// next one.
		float dr = this.drive;
		float sg = this.shapeGain;
		float[] l_curve = this.curve;
		int l_curveLastIdx = this.curveLastIndex;
		final float l_mix = this.mix;
		final float l_envDecay = this.envelopeDecay;
		
		int l_channels = p_input.length;
		
		float l_target;
		float l_x;
		float[] l_in;
		float l_hyp;
		float l_p;
		
		for (int l_chn=0; l_chn<l_channels; l_chn++) {
			float l_env = this.envelope[l_chn];
			l_in = p_input[l_chn];
			// Envelope follower, then blend of the dry signal with the curve value
			for (int i = 0; i < p_samples; i++) {
				l_hyp = l_in[i];
				
				l_x = l_hyp < 0.0f ? -l_hyp : l_hyp;
				
				// Levels below 1e-5 never raise the envelope, and a decaying envelope that falls
				// under that level snaps to zero.
				if (l_x >= 1.0e-05f && l_x > l_env) {
					l_env = l_x;
				} else if (l_env > 0.0f) {
					l_env *= l_envDecay;
					if (l_env < 1.0e-05f) {
						l_env = 0.0f;
					}
				}

				// Envelopes above 0.5 use the full mix; below that the share scales linearly, e.g.
				// envelope 0.25 with mix 0.5 gives 0.25.
				l_target = l_env > 0.5f? l_mix : l_env * 2.0f * l_mix;
				// Pick a point on the curve
				l_x = dr * l_hyp;
				// Maps drive times sample from [-1, 1] to [0, 1], clamps it, then scales it onto
				// the table: with drive 1.2 and sample 0.5, p lands at 0.8 of the last index.
				l_p = 0.5f + l_x / 2.0f;
				l_p = l_p > 1.0f ? 1.0f : l_p < 0.0f ? 0.0f : l_p;
				l_p *= l_curveLastIdx;
				int i1 = (int) l_p;
				int i2 = i1 + 1;
				l_x = l_p - (float) i1;
				// i1 reaches the last index only when p is clamped to 1; i2 then wraps to 0, but
				// the fraction is 0, so the result is exactly the last entry.
				if (i2 >= l_curveLastIdx + 1) {
					i2 -= l_curveLastIdx + 1;
				}
				l_x = l_curve[i1] + (l_x * (l_curve[i2] - l_curve[i1]));
				l_x *= sg;

				l_x = l_hyp * (1.0f - l_target) + (l_x * l_target);
				
				// The hard limits equal the cubic at ±1.25 (1.1·1.25 − 0.2·1.25³ = 0.984375), so
				// the clipper is continuous where it switches.
				if (l_x <= -1.25f) {
					l_x = -0.984375f;
				} else if (l_x >= 1.25f) {
					l_x = 0.984375f;
				} else {
					l_x = 1.1f * l_x - 0.2f * l_x * l_x * l_x;
				}
				
				// Written back into p_input; the equalizer reads these shaped samples.
				l_in[i] = l_x;
			}
			
			this.envelope[l_chn] = l_env;
		}
		
		// The equalizer turns the shaped input into p_output, so shaping must finish for every
		// channel first.
		equalizer.process(p_input, p_output, p_samples);
		
	}
	
	@Override
	public void resetCountdowns() {
		equalizer.resetCountdowns();
		// Requires initialize to have allocated envelope.
		for (int i=0; i<this.envelope.length; i++) {
			this.envelope[i] = 0.0f;
		}
	}

	@Override
	public void resetFirst() {
		gainValue = -128;
	}


	@Override
	public void resetSecond() {
		waveformValue = -128;
	}


	@Override
	public void resetThird() {
		// Resets the equalizer's first control along with the local cache.
		eqGainValue = -128;
		equalizer.resetFirst();
	}


	@Override
	public void resetFourth() {
		eqFreqValue = -128;
		equalizer.resetSecond();
	}


	@Override
	public void setFirstValue(int p_value) {
		// [0-100]
		if (p_value == gainValue) {
			return; // nothing changed
		}
		gainValue = p_value;

		// The value goes through applyCurve twice, and the result is treated as a percentage of
		// the span between minDrive and maxDrive.
		this.drive = minDrive + (maxDrive - minDrive)
				* MathTables2.applyCurve(MathTables2
				.applyCurve(p_value)) / 100.0f;
	}

	@Override
	public void setSecondValue(int p_value) {
		if (p_value == this.waveformValue) {
			return; // nothing changed
		}
		this.waveformValue = p_value;

		// [0-100]
		this.waveIndex = toTableIndex(p_value);

		setCurve(waveTables[this.waveIndex]);
	}

	@Override
	public void setThirdValue(int p_value) {
		if (p_value == eqGainValue) {
			return; // nothing changed
		}
		eqGainValue = p_value;

		this.equalizer.setFirstValue(p_value);
	}

	@Override
	public void setFourthValue(int p_value) {
		if (p_value == eqFreqValue) {
			return; // nothing changed
		}
		eqFreqValue = p_value;

		this.equalizer.setSecondValue(p_value);
	}
}
