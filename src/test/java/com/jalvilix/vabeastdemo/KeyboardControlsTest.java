/*
 * From a start on the keyboard page, pokes each control and reads the engine's state back from
 * MidiHost.instance, cast to ParameterPanel, and from the selected part's AudioSource. Values are
 * set through the same user-path setters and clicks a touch would use, and are checked at once.
 * This test runs without RealTabHostShadow, which the other tests here use.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.VerticalWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioSource;
import unnamed.GstPanel;
import unnamed.MidiHost;
import unnamed.ParameterPanel;
import unnamed.ViewIds;

/**
 * From the start, the keyboard page's controls act on the engine: the pitch and mod wheels set
 * the selected part's bend and modulation depth, the octave arrow shifts the keys, a track button
 * selects its track, the selector's dialog switches the editor tab, HUMANISE steps its level, and
 * MIXER opens the mixer page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class KeyboardControlsTest {

	@Test
	public void wheelsTracksTabsHumaniseAndMixer() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			main.findViewById(ViewIds.eleventhPageButton).performClick();
			StartApp.idleFor(main, 300);
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			AudioSource sound = (AudioSource) engine.partSource();
			assertNotNull("the selected part has no instrument", sound);
			View keyboard = main.findViewById(ViewIds.LAY_KEYB_LEFT);

			// the pitch wheel half way up bends by +50; the mod wheel sets the modulation depth
			((VerticalWheel) keyboard.findViewById(ViewIds.SBAR_WHEEL_BEND)).setProgressFromUser(150, true);
			// Parameter 41 holds the bend. The setter call is synchronous, so no wait comes before
			// the check.
			assertEquals(50, sound.getParameter(41));
			((VerticalWheel) keyboard.findViewById(ViewIds.SBAR_WHEEL_FILTERPPAN)).setProgressFromUser(70, true);
			// The mod wheel's value reaches parameter 60 unchanged: 70 in, 70 out.
			assertEquals(70, sound.getParameter(60));

			// the arrow up beside the octave label moves the keys an octave up
			int octave = engine.altPanel.octave;
			keyboard.findViewById(ViewIds.BTN_KEYB_BUTTON_5).performClick();
			assertEquals(octave + 1, engine.altPanel.octave);

			// Track C has index 2, and selecting it must also move the keyboard to part 2.
			main.findViewById(ViewIds.BUT_TRACK_C).performClick();
			assertEquals(2, engine.selectedTrack);
			assertEquals("the keys do not play the chosen track's part", 2, engine.selectedPart);
			assertTrue(main.findViewById(ViewIds.BUT_TRACK_C).isSelected());

			// the selector offers the four tabs; the second is ENV
			TextView selector = main.findViewById(ViewIds.BTN_SELECTOR_LEFT);
			selector.performClick();
			StartApp.idleFor(main, 100);
			Dialog choice = ShadowDialog.getLatestDialog();
			// Ticking CHKBOX_TRACK_B in the selector dialog picks the second tab, index 1, and the
			// selector's label must then read envLabel.
			choice.findViewById(ViewIds.CHKBOX_TRACK_B).performClick();
			assertEquals(1, engine.activeChannel);
			assertEquals(engine.headerButtons.envLabel, selector.getText().toString());

			main.findViewById(ViewIds.BT_CTRL_FX_LEVEL).performClick();
			// One click from the level set at start makes the humanise level 1.
			assertEquals(1, engine.humaniseLevel);

			main.findViewById(ViewIds.BT_CTRL_BANNER_CHECK).performClick();
			StartApp.idleFor(main, 300);
			assertTrue("MIXER did not open the mixer page", main.secondaryPanel.currentScreen instanceof GstPanel);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
