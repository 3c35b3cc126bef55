/*
 * Checks three things the user meets after a normal start with storage mounted: the age check
 * falling back when it has no store to ask, the notification switch after the permission is
 * refused, and the exit dialog's Save and Exit. Every test starts through start(), which shortens
 * the age check's retries before the activity exists, and ends through close(). The tests read the
 * newest dialog from ShadowDialog and started intents from the activity's shadow. They also read
 * static fields of AgeSignalsHelper, which the app's age call fills in.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.AgeSignalsHelper;
import unnamed.SampleFiles;
import unnamed.StorageDirs;

/**
 * The age gate with no Play Store, a refused permission and the exit dialog: what the user gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class ExitAndGatesTest {

	// Without a store the age call ends with error -2, and the app assumes the 13-to-15 range,
	// unverified. The contact button then shows two prompts before any mail intent.
	@Test
	public void withNoPlayStoreTheAgeCallFailsAndContactAsksFirst() {
		ActivityController<GstomperMain> controller = start();
		GstomperMain main = controller.get();
		try {
			// Integer.MIN_VALUE marks that the age call has not yet reported. The loop waits at
			// most 100 passes of 50 ms, 5 s in all, for a result.
			for (int i = 0; i < 100 && AgeSignalsHelper.errorCode == Integer.MIN_VALUE; i++) StartApp.idleFor(main, 50);
			// Play's age call finds no Play Store; the app falls back to "13 to 15", unverified
			assertEquals(-2, AgeSignalsHelper.errorCode);
			assertEquals(13, AgeSignalsHelper.ageCategory);
			assertFalse(AgeSignalsHelper.verified);
			// menu, about tab, contact: a prompt, then a second one, before any mail is written
			Dialog menu = StartApp.openMenuTab(main, 7);
			menu.findViewById(R.id.layout_1_7).findViewById(unnamed.ResourceIds11.contactButton).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no contact prompt", menu, contact);
			// Both null checks make sure neither prompt has already started the mail.
			assertNull("mail before the prompt", shadowOf(main).getNextStartedActivity());
			contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no second prompt", contact, feedback);
			assertNull("mail before the second prompt", shadowOf(main).getNextStartedActivity());
			feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Intent mail = shadowOf(main).getNextStartedActivity();
			assertNotNull("no mail", mail);
			assertEquals("mailto", mail.getData().getScheme());
		} finally {
			close(controller);
		}
	}

	// Switching on the notification toggle requests POST_NOTIFICATIONS. A refusal shows a reason
	// dialog whose Settings button opens this app's details page, and it turns the toggle and
	// song.globalFlag back off.
	@Test
	public void aRefusedNotificationPermissionExplainsAndOffersTheSettings() {
		ActivityController<GstomperMain> controller = start();
		GstomperMain main = controller.get();
		try {
			// A long click on the stop button opens the dialog that holds the v_Y9 toggle.
			main.findViewById(R.id.transportStop).performLongClick();
			StartApp.idleFor(main, 100);
			CompoundButton toggle = ShadowDialog.getLatestDialog().findViewById(R.id.v_Y9);
			toggle.performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
			assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
			// the user refuses: the reason and a way to the app's settings
			main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
			StartApp.idleFor(main, 100);
			AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(main.getString(unnamed.ResourceIds16.labelSettings), why.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Intent settings = shadowOf(main).getNextStartedActivity();
			assertNotNull("no settings page", settings);
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			assertEquals("package:" + main.getPackageName(), settings.getDataString());
			assertFalse("still switched on", toggle.isChecked());
			assertFalse(main.song.globalFlag);
		} finally {
			close(controller);
		}
	}

	// Back on the home page opens the exit dialog, with Exit as the positive button and Save and
	// Exit as the neutral one. Save and Exit, once confirmed, writes a non-empty autosave file and
	// then finishes the activity.
	@Test
	public void backOnTheHomePageOpensTheExitDialogAndSaveAndExitWritesTheAutosave() {
		ActivityController<GstomperMain> controller = start();
		GstomperMain main = controller.get();
		try {
			main.getOnBackPressedDispatcher().onBackPressed();
			StartApp.idleFor(main, 300);
			AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(main.getString(unnamed.ResourceIds.exitLabel), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertEquals(main.getString(unnamed.ResourceIds.saveAndExitLabel), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
			exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 3_000);
			File autosave = new File(StorageDirs.getAutosaveDir(main.getPackageName()), "autosave" + SampleFiles.getFolderExtensionOpt(6, true));
			// File.length is 0 for a file that does not exist, so this also fails when no autosave
			// was written.
			assertTrue(autosave.getPath(), autosave.length() > 0);
			// Finishing comes after the save, so the looper is moved on once more before the state
			// is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue("still open", main.isFinishing());
		} finally {
			close(controller);
		}
	}

	// Starts GstomperMain on mounted storage and waits 300 ms so the start-up work can run. The
	// retry count must be set before startMain, while nothing has read it yet.
	private static ActivityController<GstomperMain> start() {
		// one try of the age call: the retries' 30 s of waiting are skipped
		AgeSignalsHelper.retryCount = 4;
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		StartApp.idleFor(controller.get(), 300);
		return controller;
	}

	// Finishes the activity and then runs the lifecycle down to destroy, so it does not stay
	// resumed into the next test.
	private static void close(ActivityController<GstomperMain> controller) {
		controller.get().finish();
		controller.pause().stop().destroy();
	}
}
