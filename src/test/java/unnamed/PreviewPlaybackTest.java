/*
 * Queues one constant sample for preview, renders the output core block by block, and checks that
 * the first block is loud and that a block past the sample's end is exactly zero.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * A sample the browser previews is heard through the output core while it lasts, and the output
 * is silent again once it has played out.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPlaybackTest {

    @After
    public void dropDevice() {
        // The preview queue is static, so it is emptied for the next test.
        Audio.PlaybackEngine.engine.flush();
        ServiceHolder.engine = null;
    }

    @Test
    public void previewSoundsUntilTheSampleEnds() {
        ResampledAudioSource device = SilentDevice.start(44100);
        AudioOutputCore core = new AudioOutputCore() {
            @Override public boolean isPlaying() { return false; }
            @Override public boolean isPaused() { return false; }
        };
        core.attachSource(device);

        // 2000 frames of a constant stereo signal, 16-bit
        int frames = 2000;
        // frames * 4 bytes: two channels of two bytes per frame.
        SampleBuffer sample = new SampleBuffer(new AudioFormat3(44100, 2, 16, false, frames * 4, true, false));
        for (float[] channel : sample.floatBuffer[0]) {
            java.util.Arrays.fill(channel, 0.5f);
        }
        Audio.PlaybackEngine.engine.enqueue(sample);

        int block = Math.min(device.getBufferFrames(), 256);
        float[][] out = new float[2][device.getBufferFrames()];
        core.render(out, block);
        assertTrue("preview heard: " + out[0][0], Math.abs(out[0][0]) > 0.1f);
        // With a 256-frame block the loop stops after done 2304, so 2560 frames are rendered in
        // all and the last block, frames 2304 to 2559, lies wholly past the 2000-frame sample.
        for (int done = block; done < frames + 2 * block; done += block) {
            core.render(out, block);
        }
        for (int i = 0; i < block; i++) {
            assertTrue("silent after the end: " + out[0][i], out[0][i] == 0f);
        }
    }
}
