/*
 * Builds a two-bar part holding a synth, sets two values of its second marker, runs the primary
 * action and checks the ramp at both ends and its rise.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mixer page's primary action on a synth part fades its first target in over the song's
 * bars: 0 at the first step, the highest value set at the last, rising in between.
 */
@RunWith(RobolectricTestRunner.class)
public class MixerTrackActionTest {

    @Test
    public void primaryActionFadesTheFirstTargetIn() throws InterruptedException {
        Mixer song = new Mixer(1, 1, 8, 16);
        song.setPosition(2);
        PlayerPart part = song.midiTracks[0];
        part.settings = SynthTrackParamsTest.newSynth();
        // The larger of the two, 100, is the value the test expects on the ramp's last step.
        part.cells[0][5].markers[1] = 100;
        part.cells[1][3].markers[1] = 40;

        song.applySynthPrimary(1, 0);

        assertEquals(0, part.cells[0][0].markers[1]);
        assertEquals(100, part.cells[1][15].markers[1]);
        // Between the ends only the ordering is checked, so any rising curve passes.
        assertTrue(part.cells[0][15].markers[1] > part.cells[0][1].markers[1]);
        assertTrue(part.cells[1][8].markers[1] >= part.cells[0][15].markers[1]);
    }
}
