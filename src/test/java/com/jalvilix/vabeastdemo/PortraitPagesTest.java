/*
 * Starts the app on a 360 by 640 dp portrait screen, walks from page to page with the arrow and
 * Views buttons, then presses Back. Each move goes through tap, which asserts the button is shown
 * before clicking, and each arrival is checked by assertPage, which requires the page alone in the
 * centre pane. The Views buttons open a dialog whose page entry is clicked as the latest dialog.
 * Back on a page must raise the exit dialog.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.ScreenFactory;

/** Held upright, the app goes from page to page by the arrows and Views the pages show, and Back on a page opens the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class PortraitPagesTest {

	@Test
	public void theShownArrowsAndViewsReachThePages() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			assertPage(main, ScreenFactory.homePage);
			// the home page's own Next, then the panel screen's Back for the synth page that has none
			tap(main, R.id.v_f8);
			assertPage(main, ScreenFactory.firstPage);
			tap(main, R.id.panelBack);
			assertPage(main, ScreenFactory.homePage);
			// Views: the keyboard, and from there the tonal grid
			tap(main, R.id.v_W9);
			// The Views menu is a dialog; its entry is clicked there and then idled for, since tap
			// covers only the button that opened it.
			ShadowDialog.getLatestDialog().findViewById(R.id.v_g8).performClick();
			StartApp.idleFor(main, 300);
			assertPage(main, ScreenFactory.eighthPage);
			tap(main, R.id.panelViews);
			ShadowDialog.getLatestDialog().findViewById(R.id.v_ka).performClick();
			StartApp.idleFor(main, 300);
			assertPage(main, ScreenFactory.sixthPage);
			// Next from the sixth page leads back to the eighth.
			tap(main, R.id.panelNext);
			assertPage(main, ScreenFactory.eighthPage);
			main.getOnBackPressedDispatcher().onBackPressed();
			StartApp.idleFor(main, 300);
			AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue("no exit dialog", exit.isShowing());
			// The exit dialog is recognised by its positive button's label matching the exitLabel
			// string.
			assertEquals(main.getString(unnamed.ResourceIds.exitLabel), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	private static void tap(GstomperMain main, int id) {
		View button = main.findViewById(id);
		// isShown needs the button and all its ancestors visible, so a button hidden in portrait
		// fails with its entry name.
		assertTrue(main.getResources().getResourceEntryName(id) + " not shown", button.isShown());
		button.performClick();
		// Each tap idles 300 ms so the page change settles before assertPage reads it.
		StartApp.idleFor(main, 300);
	}

	/** The page fills the centre pane alone. */
	private static void assertPage(GstomperMain main, int page) {
		String name = main.getResources().getResourceEntryName(page);
		assertEquals(name, main.getResources().getResourceEntryName(main.primaryPanel.centerScreen.layoutId));
		assertEquals(name + " is not in the centre pane", main.findViewById(R.id.panelCenter), main.primaryPanel.centerScreen.rootView.getParent());
		// The side panes must be GONE, not only INVISIBLE, so they take no space and the centre
		// pane is alone.
		assertEquals(View.GONE, main.findViewById(R.id.panelLeft).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.panelRight).getVisibility());
	}
}
