package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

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
 * J8: from the start, the synth editor page's controls set the selected part's sound: its keys
 * play the part, the amp envelope's attack fader, the first filter's XY pad (cutoff and resonance of the part's filter),
 * the keyboard's pitch wheel, and LFO 1's target from the options popup.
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
			assertNotNull("the selected part has no instrument", sound);

			// the keys button shows the page's keyboard; a key held down sounds
			main.findViewById(ViewIds.q3).performClick();
			View key = main.findViewById(ViewIds.F5);
			int quiet = KeyboardPageTest.level(main, 300);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_DOWN);
			int held = KeyboardPageTest.levelUntil(main, p -> p > 500 && p > 4 * quiet);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_UP);
			assertTrue("held key silent: " + held + " vs " + quiet, held > 500 && held > 4 * quiet);

			((VerticalSeekBar) main.findViewById(ViewIds.Zm)).setProgressFromUser(80, true);
			assertEquals(80, sound.getParameter(16));

			((XyPad) main.findViewById(ViewIds.ru)).setProgressAndNotify(30, 60, true);
			assertEquals(30, sound.getParameter(42));
			assertEquals(60, sound.getParameter(43));
			assertEquals(30, sound.effectChain.firstLevel);

			// the page keyboard's pitch wheel bends the part down
			((VerticalWheel) main.findViewById(ViewIds.bu)).setProgressFromUser(60, true);
			assertEquals(-40, sound.getParameter(41));

			// LFO 1's target button opens the options popup; a choice becomes the slot's target
			main.findViewById(ViewIds.S3).performClick();
			Dialog options = ShadowDialog.getLatestDialog();
			options.findViewById(ViewIds.X8).performClick();
			assertEquals(5, engine.getAssignment(engine.firstModSlot));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
