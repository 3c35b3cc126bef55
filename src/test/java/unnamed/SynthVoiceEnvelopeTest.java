/*
 * Drives a single SynthVoice by hand on a SilentDevice: note on, then one renderBlock per block,
 * with each block's level measured as the RMS of the left channel. The second test builds a looped
 * sample in memory and checks that the held loop keeps playing and that the released one stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import stubs.SilentDevice;

/**
 * A synth voice plays a note through its PolySynth layers the way a SynthStream drives it: note
 * on, blocks rendered, release. The level follows the amplitude envelope up, holds, and dies away.
 */
public class SynthVoiceEnvelopeTest {

	static double rms(float[] s) {
		double sum = 0;
		for (float v : s) sum += v * v;
		// The root mean square of a block: a constant 0.5 gives 0.5.
		return Math.sqrt(sum / s.length);
	}

	@Test
	public void noteRisesHoldsAndFallsWithTheEnvelope() {
		ResampledAudioSource engine = SilentDevice.start(44100);
		int n = engine.bufferFrames;

		Oscillator vibrato = new Oscillator();
		vibrato.attach(engine, null);
		SynthVoice voice = new SynthVoice(1);
		voice.init(engine, new ObjectArrayList(EnvelopeSettings.class, 4), new ObjectArrayList(EnvelopeSettings.class, 4), vibrato);
		voice.applyPitch(440f);
		voice.noteOn(440f, 1f, 0, -1f, null, true);

		float[][] out = new float[2][n];
		double[] level = new double[40];
		boolean[] active = new boolean[40];
		for (int b = 0; b < 40; b++) {
			// Blocks 0 to 19 play the note held; from block 20 on it is released.
			if (b == 20) voice.resetModulators(); // note off: the envelopes release
			active[b] = voice.renderBlock(out, n);
			level[b] = rms(out[0]);
		}
		// attack: the first block is quieter than the held part
		assertTrue(level[0] < level[5] * 0.6);
		// sustain: the level holds while the note is on
		assertTrue(level[5] > 0.1);
		// Blocks 5 and 19 may differ by at most 20 percent of block 5's level.
		assertEquals(level[5], level[19], level[5] * 0.2);
		assertTrue(active[19]);
		// release: the level falls, the voice ends and goes silent
		assertTrue(level[26] < level[19] * 0.6);
		// renderBlock returns whether the voice is still active; by block 39 it is expected to
		// have ended.
		assertFalse(active[39]);
		assertEquals(0, level[39], 1e-4);
	}

	@Test
	public void aLoopedSampleStopsAtItsLoopEndOnceItsHoldIsReleased() {
		ResampledAudioSource engine = SilentDevice.start(44100);
		// a 16-bit mono WAV of 1000 frames, looped forward over frames 200 to 799
		ByteBuffer wav = ByteBuffer.allocate(2044).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header and 2000 data bytes make the 2044: the RIFF size 2036 leaves out its
		// own first 8 bytes, the byte rate 88200 is 44100 × 2, and 1000 mono 16-bit frames fill
		// the data.
		wav.put("RIFF".getBytes()).putInt(2036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2000);
		while (wav.hasRemaining()) wav.putShort((short) 8000);
		EnvelopeSettings region = new EnvelopeSettings();
		// The supplier builds a new stream over the same bytes on each call, so the loader can
		// read again from the first byte.
		region.sampleRef = new SampleLoader(new ResettableInputStream(() -> new DataInputStream(new ByteArrayInputStream(wav.array()))), null);
		region.loopStart = 0; // forward loop
		region.startValue = 200; region.endValue = 799;
		ObjectArrayList regions = new ObjectArrayList(EnvelopeSettings.class, 4);
		regions.add(region);
		SynthVoice voice = new SynthVoice(1);
		voice.init(engine, new ObjectArrayList(EnvelopeSettings.class, 4), regions, new Oscillator());
		voice.setLayerBDamper(true); // layer B plays the sample region
		voice.setLayerBGate(true); // held: the loop repeats
		voice.noteOn(440f, 1f, 0, -1f, null, true);
		float[][] out = new float[2][engine.bufferFrames];
		for (int b = 0; b < 40; b++) voice.renderBlock(out, engine.bufferFrames);
		assertTrue("the held loop does not repeat", voice.layerBController.isPlaying());
		voice.setLayerBGate(false); // released: it plays on to the loop end and stops
		for (int b = 0; b < 40; b++) voice.renderBlock(out, engine.bufferFrames);
		assertFalse("still looping", voice.layerBController.isPlaying());
	}
}
