package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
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
import unnamed.AppLimits;
import unnamed.ViewIds;

/**
 * The settings button of the started app opens the tabbed settings dialog; every tab builds; a changed
 * synth track count is stored, closing asks for a restart, and the next start runs with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class SettingsDialogTest {

	@Test
	public void changedSettingIsInForceAfterRestart() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		int before = AppLimits.synthTrackCount;
		int wanted;
		try {
			StartApp.idleFor(main, 300);
			// the settings button sits on the sequencer page (tier 1)
			main.findViewById(ViewIds.ninthPageButton).performClick();
			StartApp.idleFor(main, 300);
			View settings = main.findViewById(R.id.settingsButton);
			assertNotNull("no settings button", settings);
			assertTrue("the settings button does nothing", settings.performClick());
			StartApp.idleFor(main, 200);
			Dialog dialog = ShadowDialog.getLatestDialog();
			TabHost tabs = dialog.findViewById(android.R.id.tabhost);
			assertNotNull("no settings tabs", tabs);
			assertEquals(8, tabs.getTabWidget().getTabCount());
			for (int i = 0; i < 8; i++) {
				View tab = tabs.getTabWidget().getChildTabViewAt(i);
				if (tab.getVisibility() != View.VISIBLE) continue;
				tab.performClick();
				StartApp.idleFor(main, 50);
				assertTrue("tab " + tabs.getCurrentTabTag() + " is empty", tabs.getCurrentView().getVisibility() == View.VISIBLE);
			}
			tabs.setCurrentTabByTag(main.getString(R.string.tab_synth));
			StartApp.idleFor(main, 50);
			View change = dialog.findViewById(R.id.tabSynth).findViewById(before > 1 ? R.id.decSynthTracksBtn : R.id.incSynthTracksBtn);
			assertTrue(change.performClick());
			wanted = before > 1 ? before - 1 : before + 1;
			assertEquals("not stored", wanted, main.getSharedPreferences(main.getPackageName() + "_preferences", 0).getInt("nrOfSynthTracks", -1));
			dialog.dismiss();
			StartApp.idleFor(main, 200);
			Dialog restart = ShadowDialog.getLatestDialog();
			assertNotSame("no restart note", dialog, restart);
			assertTrue(StartApp.dialogText(), restart.isShowing() && StartApp.dialogText().contains("restart"));
			restart.dismiss();
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
		// the user starts the app again
		controller = StartApp.startMain(60_000);
		try {
			StartApp.idleFor(controller.get(), 300);
			assertEquals("the new count is not in force", wanted, AppLimits.synthTrackCount);
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}
}
