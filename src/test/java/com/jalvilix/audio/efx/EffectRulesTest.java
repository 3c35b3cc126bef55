package com.jalvilix.audio.efx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import stubs.SilentDevice;
import unnamed.EfxProvider;
import unnamed.ParameterSequencer;
import unnamed.ResampledAudioSource;

/**
 * Effects picked and driven through EfxProvider the way an effect slot does it, each processing a
 * made-up signal and changing it as its rule says; a slot's saved parameters come back as saved.
 */
public class EffectRulesTest {

	static final int RATE = 44100;

	ResampledAudioSource engine;
	EfxProvider slot;

	@Before
	public void setUp() {
		engine = SilentDevice.start(RATE);
		slot = new EfxProvider();
		slot.init(engine, false, 1);
	}

	/** Selects the named effect and sets its knobs (first to fourth, -1 leaves one alone). */
	void select(String name, int... knobs) {
		int index = slot.findEffectIndex(name);
		assertTrue(name, index >= 0);
		slot.selectEffect(index);
		int[] params = {0, 1, 3, 4};
		for (int i = 0; i < knobs.length; i++) {
			if (knobs[i] >= 0) slot.setParameter(params[i], (byte) knobs[i]);
		}
	}

	/** Runs a mono signal through the selected effect block by block; returns the left output. */
	float[] run(float[] in) {
		int n = engine.bufferFrames;
		float[] out = new float[in.length];
		for (int p = 0; p < in.length; p += n) {
			float[][] block = new float[2][n];
			for (int i = 0; i < n && p + i < in.length; i++) block[0][i] = block[1][i] = in[p + i];
			slot.processAudio(block, n);
			for (int i = 0; i < n && p + i < in.length; i++) out[p + i] = block[0][i];
		}
		return out;
	}

	static float[] sine(float hz, float amp, int length) {
		float[] s = new float[length];
		for (int i = 0; i < length; i++) s[i] = (float) (amp * Math.sin(2 * Math.PI * hz * i / RATE));
		return s;
	}

