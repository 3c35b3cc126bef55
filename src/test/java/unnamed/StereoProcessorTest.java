package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level and pan stage of a channel strip. */
public class StereoProcessorTest {

    @Test
    public void panRightSilencesLeftAndLevelScalesRight() {
        StereoProcessor stage = new StereoProcessor();
        stage.setPan((byte) 100);
        stage.setLevel((byte) 50);
        float[][] block = {{1f, -1f}, {1f, -1f}};

        stage.process(block, 2);

        assertEquals(0f, block[0][0], 0f);
        assertEquals(0f, block[0][1], 0f);
        assertEquals(0.5f, block[1][0], 1e-6f);
        assertEquals(-0.5f, block[1][1], 1e-6f);
    }
}
