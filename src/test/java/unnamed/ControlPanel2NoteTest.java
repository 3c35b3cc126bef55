/*
 * Drives a ControlPanel2 on a silent output device through its MIDI callbacks and through the
 * synth grids that ProcessorAdapter hands out, then checks step contents, sound parameters and
 * rendered output. startEngine sets up a static ControllerBinding session and attaches the device
 * to it before the panel is initialized. It installs the stub resources before the adapter is
 * made. dropEngine restores the two AppLimits routing keys that tests overwrite and clears the
 * ServiceHolder statics, so no state leaks into other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvilix.audio.composer.SequencerEvent;

import java.io.InputStream;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * The other variant's engine panel as ProcessorAdapter hands out its synth grids: a note held on
 * a synth part is written to the step it started on when a MIDI note-off lets it go, and a
 * modulation wheel move (MIDI control change 1) reaches the part's sound at once while stopped;
 * a note on a synth part's sound is rendered into the output, and so is a MIDI note on a drum
 * track (each has the factory rimshot from the start).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanel2NoteTest {

    private ControlPanel2 panel;
    private ProcessorAdapter adapter;
    /**
     * Routing keys of the selected synth and drum parts as they were before the test; the tests
     * set them to 0 to route MIDI channel 1.
     */
    private int routeKey;
    private int drumKey;

    /** A stopped engine on a silent output, as at the start: every track prepared, none playing. */
    @Before
    public void startEngine() {
        ResampledAudioSource device = SilentDevice.start(44100);
        // The session holds the device before the panel starts, and the render tests later read
        // the device back from ServiceHolder.session.output.
        ServiceHolder.session = new ControllerBinding();
        ServiceHolder.session.attachSource(device);
        panel = new ControlPanel2();
        panel.initialize(device);
        // MIDI input is taken once the app's resources are up too
        ServiceHolder.eventBus = new ResourceLoader() {
            @Override public String resolvePath(String key) { return key; }
            @Override public String[] listAssets(String rel) { return new String[0]; }
            @Override public InputStream openAsset(String assetRel) { return null; }
        };
        adapter = new ProcessorAdapter(panel);
        routeKey = AppLimits.synthSelMidi.key;
        drumKey = AppLimits.drumSelMidi.key;
    }

    @After
    public void dropEngine() {
        // AppLimits keys are static, so restoring them keeps the overridden routes from reaching
        // other tests.
        AppLimits.synthSelMidi.key = routeKey;
        AppLimits.drumSelMidi.key = drumKey;
        ServiceHolder.engine = null;
        ServiceHolder.session = null;
        ServiceHolder.eventBus = null;
    }

    @Test
    public void aHeldSynthNoteIsWrittenToItsStepWhenMidiLetsItGo() {
        // The first cell of the first synth grid, where a note started at position 0 of a stopped
        // engine lands.
        NoteSlot step = adapter.getGrids()[0].cells[0][0];

        // note on: held, nothing written yet
        panel.sendRightNote(0, (byte) 60, (byte) 100, false);
        // size counts the notes stored in the step; the held note adds none until it is released.
        assertEquals(0, step.size);

        // note off on channel 1, the selected synth part's route (cable: any)
        AppLimits.synthSelMidi.key = 0;
        // Key 60 with release velocity 0; the stored level is 100 because it is taken from the
        // note-on, not the note-off.
        panel.onNoteOff(null, 0, 0, 60, 0);
        assertEquals(1, step.size);
        assertEquals(60, step.keys[0]);
        assertEquals(100, step.levels[0]);
        assertEquals(1, step.weights[0]);
    }

    @Test
    public void aSynthNoteIsRendered() {
        // The note goes straight to the part's sound through settings, without touching the grid.
        adapter.getGrids()[0].settings.noteOn(60, 100, 0);
        ResampledAudioSource device = ServiceHolder.session.output;
        // One buffer of channels by frames is rendered once; a peak above 0.001 on the first
        // channel counts as sound.
        float[][] out = new float[device.getChannelCount()][device.getBufferFrames()];
        ServiceHolder.session.render(out, device.getBufferFrames());
        float peak = 0;
        for (float v : out[0]) peak = Math.max(peak, Math.abs(v));
        assertTrue("silent: " + peak, peak > 0.001f);
    }

    @Test
    public void aDrumNoteIsRendered() {
        AppLimits.drumSelMidi.key = 0;
        panel.onNoteOn(null, 0, 0, 72, 100); // note 72 on channel 1, the selected drum track's route
        ResampledAudioSource device = ServiceHolder.session.output;
        float[][] out = new float[device.getChannelCount()][device.getBufferFrames()];
        // The controller's source is given to the session as its event input, so the note queued
        // by onNoteOn is played in this block.
        ServiceHolder.session.setSource(panel.getController().source);
        ServiceHolder.session.render(out, device.getBufferFrames());
        float peak = 0;
        for (float v : out[0]) peak = Math.max(peak, Math.abs(v));
        assertTrue("silent: " + peak, peak > 0.001f);
    }

    @Test
    public void aDrumRollPlaysOnlyItsRepeats() {
        // The pattern of the first track is cast to ChannelSection to reach the drum NoteTrack
        // behind it.
        NoteTrack drums = ((ChannelSection) panel.audioTracks[0].pattern).module;
        drums.lastOutput = 1; // parameter 15: the hit repeats once, half a step later
        // a hit on a step 100 frames long: its repeat falls 50 frames in, inside the first block
        ObjectArrayList block = new ObjectArrayList(SequencerEvent.class, 1);
        block.add(drums.createEvent(100, (byte) 100));
        ResampledAudioSource device = ServiceHolder.session.output;
        float[][] out = new float[device.getChannelCount()][device.getBufferFrames()];
        ServiceHolder.session.setSource(block);
        ServiceHolder.session.render(out, device.getBufferFrames());
        int sounding = 0;
        // Counts the streams still active in the roll's source after one block: exactly two means
        // the hit plus one repeat, with no extra repeats.
        for (Iterator it = ((RollAudioSource) drums.settings).streams.activeIterator(); it.hasNext(); it.next()) {
            sounding++;
        }
        assertEquals("the hit and its one repeat", 2, sounding);
    }

    @Test
    public void aPatternQueuedWhileStoppedIsKeptWhenPlayStartsOnTheBeat() {
        Sequencer track = panel.audioTracks[0];
        panel.setGlobalFlagT(true, false); // pattern queueing on
        // With queueing on, the request leaves the switch pending in queuedPattern instead of
        // switching at once.
        track.requestPattern(2, false, false, false);
        // play from stop waits for the beat, which then starts the track
        track.startPlayback(false);
        // The beat at position 0 is what turns playing on; the pending switch must survive this
        // start.
        track.syncToBeat(0.0, 0.0, true);
        assertTrue(track.playing);
        assertTrue("the queued pattern switch is lost", track.patternQueued);
        assertEquals(2, track.queuedPattern.index);
    }

    @Test
    public void aModulationWheelMoveSetsThePartsSound() {
        NoteGridEditor grid = adapter.getGrids()[0];
        ParamIdTable.buildSynthChannelTable(false); // the MIDI map the start builds
        AppLimits.synthSelMidi.key = 0;
        panel.onControlChange(null, 0, 0, 1, 127); // the modulation wheel at full
        // The MIDI value 127 is stored as 100 in parameter 60 of the part's sound.
        assertEquals(100, grid.settings.getParameter(60));
    }

    @Test
    public void aSwitchControlChangeSetsThePartsSwitch() {
        NoteGridEditor grid = adapter.getGrids()[0];
        ParamIdTable.buildSynthChannelTable(false);
        AppLimits.synthSelMidi.key = 0;
        // Read before the change so that the test can show the continuous value of parameter 1 is
        // left alone.
        byte level = grid.settings.getParameter(1);
        panel.onControlChange(null, 0, 0, 20, 127); // control change 20: LFO 1's waveform, a switch
        // The switch value is what fromMidiSynthParam gives for synth parameter 47 at 127, and it
        // lands in the static parameter, not the continuous one.
        assertEquals(ParamIdTable.fromMidiSynthParam(47, 127), grid.settings.getStaticParameter(1));
        assertEquals(level, grid.settings.getParameter(1));
    }
}
