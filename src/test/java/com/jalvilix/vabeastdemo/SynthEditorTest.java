/*
 * Drives the started app through its synth editor page with clicks and direct control calls, then
 * reads each result back from the engine held in MidiHost.instance and from the selected part's
 * AudioSource. Sound checks compare output levels measured by KeyboardPageTest against a quiet
 * reading taken before the key goes down. The steps build on each other: the key stays held
 * through both filter pad moves, and the LFO target is chosen before its label is compared. The
 * finally block tears the activity down even when an assertion fails.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.xypad.XyPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioSource;
import unnamed.MidiHost;
import unnamed.ParameterPanel;
import unnamed.ViewIds;

/**
 * From the start, the synth editor page's controls set the selected part's sound: its keys
 * play the part, filter 1's type button and XY pad (cutoff and resonance) change the held note, the
 * amp envelope's attack fader, the keyboard's pitch wheel, LFO 1's target from the options
 * popup, its Invert toggle and mode buttons, lit as set, and oscillator 1's Sync toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class SynthEditorTest {

	@Test
	public void faderPadAndTargetChangeTheSound() {
		KeyboardPageTest.listen();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 300);
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			AudioSource sound = (AudioSource) engine.partSource();
			// The part's source is fetched once, after the page button is clicked and the looper
			// idled, and every later parameter read goes through it.
			assertNotNull("the selected part has no instrument", sound);

			// the keys button shows the page's keyboard; a key held down sounds
			main.findViewById(ViewIds.keyboardToggle).performClick();
			View key = main.findViewById(ViewIds.noteKeyC);
			int quiet = KeyboardPageTest.level(main, 300);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_DOWN);
			// Waits until the level passes both a fixed floor and four times the quiet reading:
			// with quiet at 200 it must exceed 800, with quiet at 50 it must exceed 500.
			int held = KeyboardPageTest.levelUntil(main, p -> p > 500 && p > 4 * quiet);
			assertTrue("held key silent: " + held + " vs " + quiet, held > 500 && held > 4 * quiet);

			// a type for filter 1 (the fourth type button, its first type) and the XY pad's cutoff
			// and resonance: low closes the held note, high opens it again
			main.findViewById(ViewIds.filter1Lp12Button).performClick();
			((XyPad) main.findViewById(ViewIds.filter1Pad)).setProgressAndNotify(5, 60, true);
			// This first reading only lets the new cutoff take effect and is thrown away; the
			// second one is the closed level.
			KeyboardPageTest.level(main, 300);
			int closed = KeyboardPageTest.level(main, 300);
			((XyPad) main.findViewById(ViewIds.filter1Pad)).setProgressAndNotify(90, 60, true);
			int open = KeyboardPageTest.levelUntil(main, p -> p > held / 2);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_UP);
			// The type button's choice reads back as static parameter 35 holding 1.
			assertEquals(1, sound.getStaticParameter(35));
			// Both bounds scale with the held level: with held at 4000, closed must stay under
			// 1000 and open must pass 2000.
			assertTrue("filter 1 does not close: " + closed + " vs " + held, closed < held / 4);
			assertTrue("filter 1 does not open: " + open + " vs " + closed, open > held / 2);

			((VerticalSeekBar) main.findViewById(ViewIds.env1AttackBar)).setProgressFromUser(80, true);
			assertEquals(80, sound.getParameter(16));

			// the page keyboard's pitch wheel bends the part down
			((VerticalWheel) main.findViewById(ViewIds.pitchWheel)).setProgressFromUser(60, true);
			// A wheel position of 60 reads back as -40 on parameter 41.
			assertEquals(-40, sound.getParameter(41));

			// LFO 1's target button opens the options popup; a choice becomes the slot's target
			main.findViewById(ViewIds.lfo1TargetButton).performClick();
			Dialog options = ShadowDialog.getLatestDialog();
			options.findViewById(ViewIds.modTargetPanButton).performClick();
			assertEquals(5, engine.getAssignment(engine.firstModSlot));

			// LFO 1's Invert toggle and second mode button set its switches; the panel lights
			// the mode and shows the target
			main.findViewById(ViewIds.lfo1InvertToggle).performClick();
			main.findViewById(ViewIds.lfo1KeyModeButton).performClick();
			// Gives posted work 100 ms to run before the button background and label are checked.
			StartApp.idleFor(main, 100);
			assertEquals(1, sound.getStaticParameter(2));
			assertEquals(1, sound.getStaticParameter(3));
			// Compared by identity, so the button must carry the panel's own drawable object, not
			// an equal one.
			assertSame(engine.paramPanel.lfo1Panel.secondModeOnDrawable, main.findViewById(ViewIds.lfo1KeyModeButton).getBackground());
			assertEquals(engine.paramPanel.lfo1Panel.targetLabel5, ((TextView) main.findViewById(ViewIds.lfo1TargetButton)).getText().toString());
			main.findViewById(ViewIds.osc1SyncToggle).performClick();
			assertEquals(1, sound.getStaticParameter(27));
		} finally {
			// Finishing and then driving the controller through pause, stop and destroy releases
			// the activity whether or not the assertions passed.
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
