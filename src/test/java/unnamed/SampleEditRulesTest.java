/*
 * Every operation gets a fresh copy of the same 8-frame buffer from buffer(), and same reads the
 * result back frame by frame through a WavetableReader and compares it within 0.001. The selection
 * runs from frame 2 to frame 5 inclusive, four frames. Operations that remove or insert frames are
 * also checked by the length of their result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SilentDevice;

/**
 * The sample editor's operations (SampleEffects, run by SampleEditorBase.applyEditOperation) each
 * change an 8-frame stereo buffer as named, on the selected frames 2..5 only.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleEditRulesTest {
    static final float[] L = {0.1f, 0.2f, 0.3f, -0.4f, 0.5f, 0.2f, 0.1f, 0.0f};
    static final float[] R = {-0.1f, 0.1f, 0.2f, 0.2f, 0.4f, 0.2f, -0.2f, 0.3f};

    static SampleBuffer buffer() {
        // 8 frames of 2 channels at 2 bytes each make the 32-byte size.
        SampleBuffer b = new SampleBuffer(new AudioFormat3(8000, 2, 16, false, 8 * 4, true, false));
        WavetableReader w = new WavetableReader(b);
        for (int i = 0; i < 8; i++) {
            w.setValue(i, 0, L[i]);
            w.setValue(i, 1, R[i]);
        }
        return b;
    }

    static float[] ch(SampleBuffer b, int c) {
        WavetableReader r = new WavetableReader(b);
        float[] out = new float[b.totalFrames];
        for (int i = 0; i < out.length; i++) out[i] = r.interpolateValue(i, c, false);
        return out;
    }

    static void same(float[] want, SampleBuffer b, int c) {
        float[] got = ch(b, c);
        assertEquals("frames", want.length, got.length);
        for (int i = 0; i < want.length; i++) assertEquals("frame " + i, want[i], got[i], 1e-3f);
    }

    @Before
    public void device() {
        // the gate and the stretch size their blocks from the running device
        SilentDevice.start(8000);
    }

    @After
    public void dropDevice() {
        ServiceHolder.engine = null;
    }

    @Test
    public void eachOperationChangesTheSelectionAsNamed() {
        same(new float[] {0.3f, -0.4f, 0.5f, 0.2f}, SampleEffects.copyRange(buffer(), 2, 5, null), 0);
        same(new float[] {0.1f, 0.2f, 0.1f, 0.0f}, SampleEffects.cutRange(buffer(), 2, 5, null), 0);
        // The fades scale the four selected frames by 0, 1/3, 2/3 and 1 going in, or by 1, 2/3,
        // 1/3 and 0 going out: frame 3's -0.4 becomes -0.4/3 in the fade-in.
        same(new float[] {0.1f, 0.2f, 0f, -0.4f / 3, 0.5f * 2 / 3, 0.2f, 0.1f, 0f}, SampleEffects.fadeIn(buffer(), 2, 5, null), 0);
        same(new float[] {0.1f, 0.2f, 0.3f, -0.4f * 2 / 3, 0.5f / 3, 0f, 0.1f, 0f}, SampleEffects.fadeOut(buffer(), 2, 5, null), 0);
        same(new float[] {0.1f, 0.2f, -0.3f, 0.4f, -0.5f, -0.2f, 0.1f, 0f}, SampleEffects.invertPolarity(buffer(), 2, 5, null), 0);
        // An amplify by 0.5 halves the selection only: 0.3 becomes 0.15 and -0.4 becomes -0.2.
        same(new float[] {0.1f, 0.2f, 0.15f, -0.2f, 0.25f, 0.1f, 0.1f, 0f}, SampleEffects.amplifyClip(buffer(), 2, 5, 0.5f, null), 0);
        same(new float[] {0.1f, 0.2f, 0f, 0f, 0f, 0f, 0.1f, 0f}, SampleEffects.silenceRange(buffer(), 2, 5, null), 0);
        // Reversed, the selection 0.3, -0.4, 0.5, 0.2 reads 0.2, 0.5, -0.4, 0.3.
        same(new float[] {0.1f, 0.2f, 0.2f, 0.5f, -0.4f, 0.3f, 0.1f, 0f}, SampleEffects.reverseRange(buffer(), 2, 5, null), 0);
        SampleBuffer swapped = SampleEffects.swapChannels(buffer(), 2, 5, null);
        same(new float[] {0.1f, 0.2f, 0.2f, 0.2f, 0.4f, 0.2f, 0.1f, 0f}, swapped, 0);
        same(new float[] {-0.1f, 0.1f, 0.3f, -0.4f, 0.5f, 0.2f, -0.2f, 0.3f}, swapped, 1);
        // normalize: the selection's loudest sample of both channels goes to full scale
        same(new float[] {0.1f, 0.2f, 0.6f, -0.8f, 1f, 0.4f, 0.1f, 0f}, SampleEffects.normalizePeak(buffer(), 2, 5, null), 0);
        SampleBuffer perChannel = SampleEffects.normalizeChannels(buffer(), 2, 5, null);
        same(new float[] {0.1f, 0.2f, 0.6f, -0.8f, 1f, 0.4f, 0.1f, 0f}, perChannel, 0);
        // Per channel, the right's own peak of 0.4 gives a gain of 2.5, taking 0.2 to 0.5.
        same(new float[] {-0.1f, 0.1f, 0.5f, 0.5f, 1f, 0.5f, -0.2f, 0.3f}, perChannel, 1);
        // remove DC: the selection's mean (0.15 on the left) is taken off
        same(new float[] {0.1f, 0.2f, 0.15f, -0.55f, 0.35f, 0.05f, 0.1f, 0f}, SampleEffects.removeDcOffset(buffer(), 2, 5, null), 0);
        // noise gate (limit dynamics): a selection that stays under the threshold is shut
        same(new float[] {0.1f, 0.2f, 0f, 0f, 0f, 0f, 0.1f, 0f}, SampleEffects.limitDynamics(buffer(), 2, 5, 0.9f, null), 0);
        // paste: the clip goes in at the offset and the rest moves after it; paste-replace writes over
        SampleBuffer clip = SampleEffects.copyRange(buffer(), 0, 1, null);
        // The two-frame clip 0.1, 0.2 goes in before frame 3 and gives 10 frames; insertPlain
        // keeps 8 and writes over frames 3 and 4.
        same(new float[] {0.1f, 0.2f, 0.3f, 0.1f, 0.2f, -0.4f, 0.5f, 0.2f, 0.1f, 0f}, SampleEffects.insertResampled(buffer(), clip, 3, null), 0);
        same(new float[] {0.1f, 0.2f, 0.3f, 0.1f, 0.2f, 0.2f, 0.1f, 0f}, SampleEffects.insertPlain(buffer(), clip, 3, null), 0);
        // smooth delete (loop crossfade): the selection goes and the frames around the cut fade from before it into after it
        same(new float[] {0.1f, 0.2f, 0.3f / 3 + 0.1f * 2 / 3, 0f}, SampleEffects.loopCrossfade(buffer(), 2, 5, 1, null), 0);
        // time-stretch by a speed ratio of 2 (as the pitch operation runs it): the selection takes half the frames
        assertEquals(8 - 4 + 2, SampleEffects.timeStretch(buffer(), 2, 5, 2.0d, 0.5f, null).totalFrames);
    }
}
