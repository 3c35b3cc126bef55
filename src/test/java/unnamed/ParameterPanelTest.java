/*
 * Drives a ParameterPanel by hand, one audio block per getController call, on an AudioTrackThread
 * whose rate and block size the test sets. The first two tests check where the step clock and the
 * playing pattern stand after a given number of blocks. The last two check which slots a copy
 * writes and what it carries, read back through getPattern(n, true).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvilix.audio.AudioTrackThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine the screens drive: the play button runs the song's step clock off the audio blocks,
 * a song switch asked for while playing waits for the end of the song, and the pattern copy
 * dialogs and the pending copy copy a song, its notes too, into the slots they name, with the
 * header all of its bars.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterPanelTest {

    /** An engine whose output renders blocks of frames at 48 kHz. */
    private static ParameterPanel engineWithBlocks(int frames) {
        // The output goes into ServiceHolder and the session as well as the engine; frames sets
        // how many frames each getController call renders.
        ParameterPanel engine = new ParameterPanel();
        AudioTrackThread out = new AudioTrackThread(RuntimeEnvironment.getApplication(), false);
        out.sampleRateIn = 48000;
        out.bufferFrames = frames;
        // the engine's metronome plays through the running output core, as at the start
        ServiceHolder.engine = out;
        ServiceHolder.session = new ControllerBinding();
        ServiceHolder.session.attachSource(out);
        engine.attachSource(out);
        return engine;
    }

    @Test
    public void playButtonStepsTheSongWithTheAudioBlocksAndStopsOnASecondPress() {
        // 120 BPM with 4 steps a beat: a step is 48000 * 60 / 480 = 6000 frames
        ParameterPanel engine = engineWithBlocks(1000);
        engine.getMixer().tempo = 120.0f;
        engine.startPlayback(true, true, false);
        assertTrue(engine.isRunning());

        // The first block plays step 0 at once; 7000 frames reach step 1 at frame 6000
        StreamCursor block = engine.getController();
        assertEquals(1000, block.index);
        for (int i = 0; i < 6; i++) {
            engine.getController();
        }
        // Seven blocks cover frames 0 to 6999, past the step boundary at frame 6000; the test
        // expects currentStep 2 at that point.
        assertEquals(2, engine.currentStep);

        engine.startPlayback(true, true, false);
        assertFalse(engine.isRunning());
        engine.getController();
        // A block rendered after the second press leaves the step where it was.
        assertEquals(2, engine.currentStep);
    }

    @Test
    public void songSwitchWhilePlayingWaitsForTheEndOfTheSong() {
        // One step a block, one bar of 16 steps
        ParameterPanel engine = engineWithBlocks(6000);
        engine.getMixer().tempo = 120.0f;
        engine.getMixer().setPosition(1);
        engine.startPlayback(true, true, false);

        // The request comes at step 0; with one 6000-frame block per step, 16 blocks make the
        // whole one-bar song.
        engine.switchTo(3, false, true);
        for (int i = 0; i < 15; i++) {
            engine.getController();
        }
        // After 15 blocks the old pattern still plays; only the sixteenth brings in slot 3.
        assertEquals(0, engine.getCurrentPatternIndex());
        engine.getController();
        assertEquals(3, engine.getCurrentPatternIndex());
        // Reference equality: the playing mixer is expected to be the slot's own object, not a
        // copy of it.
        assertTrue(engine.getMixer() == engine.getPattern(3, false));
    }

    @Test
    public void patternCopyGoesIntoTheNamedSlotsOnly() {
        ParameterPanel engine = engineWithBlocks(1000);
        engine.getPattern(2, true).tempo = 90.0f;
        engine.getPattern(2, true).midiTracks[0].cells[0][0].add((short) 2, (byte) 60, (byte) 100, (byte) 0);

        // The copy dialog's order: clear, source with its groups (header flag on), targets
        engine.clearSelection();
        engine.assignSlots(2, new FlaggedArray(new int[] {0, 1}, true));
        engine.setSelectedSlots(new int[] {5, 7});

        // The copy is expected to be done once setSelectedSlots returns; slot 6, between the
        // targets, keeps the default tempo of 120.
        assertEquals(90.0f, engine.getPattern(5, true).tempo, 0.0f);
        assertEquals(90.0f, engine.getPattern(7, true).tempo, 0.0f);
        assertEquals(120.0f, engine.getPattern(6, true).tempo, 0.0f);
        // One event in the first step shows the notes came across, not only the header.
        assertEquals(1, engine.getPattern(7, true).midiTracks[0].cells[0][0].size);
        assertTrue(engine.isDirty());

        // the pattern page's pending copy: the tapped slot gets the song, its notes too
        engine.pendingIndex = 2;
        // restorePattern takes the song from the slot in pendingIndex and writes it into the slot
        // it is given.
        engine.restorePattern(9);
        assertEquals(1, engine.getPattern(9, true).midiTracks[0].cells[0][0].size);
    }

    @Test
    public void aCopyWithTheHeaderKeepsTheBarsPastTheTargetsLength() {
        ParameterPanel engine = engineWithBlocks(1000);
        Mixer from = engine.getPattern(2, true);
        // The source has 4 bars and the target only 1, so the note and the lock in bar index 3 can
        // only arrive if the copy lengthens the target.
        from.setPosition(4);
        from.midiTracks[0].cells[3][0].add((short) 2, (byte) 60, (byte) 100, (byte) 0);
        from.tracks[0].cells[3][0].locked = true;
        engine.getPattern(5, true).setPosition(1);

        engine.clearSelection();
        engine.assignSlots(2, new FlaggedArray(new int[] {0, 1}, true));
        engine.setSelectedSlots(new int[] {5});

        Mixer to = engine.getPattern(5, true);
        assertEquals(4, to.position);
        assertEquals(1, to.midiTracks[0].cells[3][0].size);
        assertTrue(to.tracks[0].cells[3][0].locked);
    }
}
