package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/** Back on the main screen shows the demo dialog; its Store button sends the market intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class DemoDialogTest {

	@Test
	public void backShowsTheDemoDialogAndStoreOpensTheMarket() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			main.getOnBackPressedDispatcher().onBackPressed();
			StartApp.idleFor(main, 300);
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotNull("no demo dialog", d);
			assertTrue("demo dialog not showing", d.isShowing());
			System.out.println("demo dialog:" + StartApp.dialogText());
			AlertDialog demo = (AlertDialog) d;
			assertNotNull("no Load Demo button", demo.getButton(DialogInterface.BUTTON_NEUTRAL));
			demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// the store prompt asks first; its accept button sends the intent
			Dialog prompt = ShadowDialog.getLatestDialog();
			System.out.println("store prompt:" + StartApp.dialogText());
			if (prompt != demo && prompt instanceof AlertDialog) {
				((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				StartApp.idleFor(main, 300);
			}
			Intent market = shadowOf(main).getNextStartedActivity();
			assertNotNull("no market intent", market);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			System.out.println("market: " + market.getData());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
