/*
 * Starts the app with a listener on the audio output, opens the keyboard page and measures
 * loudness as the peak 16-bit sample over stretches of idle time. A key press must rise well above
 * the quiet baseline, and a release, PANIC or switching off Keep pressed must each bring the level
 * under a quarter of the held peak. The waits are bounded by wall-clock time because rendering can
 * run slowly, and the final asserts report the measured numbers. listen() must run before the
 * start so that the listener and the audio preference are already in place.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.ViewIds;

/**
 * From the start, the page switcher opens the keyboard page; a key held down sounds in the
 * rendered audio and dies away after it is let go, PANIC silences a held key, and with Keep
 * pressed on a key let go sounds on until Keep pressed is switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class KeyboardPageTest {
	/** Loudest 16-bit sample written since the last reset. */
	static volatile int peak;

	// Measures the baseline first, then the held level, which must be over 500 and over four times
	// the baseline, for example 401 or more against a baseline of 100, with 501 being the first
	// value that passes both. The release, PANIC and the end of Keep pressed must each drop below
	// held / 4.
	@Test
	public void heldKeySoundsAndDiesAwayAfterRelease() {
		listen();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// the page switcher's button for the keyboard page (on this device's tier, the eleventh)
			main.findViewById(ViewIds.eleventhPageButton).performClick();
			StartApp.idleFor(main, 300);
			View key = main.findViewById(ViewIds.LAY_KEYB_LEFT).findViewById(ViewIds.KB_KEY_C);
			int quiet = level(main, 300);

			touch(key, MotionEvent.ACTION_DOWN);
			int held = levelUntil(main, p -> p > 500 && p > 4 * quiet);
			touch(key, MotionEvent.ACTION_UP);
			int released = quietUntil(main, held);
			// levelUntil returns even when its condition never became true, so the condition is
			// checked again here.
			assertTrue("held key silent: " + held + " vs " + quiet, held > 500 && held > 4 * quiet);
			assertTrue("sound does not die away: " + released + " vs " + held, released < held / 4);

			touch(key, MotionEvent.ACTION_DOWN);
			// Waits until the note is sounding again, so PANIC is tested against a note that is
			// actually playing.
			levelUntil(main, p -> p > held / 4);
			main.findViewById(ViewIds.BT_CTRL_BANNER_2).performClick();
			int panicked = quietUntil(main, held);
			touch(key, MotionEvent.ACTION_UP);
			assertTrue("PANIC leaves the note sounding: " + panicked, panicked < held / 4);

			// with Keep pressed on, a key let go keeps sounding until Keep pressed is switched off
			View keep = main.findViewById(ViewIds.LAY_KEYB_LEFT).findViewById(ViewIds.BTN_MOD_LATCH);
			keep.performClick();
			touch(key, MotionEvent.ACTION_DOWN);
			touch(key, MotionEvent.ACTION_UP);
			// Keep pressed is already on, so the note that was let go should still be sounding and
			// reach half the held level.
			int kept = levelUntil(main, p -> p > held / 2);
			// After 1 s of idle time the note must still sound above a quarter of held in the next
			// window.
			StartApp.idleFor(main, 1000);
			int later = level(main, 300);
			keep.performClick();
			int unkept = quietUntil(main, held);
			assertTrue("Keep pressed lets the note die: " + kept + ", " + later, later > held / 4);
			assertTrue("the kept note sounds on after Keep pressed is off: " + unkept, unkept < held / 4);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The app's audio goes out through the AudioTrack output, whose loudest sample goes to peak. */
	static void listen() {
		// Decodes the data as little-endian 16-bit samples: the low byte is masked to 0 through
		// 255, and the high byte keeps its sign. For example 0x00, 0x80 gives the short -32768,
		// whose absolute value as an int is 32768. A trailing odd byte is skipped. peak is
		// volatile, so a value written wherever the listener runs is seen by the polling test.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (format.getEncoding() != AudioFormat.ENCODING_PCM_16BIT) return;
			int p = peak;
			for (int i = 0; i + 1 < data.length; i += 2) {
				p = Math.max(p, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
			}
			peak = p;
		});
		// commit() writes at once, before the test starts the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt("audioSystem", 1).commit();
	}

	// Clears the peak, waits ms, and returns the loudest sample written during that window.
	static int level(GstomperMain main, long ms) {
		peak = 0;
		StartApp.idleFor(main, ms);
		return peak;
	}

	/** The loudest sample from now on, once it meets cond or after 10 s (a busy machine renders late). */
	static int levelUntil(GstomperMain main, IntPredicate cond) {
		// Resets the peak and then checks the condition every 50 ms of idle time.
		peak = 0;
		long end = System.currentTimeMillis() + 10_000;
		while (!cond.test(peak) && System.currentTimeMillis() < end) {
			StartApp.idleFor(main, 50);
		}
		return peak;
	}

	/** The level of the first 300 ms window below a quarter of held, or of the last one after 10 s. */
	static int quietUntil(GstomperMain main, int held) {
		long end = System.currentTimeMillis() + 10_000;
		int level;
		do {
			level = level(main, 300);
		} while (level >= held / 4 && System.currentTimeMillis() < end);
		return level;
	}

	static void touch(View v, int action) {
		// Uses one timestamp for both the down time and the event time, and the point (1, 1) lies
		// inside the view. The event is recycled after the synchronous dispatch, since nothing
		// keeps it.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 1f, 1f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
