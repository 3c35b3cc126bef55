/*
 * Saves an audio system number in the default preferences, starts the app through StartApp and
 * checks the class of ServiceHolder.engine. With AudioOutputShadow added per test, 0 gives
 * OpenSlesAudioThread, 2 DynamicAudioThread and 3 AaudioAudioThread. startAndPlay then presses
 * Play and waits until the song's framesPlayed grows, which shows the driver renders. The fallback
 * test leaves out AudioOutputShadow, so only the class-level PacedAudioTrackShadow is active.
 * There, number 2 must end in AudioTrackThread, with 1 saved back and a toast shown.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.jalvilix.audio.AaudioAudioThread;
import com.jalvilix.audio.AudioTrackThread;
import com.jalvilix.audio.DynamicAudioThread;
import com.jalvilix.audio.OpenSlesAudioThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.ServiceHolder;

/**
 * The audio system saved in the settings picks the output driver at start (AudioTrack is
 * AppStartTest's): the chosen one asks for audio focus and plays the song the Play button starts;
 * one that fails to start gives way to AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = PacedAudioTrackShadow.class)
public class AudioDriversTest {

	@Test
	@Config(shadows = AudioOutputShadow.class)
	public void openSlPlays() {
		startAndPlay(0, OpenSlesAudioThread.class);
	}

	@Test
	@Config(shadows = AudioOutputShadow.class)
	public void lowLatencyAudioTrackPlays() {
		startAndPlay(2, DynamicAudioThread.class);
	}

	@Test
	@Config(shadows = AudioOutputShadow.class)
	public void aaudioPlays() {
		startAndPlay(3, AaudioAudioThread.class);
	}

	/** A device that reports no output buffer size: the low-latency driver fails, AudioTrack takes over and is saved. */
	@Test
	public void failedDriverFallsBackToAudioTrack() {
		startAndPlay(2, AudioTrackThread.class);
		Context app = RuntimeEnvironment.getApplication();
		// The fallback is saved: the setting now holds 1, the AudioTrack number.
		assertEquals(1, app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getInt("audioSystem", -1));
		// The latest toast must contain the audioSystemAlt string; the assert message prints the
		// toast.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.audioSystemAlt)));
	}

	private static void startAndPlay(int audioSystem, Class<?> driver) {
		Context app = RuntimeEnvironment.getApplication();
		// Committed before start, so the app reads this value when it picks the driver.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", audioSystem).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// An exact class match, so a subclass or a fallback driver fails the check.
			assertEquals(driver, ServiceHolder.engine.getClass());
			// Any recorded focus request passes; its content is not checked.
			assertNotNull("no audio focus asked", shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
			main.findViewById(R.id.transportPlay).performClick();
			StartApp.idleFor(main, 200);
			// Baseline taken after the first idle. The loop below waits for it to grow.
			int frames = main.song.framesPlayed;
			// the driver's thread may take a while to get its first block out on a busy machine
			for (int waited = 0; waited < 10_000 && main.song.framesPlayed <= frames; waited += 100) {
				// waited sums the amounts passed to idleFor, at most 10,000 in steps of 100, and
				// the loop ends as soon as framesPlayed rises.
				StartApp.idleFor(main, 100);
			}
			assertTrue("the driver renders no blocks", main.song.framesPlayed > frames);
		} finally {
			// Finished and destroyed even on failure, so the next test's start runs with no
			// activity left over.
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
