/*
 * Opens the ninth page and drives the demo dialog that appears. startAndOpenTheGridPage starts the
 * app, clicks the page button and waits until a dialog exists. One test follows the positive
 * button through the store prompt to the started intent. The other presses the neutral button and
 * counts the demo list. close finishes the activity and steps the controller down to destroy.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/** The tonal grid page's launch prompt is the demo dialog: Store sends the market intent, Load Demo offers the demos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class DemoDialogTest {

	@Test
	public void theGridPageShowsTheDemoDialogAndStoreOpensTheMarket() {
		ActivityController<GstomperMain> controller = startAndOpenTheGridPage();
		GstomperMain main = controller.get();
		try {
			AlertDialog demo = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue("no demo dialog", demo.isShowing());
			demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// the store prompt asks first; its accept button sends the intent
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			// If the positive button opened no new dialog, the latest dialog would still be the
			// demo dialog, and this check fails.
			assertNotSame("no store prompt", demo, prompt);
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// Returns null when nothing was started, hence the null check.
			Intent market = shadowOf(main).getNextStartedActivity();
			assertNotNull("no market intent", market);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			// Only the action and the URI scheme are checked; the rest of the URI is not.
			assertEquals("market", market.getData().getScheme());
		} finally {
			close(controller);
		}
	}

	@Test
	public void loadDemoOffersTheThreeDemos() {
		ActivityController<GstomperMain> controller = startAndOpenTheGridPage();
		try {
			AlertDialog demo = (AlertDialog) ShadowDialog.getLatestDialog();
			demo.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			StartApp.idleFor(controller.get(), 300);
			// the host counts as a device scoring above 1, so the list of three opens
			ListView list = StartApp.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertNotNull("no demo list", list);
			// The list must hold exactly three entries.
			assertEquals(3, list.getAdapter().getCount());
		} finally {
			close(controller);
		}
	}

	private static ActivityController<GstomperMain> startAndOpenTheGridPage() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		StartApp.idleFor(controller.get(), 300);
		controller.get().findViewById(unnamed.ViewIds.ninthPageButton).performClick();
		// Each round idles through StartApp and also advances the main looper by 100 ms. The loop
		// stops once any dialog exists. After 100 rounds it returns anyway, and the caller's cast
		// or isShowing check then fails.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			StartApp.idleFor(controller.get(), 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return controller;
	}

	private static void close(ActivityController<GstomperMain> controller) {
		controller.get().finish();
		controller.pause().stop().destroy();
	}
}
