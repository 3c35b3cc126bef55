/*
 * Opens the export from the main menu's tab whose tag is the a_se_mod string, checks that the
 * first part's box is enabled and ticked, and confirms. It then requires the export options
 * dialog, not the "no tracks" message.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.ResourceIds11;

/**
 * The song export from the main menu: in a fresh song an unmuted part is offered checked
 * (Mixer.isPlayable), so OK goes on to the export options instead of "No tracks for export". (The
 * drum tracks' boxes stay off on this device's audio tier, as the dialog means.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class ExportChoiceTest {

	@Test
	public void freshSongOffersItsPartForExport() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			main.findViewById(R.id.v_l4).performClick();
			StartApp.idleFor(main, 100);
			Dialog menu = ShadowDialog.getLatestDialog();
			TabHost tabs = menu.findViewById(android.R.id.tabhost);
			tabs.setCurrentTabByTag(main.getString(R.string.a_se_mod));
			StartApp.idleFor(main, 50);
			// performClick returns true only when a click listener ran, so this also fails when
			// the button has no handler.
			assertTrue(menu.findViewById(ResourceIds11.exportButton).performClick());
			StartApp.idleFor(main, 100);
			AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
			CheckBox part = choice.findViewById(ResourceIds11.secondGroupCheck1);
			assertTrue("part A is not offered", part.isEnabled() && part.isChecked());
			choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Dialog next = ShadowDialog.getLatestDialog();
			// StartApp.dialogText is checked for the message so that the failure case is caught
			// even if it opens a dialog of its own.
			assertFalse(StartApp.dialogText().contains(main.getString(R.string.noTracksForExportMessage)));
			assertNotNull("no export options", next.findViewById(ResourceIds11.optionCheck));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
