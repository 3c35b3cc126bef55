/*
 * Renders sixteen steps of a pattern through an AudioOutputCore with one KeyInstrument on a silent
 * device, and measures each step's RMS level on the left channel. Each step's events, a note-off
 * for the previous step's note followed by the note-on for this step, go only to the step's first
 * block. The later blocks of the step get a null source. The core is overridden to report playing,
 * and dropDevice clears ServiceHolder.engine afterwards.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.jalvilix.audio.composer.SequencerEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * A pattern of notes goes through the output core to a synth track and out to the buffer: each
 * step lasts as long as the tempo gives, a note sounds in the steps it plays and the rest of the
 * pattern stays silent.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRenderTest {

    static final int STEPS = 16;
    // Steps 0 and 8 hold a note one step long
    static final boolean[] NOTE = new boolean[STEPS];
    static {
        NOTE[0] = true;
        NOTE[8] = true;
    }

    /**
     * Builds key 60 at velocity 100 on channel 0; active selects note-on (true) or note-off
     * (false).
     */
    static SequencerEvent note(boolean on) {
        SequencerEvent e = new SequencerEvent();
        e.status = 0;
        e.active = on;
        e.data1 = 60;
        e.data2 = 100;
        e.channel = 0;
        return e;
    }

    @After
    public void dropDevice() {
        ServiceHolder.engine = null;
    }

    @Test
    public void notesSoundAtTheirStepsAndTheRestIsSilent() throws InterruptedException {
        ResampledAudioSource device = SilentDevice.start(44100);

        AudioOutputCore core = new AudioOutputCore() {
            @Override public boolean isPlaying() { return true; }
            @Override public boolean isPaused() { return false; }
        };
        core.attachSource(device);
        // A synth track with its two insert slots, set up as the engine sets up a key track
        KeyInstrument synth = new KeyInstrument();
        EfxProvider[] inserts = new EfxProvider[2];
        for (int i = 0; i < 2; i++) {
            inserts[i] = new EfxProvider();
            inserts[i].init(device, false, 2);
        }
        synth.processors = inserts;
        synth.setup(4, 62, device);
        core.addInstrument(synth);
        // As the engine does, playing waits until the synth's warm-up render thread has finished
        while (!AudioSource.activeThreads.isEmpty()) {
            Thread.sleep(10);
        }
        // The part's default patch goes into the synth, as when a song's part is loaded
        PlayerPart part = new PlayerPart(8, 16, synth.module, null);
        part.initBaseData();
        part.initAltData();
        part.refresh();

        // 120 bpm, four steps a beat: 0.125 s a step
        float tempo = 120f;
        // 44100 × 60 / 120 / 4 = 5512.5, which rounds to 5513 frames a step.
        int stepFrames = Math.round(44100 * 60f / tempo / 4f);
        int block = device.getBufferFrames();
        float[][] out = new float[2][block];
        double[] level = new double[STEPS];
        for (int step = 0; step < STEPS; step++) {
            ObjectArrayList events = new ObjectArrayList(SequencerEvent.class, 2);
            if (step > 0 && NOTE[step - 1]) events.add(note(false));
            if (NOTE[step]) events.add(note(true));
            double sum = 0;
            // A step is split into buffer-sized blocks, and the last block takes only the
            // remainder, so exactly stepFrames frames are rendered and summed.
            for (int done = 0; done < stepFrames; done += block) {
                int frames = Math.min(block, stepFrames - done);
                // The events are given only with the first block; the null source for the rest
                // keeps them from firing again within the step.
                core.setSource(done == 0 ? events : null);
                core.render(out, frames);
                for (int i = 0; i < frames; i++) sum += out[0][i] * out[0][i];
            }
            // RMS over the whole step: the square root of the mean of the squared left-channel
            // samples.
            level[step] = Math.sqrt(sum / stepFrames);
        }
        assertTrue("note at step 0: " + level[0], level[0] > 0.01);
        assertTrue("note at step 8: " + level[8], level[8] > 0.01);
        // after a note's step only its short release tail is left, then nothing
        for (int step : new int[] {2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15}) {
            assertTrue("silence at step " + step + ": " + level[step], level[step] < 1e-4);
        }
    }
}
