/*
 * Opens the second menu page as an effect editor and picks Stereo Delay for send A from the delays
 * tab of the picker dialog. The test then checks that the session's send A provider runs that
 * effect, that its on switch is set, and that the XY pad and the slider write its parameters.
 * Switching the send off must set holdEnabled, and the page menu's clear button must show the demo
 * notice instead of clearing.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TabHost;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.xypad.XyPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.EfxEditorPanel;
import unnamed.EfxProvider;
import unnamed.ServiceHolder;
import unnamed.ViewIds;

/**
 * On the send effects page a user picks the effect of send A, edits it with its XY pad and
 * slider and switches it off; the engine's send A runs that effect. Clearing parameters stays a
 * demo notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class SendEffectTest {

	@Test
	public void sendAIsPickedAndEdited() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			EfxEditorPanel page = (EfxEditorPanel) MixerStripTest.openPage(main, ViewIds.menuSecondPageButton);
			View sendA = page.rootView.findViewById(R.id.channelPanelA);
			sendA.findViewById(R.id.channelSpareButton).performClick();
			StartApp.idleFor(main, 100);
			Dialog picker = ShadowDialog.getLatestDialog();
			((TabHost) picker.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
			picker.findViewById(R.id.tab_efl_delays).findViewById(R.id.button_ef_pick_stereodelay).performClick();
			StartApp.idleFor(main, 100);
			// Picking an effect must also close the picker.
			assertFalse(picker.isShowing());

			EfxProvider send = ServiceHolder.session.getSendEffectProvider(0);
			assertEquals("Stereo Delay", send.getActiveEffect().displayName);
			assertTrue("a picked send is on", ((android.widget.Checkable) sendA.findViewById(R.id.channelMainToggle)).isChecked());
			((XyPad) sendA.findViewById(R.id.channelXyPad)).setProgressAndNotify(30, 60, true);
			((VerticalSeekBar) sendA.findViewById(R.id.channelPrimarySlider)).setProgressFromUser(40, true);
			StartApp.idleFor(main, 50);
			// The pad's x and y values land in parameters 0 and 1, and the slider's value lands in
			// parameter 3; both are set with their notify flag true, as a user's drag would set
			// them.
			assertEquals(30, send.getLow(0));
			assertEquals(60, send.getLow(1));
			assertEquals(40, send.getLow(3));
			sendA.findViewById(R.id.channelMainToggle).performClick();
			// The main toggle was on after the pick, so one click turns it off, and the provider
			// shows this as holdEnabled.
			assertTrue("switched off, send A is bypassed", send.holdEnabled);

			page.rootView.findViewById(R.id.menuButton).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.menuClearButton).performClick();
			// dialogText gives the visible texts of the dialog now showing; it doubles as the
			// failure message, so a failure prints what was on screen.
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("demo"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