	static double rms(float[] s, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) sum += s[i] * s[i];
		return Math.sqrt(sum / (to - from));
	}

	static double peak(float[] s, int from, int to) {
		double max = 0;
		for (int i = from; i < to; i++) max = Math.max(max, Math.abs(s[i]));
		return max;
	}

	@Test
	public void delayRepeatsAnImpulseAfterTheDelayTime() {
		// delay 10 of a 1000 ms line is 100 ms, feedback 50, mix 50 (dry and wet at full level)
		select("Stereo Delay", 10, 50, 50, 50);
		float[] impulse = new float[RATE / 2];
		impulse[0] = 1f;
		float[] out = run(impulse);
		int echo = RATE / 10;
		assertEquals(0, peak(out, 1, echo), 1e-6);
		assertTrue(Math.abs(out[echo]) > 0.2f);
		// the fed-back second echo is weaker than the first
		assertTrue(Math.abs(out[2 * echo]) < Math.abs(out[echo]));
		assertTrue(Math.abs(out[2 * echo]) > 0.01f);
	}

	@Test
	public void lowPassFilterCutsAboveItsCutoff() {
		// cutoff 60 is about 300 Hz, no resonance
		select("LP Filter 12dB", 60, 0);
		double low = rms(run(sine(100, 0.5f, RATE / 2)), RATE / 10, RATE / 2) / (0.5 / Math.sqrt(2));
		slot.selectEffect(-1);
		select("LP Filter 12dB", 60, 0);
		double high = rms(run(sine(5000, 0.5f, RATE / 2)), RATE / 10, RATE / 2) / (0.5 / Math.sqrt(2));
		assertTrue("100 Hz passes: " + low, low > 0.7);
		assertTrue("5 kHz is cut: " + high, high < 0.05);
	}

	@Test
	public void overdriveClipsALoudSine() {
		select("Overdrive", 100, 100);
		float[] in = sine(220, 0.5f, RATE / 2);
		float[] out = run(in);
		int from = RATE / 20;
		double crestIn = peak(in, from, in.length) / rms(in, from, in.length);
		double crestOut = peak(out, from, out.length) / rms(out, from, out.length);
		// clipping flattens the peaks: the waveform gets squarer and stays below full scale
		assertTrue(crestOut < crestIn - 0.1);
		assertTrue(peak(out, 0, out.length) <= 1.0);
	}

	@Test
	public void reverbLeavesATailThatDiesAway() {
		select("Reverb", 50, 50, 0, 0);
		float[] burst = new float[RATE];
		System.arraycopy(sine(440, 0.5f, RATE / 10), 0, burst, 0, RATE / 10);
		float[] out = run(burst);
		double tail = rms(out, RATE / 5, RATE / 2);
		double late = rms(out, RATE * 9 / 10, RATE);
		assertTrue("tail after the input stops: " + tail, tail > 0.005);
		assertTrue("tail dies away: " + late, late < tail / 10);
	}

	@Test
	public void gateMutesSignalBelowItsThreshold() {
		// threshold 50 is -15 dB, floor 0 mutes fully
		select("Gate", 50, 0, 0, 0);
		float[] quiet = run(sine(440, 0.01f, RATE / 2));
		assertEquals(0, peak(quiet, RATE / 4, RATE / 2), 1e-6);
		slot.selectEffect(-1);
		select("Gate", 50, 0, 0, 0);
		float[] loud = sine(440, 0.5f, RATE / 2);
		double kept = rms(run(loud), RATE / 4, RATE / 2) / rms(loud, RATE / 4, RATE / 2);
		assertTrue("loud signal passes: " + kept, kept > 0.9);
	}

	@Test
	public void gateWithFullFloorPassesAQuietSignal() {
		// floor 100 is a gain of 1, so the closed gate lets the signal through from the start
		select("Gate", 50, 100, 0, 0);
		float[] quiet = sine(440, 0.01f, RATE / 2);
		double kept = rms(run(quiet), 0, RATE / 2) / rms(quiet, 0, RATE / 2);
		assertEquals(1, kept, 0.01);
	}

	static int risingZeroCrossings(float[] s, int from, int to) {
		int count = 0;
		for (int i = from + 1; i < to; i++) if (s[i - 1] < 0 && s[i] >= 0) count++;
		return count;
	}

	@Test
	public void pitchShifterRaisesAnOctave() {
		// pitch 100 is +12 semitones, mix 100 is the shifted signal alone
		select("Single Pitch Shifter", 100, 100);
		float[] out = run(sine(440, 0.5f, RATE));
		int crossings = risingZeroCrossings(out, RATE / 2, RATE);
		// half a second of 880 Hz
		assertEquals(440, crossings, 25);
	}

	@Test
	public void tremoloSwingsTheLevelAtItsRate() {
		select("Tremolo", 30, 100);
		float[] flat = new float[RATE];
		java.util.Arrays.fill(flat, 0.5f);
		float[] out = run(flat);
		double min = 1, max = 0;
		for (int i = RATE / 10; i < RATE; i++) {
			min = Math.min(min, out[i]);
			max = Math.max(max, out[i]);
		}
		assertTrue("full depth reaches silence: " + min, min < 0.05);
		assertTrue("and the full level: " + max, max > 0.45);
	}

	@Test
	public void savedSlotParametersComeBackAsSaved() {
		select("Stereo Delay", 10, 20, 30, 40);
		ParameterSequencer params = new ParameterSequencer(1, 16, 0, slot);
		params.initBaseData();
		params.initAltData();
		params.saveState();
		assertArrayEquals(new byte[] {10, 20, 0, 30, 40}, params.baseBytes);
		// a shift changes the live values before the restore
		params.shiftPrimaryParams(5);
		assertTrue(params.restoreSavedState());
		assertArrayEquals(new byte[] {10, 20, 0, 30, 40}, params.baseBytes);
	}
}
