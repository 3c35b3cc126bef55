package com.jalvilix.android.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library example's screen driven by finger touches: each widget's listener hears the values
 * the finger sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-mdpi")
public class WidgetTouchTest {

	@Test
	public void draggingTheKnobUpTurnsItUp() {
		WidgetExample.Screen s = WidgetExample.build();
		// 60 px steps on a 140 px knob with max 100: 60 / 3 * 100 / 140 = 14.3 each.
		WidgetExample.touch(s, s.knob, 70, 100, 70, 40, 70, -20, 70, -80);
		assertEquals(Arrays.asList(
				"knob: progress 14 (value 0.14), fromUser true",
				"knob: progress 28 (value 0.28), fromUser true",
				"knob: progress 42 (value 0.42), fromUser true"), s.heard);
	}

	@Test
	public void slidingOnTheSeekBarFollowsTheFingerAndMovesTheWaveformMarker() {
		WidgetExample.Screen s = WidgetExample.build();
		int w = s.seekBar.getWidth();
		WidgetExample.touch(s, s.seekBar, w / 4f, 24, w * 3 / 4f, 24);
		assertEquals(Arrays.asList(
				"seek bar: progress 25, fromUser true",
				"waveform: middle marker at sample 250",
				"seek bar: progress 75, fromUser true",
				"waveform: middle marker at sample 750"), s.heard);
		assertEquals(750f, s.markers.middlePos, 0f);
	}

	@Test
	public void draggingOnTheXyPadSetsBothAxes() {
		WidgetExample.Screen s = WidgetExample.build();
		// 260 x 140 pad, max 100 on both axes; y counts up from the bottom.
		WidgetExample.touch(s, s.xyPad, 65, 105, 195, 35);
		assertEquals(Arrays.asList(
				"xy pad: x 25, y 25, fromUser true",
				"xy pad: x 75, y 75, fromUser true"), s.heard);
	}

	@Test
	public void tappingTheToggleSwitchesItOnAndOff() {
		WidgetExample.Screen s = WidgetExample.build();
		WidgetExample.touch(s, s.toggle, 60, 30);
		WidgetExample.touch(s, s.toggle, 60, 30);
		assertEquals(Arrays.asList("toggle: checked true", "toggle: checked false"), s.heard);
		assertEquals("OFF", s.toggle.getText().toString());
	}
}
