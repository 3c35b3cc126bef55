/*
 * Builds the real activity, puts a fresh engine into MidiHost, builds the synth page on a
 * container, then works the engine's keyboard through its own buttons and the KEYS toggle.
 * MidiHost is released after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.jalvilix.vabeastdemo.GstomperMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The synth page hands its keyboard to the engine, and the octave buttons move that keyboard up
 * and down an octave; KEYS shows the keys with their art and octave labels.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthPageKeyboardTest {

    @After
    public void releaseEngine() {
        MidiHost.release();
    }

    @Test
    public void octaveButtonsMoveTheEnginesKeyboard() {
        GstomperMain activity = Robolectric.buildActivity(GstomperMain.class).setup().get();
        ParameterPanel engine = new ParameterPanel();
        // Set before the page is made, since the assertSame below expects the page to hold this
        // very engine.
        MidiHost.instance = engine;
        EffectPanel page = new EffectPanel(activity, ScreenFactory.effectPanelId);
        page.setContainer(new FrameLayout(activity));

        KeyboardPanel keys = engine.keyboard;
        assertSame(page.engine, engine);
        keys.setOctave(3);
        keys.octaveUpButton.performClick();
        keys.octaveUpButton.performClick();
        keys.octaveDownButton.performClick();
        // From 3, up to 4, up to 5, then down to 4.
        assertEquals(4, keys.octave);

        activity.setContentView(page.rootView);
        page.findView(ViewIds.keyboardToggle).performClick();
        // Runs work the toggle posted before the keys are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(keys.keys[0].button.getBackground());
        // The first key is labelled C with the current octave, 4.
        assertEquals("C4", keys.keys[0].button.getText().toString());
    }
}
