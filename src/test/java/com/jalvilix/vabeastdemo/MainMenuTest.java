/*
 * Opens the tabbed main menu from the started app and clicks through every visible tab, checking
 * that each one shows button text. It then picks the second tab, closes and reopens the menu, and
 * expects that tab to be current again. openMenu is used for both openings. It fails the test
 * early if the menu button, the dialog or its tab host is missing.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** The menu button of the started app opens the tabbed main menu; every tab shows its buttons; the last tab is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class MainMenuTest {

	@Test
	public void menuOpensEveryTabAndRemembersTheLast() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			Dialog menu = openMenu(main);
			TabHost tabs = menu.findViewById(android.R.id.tabhost);
			int count = tabs.getTabWidget().getTabCount();
			assertEquals(8, count);
			int last = -1;
			for (int i = 0; i < count; i++) {
				View tab = tabs.getTabWidget().getChildTabViewAt(i);
				// Hidden tabs are skipped, so last ends as the index of the last visible tab, not
				// of the last tab.
				if (tab.getVisibility() != View.VISIBLE) continue;
				tab.performClick();
				StartApp.idleFor(main, 50);
				String shown = StartApp.dialogText();
				assertTrue("tab " + tabs.getCurrentTabTag() + " shows no buttons", shown.contains("Button"));
				last = i;
			}
			// Read after the loop, this is the tag of the last visible tab; tab 1 is clicked next,
			// so the picked tab is not simply the one the loop left open.
			String lastTag = tabs.getCurrentTabTag();
			tabs.getTabWidget().getChildTabViewAt(1).performClick();
			String picked = tabs.getCurrentTabTag();
			menu.dismiss();
			StartApp.idleFor(main, 50);
			menu = openMenu(main);
			tabs = menu.findViewById(android.R.id.tabhost);
			assertEquals(picked, tabs.getCurrentTabTag());
			// More than two visible tabs and a picked tag unlike the loop's last show that the
			// reopened menu returned to the chosen tab, not just to the most recently visited one.
			assertTrue(last > 1 && !picked.equals(lastTag));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	private static Dialog openMenu(GstomperMain main) {
		View button = main.findViewById(R.id.v_l4);
		assertNotNull("no menu button on the main screen", button);
		button.performClick();
		StartApp.idleFor(main, 100);
		// The latest shown dialog is taken as the menu, so no other dialog may open between the
		// click and this call.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("the menu did not open", d);
		assertTrue(d.isShowing());
		assertNotNull("no tabs in the menu", d.findViewById(android.R.id.tabhost));
		return d;
	}
}
