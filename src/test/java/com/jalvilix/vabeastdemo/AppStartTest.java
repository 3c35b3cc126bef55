/*
 * Runs the app's start path under Robolectric with shadowed audio output. The first test mounts
 * storage, saves AudioTrack as the audio system and launches through StartApp.startMain. It then
 * checks that a page is shown and that audio bytes reach the shadowed track. The second test
 * builds GstomperInit without mounting storage and polls the main looper until the error dialog
 * shows. Each test finishes its activities so the next start begins from scratch.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/** The start as the launcher runs it: splash to main screen with the engine playing, and a failed init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class AppStartTest {

	@Test
	public void startShowsTheMainPageAndTheEngineRenders() {
		// Atomic because the listener runs on whichever thread writes to the track, not
		// necessarily the test thread.
		final AtomicLong bytes = new AtomicLong();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
		// the audio system saved in the settings: AudioTrack (1), whose written frames the shadow reports
		Context app = RuntimeEnvironment.getApplication();
		// The default preferences name, mode 0, private. commit writes synchronously, so the value
		// is stored before the app reads it at start.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// With a secondary panel, its current screen must exist; otherwise the primary panel
			// must.
			assertNotNull("no page shown", main.secondaryPanel != null ? main.secondaryPanel.currentScreen : main.primaryPanel);
			StartApp.idleFor(main, 500);
			// Any byte written counts as rendered audio.
			assertTrue("no audio frames written", bytes.get() > 0);
		} finally {
			// the app's own exit, so the next start begins from scratch
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void initFailureShowsTheErrorDialog() {
		// storage is not mounted: the init worker fails and InitHandler gets code 3
		ActivityController<GstomperInit> init = Robolectric.buildActivity(GstomperInit.class).setup();
		// Wall-clock limit of 30 s. Each round runs the main looper's pending work, takes the
		// latest dialog and sleeps 20 ms so the init worker can progress.
		long end = System.currentTimeMillis() + 30_000;
		Dialog d = null;
		while (System.currentTimeMillis() < end && (d == null || !d.isShowing())) {
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowDialog.getLatestDialog();
			StartApp.sleep(20);
		}
		assertNotNull("no error dialog", d);
		String text = StartApp.dialogText();
		// The dialog text must carry the init failure message; the assert prints it on failure.
		assertTrue(text, text.contains("Unable to initialize App!"));
		init.get().finish();
	}
}
