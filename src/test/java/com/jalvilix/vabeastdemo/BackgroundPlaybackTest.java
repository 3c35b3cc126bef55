/*
 * Walks through turning on play in background and then using it, through the UI and Robolectric
 * shadows. A long press on Stop opens an options dialog. Its toggle leads to a confirmation and a
 * POST_NOTIFICATIONS request, which the test grants and answers itself. Play must then set the
 * song running and start AudioPlaybackService. Robolectric only records that start, so the test
 * builds the service from the recorded intent and reads its foreground notification. Sending the
 * notification's first action must stop both the song and the service.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.widget.CompoundButton;

import com.jalvilix.gstompercommon.AudioPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/**
 * Play in background, as the user turns it on: long press on Stop, the toggle, the notification
 * permission asked; Play then starts the foreground service with its notification, whose Stop
 * action stops playback and the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class BackgroundPlaybackTest {

	@Test
	public void playInBackgroundPostsTheNotificationAndItsStopStopsPlayback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		// Null until the service is built, so finally destroys it only if it exists.
		ServiceController<AudioPlaybackService> service = null;
		try {
			StartApp.idleFor(main, 300);
			main.findViewById(R.id.transportStop).performLongClick();
			StartApp.idleFor(main, 100);
			// The latest dialog is the one the long press opened.
			Dialog options = ShadowDialog.getLatestDialog();
			CompoundButton toggle = options.findViewById(R.id.v_Y9);
			// The label is checked before the click, so a different control at v_Y9 fails here.
			assertEquals("Play in background", toggle.getText().toString());
			toggle.performClick();
			StartApp.idleFor(main, 100);
			// API 33+: a prompt first, then the system asks for POST_NOTIFICATIONS
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// The shadow records the request but never answers it. The test therefore grants the
			// permission and calls onRequestPermissionsResult itself; 0 is
			// PackageManager.PERMISSION_GRANTED.
			ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
			assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
			shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
			main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
			StartApp.idleFor(main, 100);
			// globalFlag must be set once the grant has gone through.
			assertTrue(main.song.globalFlag);
			options.dismiss();

			main.findViewById(R.id.transportPlay).performClick();
			StartApp.idleFor(main, 200);
			assertTrue(main.song.isRunning());
			// Robolectric records the start intent without running the service; null means no
			// start was requested.
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull("the service was not started", started);
			// Building from the recorded intent and calling create() runs the service's own setup,
			// which puts it in the foreground.
			service = Robolectric.buildService(AudioPlaybackService.class, started).create();
			Notification n = shadowOf(service.get()).getLastForegroundNotification();
			assertNotNull("not in the foreground", n);
			assertTrue(AudioPlaybackService.isRunning());
			// The small icon must be a drawable resource, not another resource type.
			assertEquals("drawable", app.getResources().getResourceTypeName(n.getSmallIcon().getResId()));

			// the notification's Stop action
			n.actions[0].actionIntent.send();
			StartApp.idleFor(main, 200);
			assertFalse("still playing", main.song.isRunning());
			// getNextStoppedService returns a recorded stop request, or null if there was none.
			assertNotNull("the service was not stopped", shadowOf(app).getNextStoppedService());
		} finally {
			// Service, activity and controller are torn down even on failure, so the next test
			// starts clean.
			if (service != null) service.destroy();
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
