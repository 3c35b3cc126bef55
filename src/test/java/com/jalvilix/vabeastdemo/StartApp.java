/*
 * Provides the helpers every app test here uses to drive a Robolectric launch, plus one test that
 * starts the app, prints its first screen and draws it to a file. startMain builds the launcher,
 * idles the main looper in real time until the launcher starts GstomperMain, and then builds that
 * activity from the captured intent. idleFor and waitForStart alternate looper idling with real
 * sleeps, so the app's background threads keep running and the work they post is handled.
 * describe, dialogText and visibleItems walk a view tree into one line per visible text or leaf
 * control, and saveScreenshot draws the decor view into a PNG at the display's pixel size.
 */
package com.jalvilix.vabeastdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;

/**
 * Starts the app as Android would on a phone held sideways: the launcher activity (splash, settings,
 * storage, audio engine, demo sound), then the main screen it hands over to. Prints what the main
 * screen shows and saves a picture of it as target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class StartApp {
	/** The host's screen: a phone in landscape, 640 x 360 dp at xhdpi (1280 x 720 px). */
	static final String SCREEN = "w640dp-h360dp-land-xhdpi";

	@Test
	public void start() throws IOException {
		mountStorage();
		Activity main = startMain(60_000).get();
		// 1.5 s of idling lets the first screen finish starting up before it is described and
		// drawn.
		idleFor(main, 1_500);
		System.out.println(describe(main));
		File png = new File("target/start-screen.png");
		saveScreenshot(main, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** The host's storage: the app's external files folder is mounted. */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device-wide state and the state of the app's own external files folder are both set
		// to mounted, since they are queried separately.
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
	}

	/** Creates the launcher activity and idles the main looper until it starts the main one, then creates that one. */
	static ActivityController<GstomperMain> startMain(long timeoutMs) {
		// setup takes the launcher through create, start and resume.
		ActivityController<GstomperInit> init = Robolectric.buildActivity(GstomperInit.class).setup();
		Intent next = waitForStart(init.get(), GstomperMain.class, timeoutMs);
		if (next == null) {
			// The failure message adds any dialog the launcher is showing, which tells why it
			// stopped.
			throw new AssertionError("the launcher did not start the main screen" + dialogText());
		}
		return Robolectric.buildActivity(GstomperMain.class, next).setup();
	}

	/** Idles the main looper until the activity starts cls (its intent) or the time is up (null). */
	static Intent waitForStart(Activity activity, Class<?> cls, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Each round runs all due main-looper work and then drains every intent the activity
			// has started; intents for other classes, or with no component, are skipped and lost.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && cls.getName().equals(started.getComponent().getClassName())) {
					return started;
				}
			}
			// A 20 ms real sleep between rounds lets the app's threads make progress; the timeout
			// is measured in real time, not looper time.
			sleep(20);
		}
		return null;
	}

	/** Lets the app's threads run for ms while the main looper handles what they post. */
	static void idleFor(Activity activity, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// The looper is idled about every 20 ms of real time until ms have passed, so work
			// posted during the span is handled within roughly 20 ms.
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can still see the interrupt; the sleep
			// simply ends early.
			Thread.currentThread().interrupt();
		}
	}

	/** The screen's visible texts and controls, one a line, and the dialog on top of it, if any. */
	static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("main screen (" + activity.getClass().getSimpleName() + "):\n");
		for (String line : visibleItems(activity.getWindow().getDecorView())) {
			sb.append("  ").append(line).append('\n');
		}
		sb.append(dialogText());
		return sb.toString();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty string is returned when no dialog is showing, so callers can append the result
		// unconditionally.
		if (d == null || !d.isShowing() || d.getWindow() == null) return "";
		StringBuilder sb = new StringBuilder("\ndialog:\n");
		for (String line : visibleItems(d.getWindow().getDecorView())) {
			sb.append("  ").append(line).append('\n');
		}
		return sb.toString();
	}

	/** The main menu (the main screen's menu button), opened at the given tab. */
	static Dialog openMenuTab(Activity main, int tab) {
		main.findViewById(R.id.v_l4).performClick();
		idleFor(main, 100);
		Dialog menu = ShadowDialog.getLatestDialog();
		TabHost tabs = menu.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(tab).performClick();
		idleFor(main, 100);
		return menu;
	}

	/** The first list view under v. */
	static ListView findList(View v) {
		// The search is depth-first in child order: the first match wins, and null is returned
		// when there is none.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** Texts of the visible text views (buttons included), and the other visible leaf controls by kind and id. */
	static List<String> visibleItems(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// A text view with non-blank text is listed by its trimmed text, with line breaks
			// flattened, and its children are not visited; a blank one falls through to the leaf
			// rule.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(kind(v) + " \"" + t.toString().trim().replace('\n', ' ') + "\"");
				return;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		} else if (v.isClickable() || v.getClass().getName().startsWith("com.jalvilix") || v.getClass().getName().startsWith("unnamed")) {
			out.add(kind(v));
		}
	}

	static String kind(View v) {
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				// An id with no resource entry is shown in hex instead.
				id = " #" + Integer.toHexString(v.getId());
			}
		}
		return v.getClass().getSimpleName() + id;
	}

	/** Lays the window's decor view out at the screen size and draws it into a PNG. */
	static void saveScreenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor is measured and laid out at exactly the display's pixel size, 1280 x 720 for
		// SCREEN, so the drawing matches the screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder is created if it is missing, and an existing file is overwritten.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
