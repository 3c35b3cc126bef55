/*
 * Drives a VerticalWheel with raw touch events dispatched to the view itself, records each
 * listener call as a string, then checks the final progress and the order of the calls. Before the
 * drag the wheel gets max 200, progress 100 and a 60 by 400 px frame, because the drag distance is
 * measured against that height.
 */
package com.jalvilix.android.common.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WheelListener;

/**
 * Dragging a pitch/mod wheel up turns it: its progress rises, and its listener hears the grab
 * (which stops its spring-back), the new value, and the release (which starts the spring-back).
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalWheelTest {

	@Test
	public void draggingTheWheelUpRaisesItsProgressAndTellsTheListener() {
		VerticalWheel wheel = new VerticalWheel(RuntimeEnvironment.getApplication(), null);
		wheel.setMax(200);
		wheel.setProgress(100);
		// Without a layout the view has no height for turning drag distance into steps.
		wheel.layout(0, 0, 60, 400);
		final List<String> calls = new ArrayList<>();
		wheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onProgressChanged(VerticalWheel w, int progress, boolean fromUser) {
				calls.add("progress " + progress + " " + fromUser);
			}

			@Override
			public void onStartTrackingTouch(VerticalWheel w) {
				calls.add("start");
			}

			@Override
			public void onStopTrackingTouch(VerticalWheel w) {
				calls.add("stop");
			}
		});

		long t = SystemClock.uptimeMillis();
		// Down at y 300, then a move to y 200 and the up there: a 100 px drag upward at a fixed x.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 30, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 30, 200, 0));

		// 100 px up on a 400 px wheel with max 200 is 50 steps.
		assertEquals(150, wheel.getProgress());
		// The grab arrives as onStopTrackingTouch and the release as onStartTrackingTouch,
		// matching the spring-back rule above, so "stop" comes first and "start" last.
		assertEquals("stop", calls.get(0));
		assertTrue(calls.contains("progress 150 true"));
		assertEquals("start", calls.get(calls.size() - 1));
	}
}
