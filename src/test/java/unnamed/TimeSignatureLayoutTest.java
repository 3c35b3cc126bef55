/*
 * For each signature a fresh song is laid out with applyLayout, its page count is checked in
 * position, and computeLayout must give back the same numerator and denominator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The time-signature page: a signature chosen for the song is written into its step grid, and the
 * meter read back from the song is the one chosen.
 */
public class TimeSignatureLayoutTest {

    @Test
    public void chosenSignatureIsReadBackFromTheSong() {
        // numerator, denominator, pages of the grid
        int[][] signatures = {{4, 4, 1}, {3, 4, 1}, {6, 8, 1}, {6, 4, 2}};
        for (int[] signature : signatures) {
            Mixer song = new Mixer(0, 0, 16, 16);
            WindowLayoutHelper.applyLayout(signature[0], signature[1], song, false);
            assertEquals(signature[2], song.position);
            MeterUtils.MeterResult meter = WindowLayoutHelper.computeLayout(song, false);
            assertEquals(signature[0], meter.beats);
            assertEquals(signature[1], meter.beatUnit);
        }
    }
}
