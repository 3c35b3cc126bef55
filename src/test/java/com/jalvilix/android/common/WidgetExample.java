/*
 * Builds one Robolectric screen of widgets in code, drives them with synthetic finger gestures and
 * records what their callbacks report. build wires each listener to append a line to the shared
 * Screen.heard list, then lays everything out, runs the main looper and clears the list, so only
 * lines caused by touches remain. touch turns view-relative points into window coordinates and
 * dispatches a down, moves and an up through the decor view. run performs the gestures in order,
 * prints the collected lines and renders the decor view into a PNG.
 */
package com.jalvilix.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvilix.android.common.rotaryknob.RotaryKnob;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ParameterSource;

/**
 * Library example: a rotary knob, a seek bar, an XY pad, a toggle button and a waveform view (a
 * sine made here, with markers) on one screen. Each is driven by touches sent through the window
 * the way a finger would; what their listeners receive is printed, and the screen is saved to
 * target/widget-example.png. The seek bar also moves the waveform's middle marker.
 * <p>
 * Run: mvn -B test -Dtest=WidgetExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp-mdpi")
public class WidgetExample {

	/**
	 * Sample count of the sine buffer. The seek bar callback also uses it to map progress to a
	 * sample index.
	 */
	public static final int SINE_LENGTH = 1000;

	/** The widgets on the screen and what their listeners heard. */
	public static class Screen {
		public Activity activity;
		public RotaryKnob knob;
		public HorizontalSeekBar seekBar;
		public XyPad xyPad;
		public CustomToggleButton toggle;
		public WaveformVisualizer waveform;
		public WaveformMarkers markers;
		/**
		 * Every listener appends here in the order the callbacks arrive. build clears it once
		 * setup is done.
		 */
		public final List<String> heard = new ArrayList<>();
	}

	@Test
	public void run() throws Exception {
		Screen s = build();
		// Knob: drag up 180 px. Slider: press at a quarter, slide to three quarters. Pad: drag from
		// lower left to upper right. Toggle: tap.
		touch(s, s.knob, 70, 100, 70, 40, 70, -20, 70, -80);
		int w = s.seekBar.getWidth();
		// Points at 1/4, 1/2 and 3/4 of the bar's width, on y 24, the middle of its 48 px height.
		touch(s, s.seekBar, w / 4f, 24, w / 2f, 24, w * 3 / 4f, 24);
		// The pad is 260 by 140. (65, 105) is a quarter across and three quarters down; (195, 35)
		// is three quarters across and a quarter down.
		touch(s, s.xyPad, 65, 105, 130, 70, 195, 35);
		// One point gives a down and an up at the centre of the 120 by 60 toggle, which the toggle
		// treats as a tap.
		touch(s, s.toggle, 60, 30);
		for (String line : s.heard) {
			System.out.println(line);
		}

		View decor = s.activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the image covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/widget-example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/widget-example.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Builds the screen: the widgets made in code in a LinearLayout of a plain Activity. */
	public static Screen build() {
		final Screen s = new Screen();
		// Only create() here: the content view is set before start, resume and visible are called
		// at the end of build.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity a = s.activity = controller.get();

		// The knob has no listener: subclasses hear it through applyValue.
		s.knob = new RotaryKnob(a, null) {
			@Override
			public void applyValue(float value, boolean isFromUser) {
				// super runs first, so getProgress already reflects the new value when the line is
				// recorded.
				super.applyValue(value, isFromUser);
				s.heard.add("knob: progress " + getProgress() + " (value " + value + "), fromUser " + isFromUser);
			}
		};
		// One frame per value step: an arc growing over 270 degrees on a round face.
		Drawable[] frames = new Drawable[33];
		for (int i = 0; i < frames.length; i++) {
			// Frame i sweeps 270 * i / 32 degrees starting at 135 degrees. Frame 0 is empty, frame
			// 16 sweeps 135 and frame 32 the full 270; dividing by length - 1 makes the last frame
			// full.
			ShapeDrawable arc = new ShapeDrawable(new ArcShape(135, 270f * i / (frames.length - 1)));
			arc.getPaint().setColor(0xFF00BCD4);
			frames[i] = arc;
		}
		s.knob.frames = frames;
		ShapeDrawable face = new ShapeDrawable(new OvalShape());
		face.getPaint().setColor(0xFF455A64);
		s.knob.setBackgroundSkin(face);
		s.knob.refresh();

		s.xyPad = new XyPad(a, null);
		GradientDrawable padFace = new GradientDrawable();
		padFace.setColor(0xFF37474F);
		padFace.setStroke(2, 0xFF00BCD4);
		s.xyPad.setBackgroundSkin(padFace);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(0xFFFFC107);
		s.xyPad.setPrimaryIdleDrawables(new ColorDrawable(Color.TRANSPARENT), dot, 24);
		s.xyPad.setOnXyPadChangeListener(new XyPad.OnXyPadChangeListener() {
			@Override
			public void onProgressChanged(XyPad view, int x, int y, boolean fromUser) {
				s.heard.add("xy pad: x " + x + ", y " + y + ", fromUser " + fromUser);
			}

			@Override
			public void onStartTracking(XyPad view) {
			}

			@Override
			public void onStopTracking(XyPad view) {
			}
		});

		s.toggle = new CustomToggleButton(a, null);
		s.toggle.setTextColors(0xFF00BCD4, 0xFFB0BEC5, 0xFF607D8B);
		s.toggle.setCheckedAndUncheckedText("ON", "OFF");
		s.toggle.setOnCheckedChangeListener((button, checked) -> s.heard.add("toggle: checked " + checked));

		// Three cycles over 1000 samples. One source is shared by waveform and markers, so both
		// index the same samples.
		ParameterSource sine = sine(SINE_LENGTH, 3);
		s.waveform = new WaveformVisualizer(a, null);
		s.waveform.strokeWidth = 2;
		s.waveform.setWaveformColor(0xFF00BCD4);
		s.waveform.setScaleColor(0xFF90A4AE);
		s.waveform.setSecondaryScaleColor(0xFF455A64);
		s.waveform.setFloatBufferCursor(sine);
		s.markers = new WaveformMarkers(a, null);
		s.markers.setFloatBufferCursor(sine);
		s.markers.setStartColor(0xFF8BC34A);
		s.markers.setEndColor(0xFFF44336);
		s.markers.setMiddleThumbColor(0xFFFFC107);
		s.markers.setMiddleLineColor(0xFFFFC107);
		s.markers.setDrawMiddleMarker(true);
		// Start and end markers sit at samples 100 and 900. The middle one stays at 0 until the
		// seek bar moves it.
		s.markers.setStartPos(100);
		s.markers.setEndPos(900);
		s.markers.setMiddlePos(0);

		s.seekBar = new HorizontalSeekBar(a, null);
		s.seekBar.setProgressDrawable(a.getDrawable(unnamed.R.drawable.horizontal_progress));
		ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
		thumb.getPaint().setColor(Color.WHITE);
		s.seekBar.setThumbPrim(thumb);
		s.seekBar.setOnSeekBarChangeListener(new HorizontalSeekBar.HorizontalSeekBarChangeListener() {
			@Override
			public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
				s.heard.add("seek bar: progress " + progress + ", fromUser " + fromUser);
				// Multiplying before dividing keeps the integer result exact to a sample. For
				// example, progress 75 of max 100 gives 1000 * 75 / 100 = 750.
				int sample = SINE_LENGTH * progress / seekBar.getMax();
				s.markers.setMiddlePos(sample);
				s.heard.add("waveform: middle marker at sample " + sample);
			}

			@Override
			public void onStartTrackingTouch(HorizontalSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(HorizontalSeekBar seekBar) {
			}
		});

		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(16, 16, 16, 16);
		root.setBackgroundColor(0xFF202428);
		LinearLayout row = new LinearLayout(a);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(s.knob, sized(140, 140));
		row.addView(s.xyPad, sized(260, 140));
		row.addView(s.toggle, sized(120, 60));
		root.addView(row);
		root.addView(s.seekBar, sized(LinearLayout.LayoutParams.MATCH_PARENT, 48));
		// The FrameLayout stacks the markers over the waveform, both filling it. The markers are
		// added last, so they draw on top.
		FrameLayout wave = new FrameLayout(a);
		wave.addView(s.waveform);
		wave.addView(s.markers);
		root.addView(wave, sized(LinearLayout.LayoutParams.MATCH_PARENT, 160));
		a.setContentView(root);
		// Becoming visible attaches the window so layout runs. Idling the main looper flushes the
		// layout and any callbacks posted during setup, which clear() then drops.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		s.heard.clear();
		return s;
	}

	/**
	 * One finger gesture on a view, sent through the window: down at the first point, moves
	 * through the others, up at the last. Points are x, y pairs relative to the view.
	 */
	public static void touch(Screen s, View view, float... xy) {
		int[] at = new int[2];
		// The view's top-left in window coordinates, added to each point because the events go to
		// the decor view.
		view.getLocationInWindow(at);
		View window = s.activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// An odd trailing value is ignored. The loop runs points + 1 times, and the last pass
		// reuses the final point for the up. With 4 points it sends a down, three moves and an up
		// at the fourth point; with 1 point it sends a down and an up at the same place.
		int points = xy.length / 2;
		for (int i = 0; i <= points; i++) {
			int p = Math.min(i, points - 1);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time and follow it 16 ms apart, with meta state 0.
			MotionEvent e = MotionEvent.obtain(down, down + 16L * i, action, at[0] + xy[2 * p], at[1] + xy[2 * p + 1], 0);
			window.dispatchTouchEvent(e);
			// Dispatch is finished with the event, so it goes back to the pool.
			e.recycle();
		}
		// Taps are posted as clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A sine of the given number of cycles, read the way the waveform views read a sample buffer. */
	public static ParameterSource sine(final int length, final int cycles) {
		final float[] samples = new float[length];
		for (int i = 0; i < length; i++) {
			// Peaks at plus and minus 0.8; i / length runs once over the buffer, so cycles sets
			// how many periods fit.
			samples[i] = 0.8f * (float) Math.sin(2 * Math.PI * cycles * i / length);
		}
		return new ParameterSource() {
			// The views take the length from getMinValue.
			@Override
			public int getMinValue() {
				return length;
			}

			@Override
			public int getMaxValue() {
				return length;
			}

			@Override
			public float scale(float position, int channel, boolean interpolate) {
				// Truncates position to a sample index and clamps it to the last one. channel and
				// interpolate are ignored, so every channel reads the same mono sine.
				return samples[Math.min(length - 1, (int) position)];
			}
		};
	}

	private static LinearLayout.LayoutParams sized(int w, int h) {
		// Fixed width and height with 6 px margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.setMargins(6, 6, 6, 6);
		return lp;
	}
}
