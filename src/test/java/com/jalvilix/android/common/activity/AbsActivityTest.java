/*
 * Checks that AbsActivity routes an activity result back by request code. PickerActivity registers
 * code 101 and records what onIntentResult receives. The test starts an intent with that code,
 * takes it from the Robolectric shadow, feeds a result back as the started activity would, and
 * checks that the code and extras arrive unchanged.
 */
package com.jalvilix.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** A result for a registered request code comes back to onIntentResult with that code. */
@RunWith(RobolectricTestRunner.class)
public class AbsActivityTest {

	public static class PickerActivity extends AbsActivity {
		/**
		 * Stays -1 until onIntentResult runs, so a missing callback fails the first assert.
		 */
		int requestCode = -1;
		Intent data;

		@Override
		public void onPreInit() {
			// 101 is the code the test later starts with and expects back.
			registerIntentLauncher(101);
		}

		@Override
		public void onIntentResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.data = data;
		}
	}

	@Test
	public void resultOfStartedIntentReachesOnIntentResult() {
		// setup() runs the activity through create, start and resume before the intent is started.
		PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
		Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		activity.startForResult(pick, 101);

		ShadowActivity shadow = Shadows.shadowOf(activity);
		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.getAction());
		// receiveResult hands the result to the activity as if the started activity had returned
		// it.
		shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("path", "/x.wav"));

		assertEquals(101, activity.requestCode);
		assertNotNull(activity.data);
		assertEquals("/x.wav", activity.data.getStringExtra("path"));
	}
}
