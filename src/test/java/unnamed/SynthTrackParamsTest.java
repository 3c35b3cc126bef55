/*
 * Plain JUnit without Robolectric. newSynth gives a ready AudioSource on a SilentDevice at 44100
 * Hz, and MixerTrackActionTest uses it as well. The tests set parameters with setStaticParameter
 * and then either read the voices' fields or render blocks and measure the output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.SilentDevice;

/**
 * The synth track's parameters, numbered as ParamIdTable names them, reach the voices' parts, and
 * a played note sounds through the track's whole chain.
 */
public class SynthTrackParamsTest {

    static AudioSource newSynth() throws InterruptedException {
        ResampledAudioSource engine = SilentDevice.start(44100);
        AudioSource synth = new AudioSource();
        synth.init(2, 2, engine);
        // init warms the voices up on a thread that leaves its own settings behind
        for (Thread t : AudioSource.activeThreads.toArray(new Thread[0])) t.join();
        return synth;
    }

    @Test
    public void filterAndUnisonSwitchesReachEveryVoice() throws InterruptedException {
        AudioSource synth = newSynth();
        synth.setStaticParameter(35, (byte) 0); // Filter 1 - Type: off
        assertTrue(!synth.voices[1].layerAActive);
        synth.setStaticParameter(35, (byte) 2); // Filter 1 - Type 2
        synth.setStaticParameter(57, (byte) 2); // Unison - Number of Voices: 5
        for (SynthVoice voice : synth.voices) {
            assertTrue(voice.layerAActive);
            assertEquals(5, voice.layersA[0].mode);
            assertEquals(5, voice.activeVoices);
        }
    }

    @Test
    public void filterEnvelopeInvertTurnsItsSweepDown() throws InterruptedException {
        AudioSource synth = newSynth();
        SynthVoice voice = synth.voices[0];
        int n = ServiceHolder.engine.bufferFrames;
        voice.filterEnvelope.trigger();
        voice.filterEnvelope.process(n);
        float up = voice.filterEnvelope.buffer[n - 1];
        synth.setStaticParameter(45, (byte) 1); // Filter 1 Env - Invert ON
        // The envelope is not triggered again: this block continues the same sweep with the invert
        // on, so its last value is expected below zero.
        voice.filterEnvelope.process(n);
        assertTrue(up > 0f);
        assertTrue(voice.filterEnvelope.buffer[n - 1] < 0f);
    }

    @Test
    public void aPlayedNoteSounds() throws InterruptedException {
        AudioSource synth = newSynth();
        int n = ServiceHolder.engine.bufferFrames;
        float[][] out = new float[2][n];
        synth.providers = new EfxProvider[0]; // as Instrument gives a track with no insert effects
        synth.noteOn(69, 127, 0);
        double peak = 0;
        // Twenty blocks give the note time to sound; the peak is taken over the left channel only.
        for (int b = 0; b < 20; b++) {
            synth.process(out, n, 0L);
            for (float v : out[0]) peak = Math.max(peak, Math.abs(v));
        }
        assertTrue(peak > 0.01);
    }
}
