/*
 * Copies one prepared source song into fresh songs twice, once for each set of options, and checks
 * which of a step's fields and the song limit came across.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copying a song takes over only what the copy options name: the tracks' steps option copies the
 * steps and not their parameter automation, the automation option the reverse, and the song's
 * settings stay unless their option is set.
 */
@RunWith(RobolectricTestRunner.class)
public class SongCopyOptionsTest {

    static Mixer song() {
        Mixer song = new Mixer(1, 1, 2, 16);
        // The step at bar 1, step 3 gets a lock and a level (step data) and a marker value
        // (automation); a limit of 3 differs from a fresh song's.
        NoteSlot step = song.tracks[0].cells[1][3];
        step.locked = true;
        step.level = 90;
        step.markers[0] = 64;
        song.limit = 3;
        return song;
    }

    @Test
    public void eachOptionCopiesWhatItNames() {
        CompositeToggleState stepsOnly = new CompositeToggleState(false);
        stepsOnly.stateFlag1 = true;
        Mixer dst = new Mixer(1, 1, 2, 16);
        SequenceCopier.copySongState(song(), dst, stepsOnly, null);
        NoteSlot copied = dst.tracks[0].cells[1][3];
        assertTrue(copied.locked);
        assertEquals(90, copied.level);
        // A fresh step's marker is Byte.MIN_VALUE and a fresh song's limit is 4, so these values
        // mean nothing was copied there.
        assertEquals(Byte.MIN_VALUE, copied.markers[0]);
        assertEquals(4, dst.limit);

        CompositeToggleState automationAndSettings = new CompositeToggleState(false);
        automationAndSettings.stateFlag2 = true;
        automationAndSettings.stateFlag9 = true;
        dst = new Mixer(1, 1, 2, 16);
        SequenceCopier.copySongState(song(), dst, automationAndSettings, null);
        copied = dst.tracks[0].cells[1][3];
        // The default false lock shows that the steps were left alone.
        assertFalse(copied.locked);
        assertEquals(64, copied.markers[0]);
        assertEquals(3, dst.limit);
    }
}
