/*
 * Writes one part with writeMixerBlock into a byte array, reads it with readWaveData into the
 * matching part of a new song of the same shape, and compares both byte arrays and the markers of
 * every step.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A part's pattern (its parameters and every step of every bar) written by SongFileIo reads back
 * into another song equal.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPatternIoTest {

    @Test
    public void partPatternReadsBackEqual() throws IOException {
        Mixer saved = new Mixer(1, 1, 8, 16);
        saved.setPosition(2);
        PlayerPart part = saved.midiTracks[0];
        // Both arrays are created before single bytes are set in them; the copy's arrays are
        // expected to come from the read alone.
        part.initBaseData();
        part.initAltData();
        part.baseBytes[20] = 42;
        part.altBytes[26] = 3;
        part.cells[0][0].markers[0] = 64;
        part.cells[1][12].markers[14] = 5;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SongFileIo.writeMixerBlock(saved.position, part, new DataOutputStream(bytes));

        Mixer loaded = new Mixer(1, 1, 8, 16);
        // Matches the saved song's two bars, so the bar count agrees with the written pattern.
        loaded.setPosition(2);
        PlayerPart copy = loaded.midiTracks[0];
        SongFileIo.readWaveData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), copy);

        assertArrayEquals(part.baseBytes, copy.baseBytes);
        assertArrayEquals(part.altBytes, copy.altBytes);
        for (int bar = 0; bar < 2; bar++) {
            for (int step = 0; step < 16; step++) {
                assertArrayEquals(part.cells[bar][step].markers, copy.cells[bar][step].markers);
            }
        }
    }
}
