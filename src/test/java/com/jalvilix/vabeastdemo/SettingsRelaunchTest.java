/*
 * Turns the quick navigation bar off on the settings' Main tab and follows the relaunch this
 * causes. Closing the dialog must start PleaseWait and leave the old main screen finishing. A
 * GstomperMain intent, taken from the old activity's started intents before or after that activity
 * is destroyed, is then built into a new activity. The new screen's secondary panel must have no
 * title or subtitle view, and allowQuickNavBar must be stored as false.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;

/**
 * A display setting that needs the main screen rebuilt: closing the settings relaunches it through
 * PleaseWait, and the new screen has no quick navigation bar. (Own class: the setting is process-wide.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class SettingsRelaunchTest {

	@Test
	public void hidingTheQuickNavBarRelaunchesTheMainScreenWithoutIt() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		android.content.Intent again = null;
		java.util.List<String> started = new java.util.ArrayList<>();
		try {
			Dialog dialog = SettingsDialogTest.openSettings(main);
			TabHost tabs = dialog.findViewById(android.R.id.tabhost);
			tabs.getTabWidget().getChildTabViewAt(1).performClick();
			StartApp.idleFor(main, 50);
			dialog.findViewById(R.id.tabMain).findViewById(R.id.switchAllowQuickNavBarNo).performClick();
			dialog.dismiss();
			StartApp.idleFor(main, 200);
			// Every started intent is drained and its class name kept for the failure messages;
			// again keeps the last GstomperMain intent seen.
			for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
				started.add(i.getComponent().getClassName());
				if (i.getComponent().getClassName().equals(GstomperMain.class.getName())) again = i;
			}
			assertTrue("no relaunch: " + started, started.contains(com.jalvilix.gstompercommon.PleaseWait.class.getName()));
			assertTrue("the old screen stays", main.isFinishing());
		} finally {
			// The old screen is taken down through its lifecycle here; its finish was requested by
			// the app itself, as isFinishing showed.
			controller.pause().stop().destroy();
		}
		// the old screen, once gone, starts the main screen again
		for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			started.add(i.getComponent().getClassName());
			if (i.getComponent().getClassName().equals(GstomperMain.class.getName())) again = i;
		}
		assertNotNull("the main screen is not started again: " + started, again);
		// The new activity is built from the exact intent the old one started, so it starts the
		// way the app requested.
		controller = org.robolectric.Robolectric.buildActivity(GstomperMain.class, again).setup();
		try {
			StartApp.idleFor(controller.get(), 300);
			// no quick navigation bar: neither the title nor the subtitle bar holds the page buttons
			assertEquals(null, controller.get().secondaryPanel.titleView);
			assertEquals(null, controller.get().secondaryPanel.subtitleView);
			// The value is read through the old activity's context; the preferences file is found
			// by the package name.
			assertTrue("not stored", !main.getSharedPreferences(main.getPackageName() + "_preferences", 0).getBoolean("allowQuickNavBar", true));
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}
}
