/*
 * Seeds the review preferences, starts the app and reads the counters back after exports and the
 * feedback button. The test calls engineEnable(2) for an export and resetEngine for the feedback
 * button, and reads the counters straight from the default shared preferences. Play is not
 * installed under the test runner, so the review request must fail and the app keep running.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/**
 * In-app review: the first start of the process and an export count as happy moments; a due review is
 * asked of Play, which is not installed, and the app goes on. (Own class: the counting is per process.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class ReviewPromptTest {

	@Test
	public void happyMomentsAreCountedAndAFailedReviewRequestLetsTheAppGoOn() {
		// a user of 15 days with 20 happy moments: the review is due
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
		// 15 days back: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, computed as a long through 15L.
		prefs.edit().putLong("lastReviewPromptTimestamp", System.currentTimeMillis() - 15L * 24 * 3600 * 1000)
				.putInt("nrOfHappyMoments", 20).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			// The start adds one to the 20 seeded, giving 21.
			assertEquals("the start is a happy moment", 21, prefs.getInt("nrOfHappyMoments", 0));
			// an export done: two more; the due review is requested from Play, which is not there
			main.engineEnable(2);
			StartApp.idleFor(main, 1_000);
			// reviewInfo stays null when the request to Play fails.
			assertEquals("a review without Play", null, unnamed.ReviewPrompter.reviewInfo);
			// the feedback button: the moments are saved, no review was shown
			main.resetEngine();
			StartApp.idleFor(main, 300);
			// 21 plus the export's two gives 23, saved once the feedback button runs.
			assertEquals(23, prefs.getInt("nrOfHappyMoments", 0));
			// No prompt is counted, since no review was shown.
			assertEquals("a prompt was counted", 0, prefs.getInt("nrOfReviewPrompts", 0));
			assertTrue("the app did not go on", !main.isFinishing());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void happyMomentsRecordedBeforeASaveAreAllKept() {
		// a user prompted just now: no review is due, the moments only count
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
		// A prompt timestamp of now with one prompt counted means no review is due.
		prefs.edit().putLong("lastReviewPromptTimestamp", System.currentTimeMillis())
				.putInt("nrOfReviewPrompts", 1).putInt("nrOfHappyMoments", 3).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			// before already includes the start's own moment, since it is read after the start.
			int before = prefs.getInt("nrOfHappyMoments", 0);
			// two exports, then the feedback button saves them
			main.engineEnable(2);
			main.engineEnable(2);
			main.resetEngine();
			StartApp.idleFor(main, 300);
			// Two exports of two moments each give before + 4, so none is lost when the save runs.
			assertEquals("moments lost", before + 4, prefs.getInt("nrOfHappyMoments", 0));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
