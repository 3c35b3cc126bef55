package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import com.jalvilix.audio.composer.SequencerEvent;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.GstPanel;
import unnamed.Ids;
import unnamed.LedgerView;
import unnamed.MidiHost;
import unnamed.NoteSlot;
import unnamed.ParameterPanel;
import unnamed.ViewIds;

/**
 * From the start, the page switcher opens the tonal grid; the user picks track 2, sets a
 * default note length of 2 steps, enters four notes, drags one to another step and pitch (drag and
 * drop), taps one away, moves one a row down (touch move), adds one on the second bar and one in
 * the second bank (an octave up). The part holds the notes so, and the playing pattern starts
 * each note at its step and key (the engine's note events), 2 steps long, at the tempo, and again
 * on the next loop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class TonalGridTest {
	/** Note events of the blocks written so far: {bar, step, key, on (1) or off (0), frame}. */
	static final List<int[]> notes = new ArrayList<>();
	static final int PART = 1;

	@Test
	public void notesEnteredMovedAndDeletedPlayAtTheirSteps() {
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt("audioSystem", 1).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		final ParameterPanel engine = (ParameterPanel) MidiHost.instance;
		final int channel = engine.currentPattern.tracks.length + PART;
		// each block's events, read on the audio thread when the block is written
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i < engine.blockEvents.size; i++) {
				SequencerEvent e = (SequencerEvent) engine.blockEvents.elements[i];
				if (e.channel == channel && e.status != 0) {
					synchronized (notes) {
						notes.add(new int[] {engine.shownPage, engine.shownStep, e.data1, e.active ? 1 : 0, engine.framesPlayed});
					}
				}
			}
		});
		try {
			// the page switcher's button for the tonal grid (on this device's tier, the ninth)
			main.findViewById(ViewIds.ninthPageButton).performClick();
			idle(main, 300);
			assertTrue(main.secondaryPanel.currentScreen instanceof GstPanel);
			// the launch-time prompt of this page
			Dialog prompt = ShadowDialog.getLatestDialog();
			if (prompt != null && prompt.isShowing()) prompt.dismiss();

			// a finger tap on the track button
			touch(main.findViewById(Ids.trackButton2), MotionEvent.ACTION_DOWN, 1, 1);
			touch(main.findViewById(Ids.trackButton2), MotionEvent.ACTION_UP, 1, 1);
			idle(main, 100);
			main.findViewById(Ids.noteSettingsButton).performClick();
			Dialog settings = ShadowDialog.getLatestDialog();
			assertTrue(settings.isShowing());
			settings.findViewById(Ids.noteLengthUp).performClick();
			settings.findViewById(Ids.dragDropRadio).performClick();
			settings.dismiss();

			tap(main, 0, 0);
			tap(main, 4, 4);
			tap(main, 7, 8);
			tap(main, 12, 12);
			// drag the note of row 4 at step 4 one row up and two steps on, then tap row 7's away
			View cell = cell(main, 4, 4);
			touch(cell, MotionEvent.ACTION_DOWN, 1, 1);
			touch(cell, MotionEvent.ACTION_MOVE, 2 * cell.getWidth() + 1, 1 - cell.getHeight());
			touch(cell, MotionEvent.ACTION_UP, 2 * cell.getWidth() + 1, 1 - cell.getHeight());
			tap(main, 7, 8);
			// with touch move the note follows the finger: row 12's goes one row down at once
			main.findViewById(Ids.noteSettingsButton).performClick();
			settings = ShadowDialog.getLatestDialog();
			settings.findViewById(Ids.touchMoveRadio).performClick();
			settings.dismiss();
			cell = cell(main, 12, 12);
			touch(cell, MotionEvent.ACTION_DOWN, 1, 1);
			touch(cell, MotionEvent.ACTION_MOVE, 1, cell.getHeight() + 1);
			NoteSlot[] bar = engine.currentPattern.midiTracks[PART].cells[0];
			assertEquals("[59/2]", keys(bar[12]));
			touch(cell, MotionEvent.ACTION_UP, 1, cell.getHeight() + 1);
			assertEquals("[48/2]", keys(bar[0]));
			assertEquals("[]", keys(bar[4]));
			assertEquals("[53/2]", keys(bar[6]));
			assertEquals("[]", keys(bar[8]));
			assertEquals("[59/2]", keys(bar[12]));
			// the left/right stepper pages to the second bar, which gets a note at step 2
			main.findViewById(Ids.firstStepperPlus).performClick();
			tap(main, 0, 2);
			main.findViewById(Ids.firstStepperMinus).performClick();
			assertEquals("[48/2]", keys(engine.currentPattern.midiTracks[PART].cells[1][2]));
			assertEquals("[]", keys(bar[2]));
			// the header button's bank choice: bank 2 shows the octave above, its lowest row is C4
			touch(main.findViewById(Ids.headerButton), MotionEvent.ACTION_DOWN, 1, 1);
			touch(main.findViewById(Ids.headerButton), MotionEvent.ACTION_UP, 1, 1);
			idle(main, 100);
			ShadowDialog.getLatestDialog().findViewById(Ids.bankButton2).performClick();
			assertEquals("Bank 2", ((TextView) main.findViewById(Ids.headerButton)).getText().toString());
			tap(main, 0, 10);
			assertEquals("[60/2]", keys(bar[10]));

			// play: each note starts at its step and ends 2 steps later, at the song's tempo; the
			// song (8 bars) loops back to its first step
			main.findViewById(Ids.optionToggle).performClick();
			long stepFrames = engine.framesPerStep();
			long end = System.currentTimeMillis() + 30_000;
			while (System.currentTimeMillis() < end && count(0, 48) < 2) {
				idle(main, 100);
			}
			List<int[]> heard;
			synchronized (notes) {
				heard = new ArrayList<>(notes);
			}
			assertEquals(2, count(0, 48));
			assertEquals("[0:0 48 on, 0:2 48 off, 0:6 53 on, 0:8 53 off, 0:10 60 on, 0:12 60 off, 0:12 59 on, 0:14 59 off, "
					+ "1:2 48 on, 1:4 48 off, 0:0 48 on]", describe(heard.subList(0, 11)));
			long apart = heard.get(2)[4] - heard.get(0)[4];
			assertTrue("steps 0 and 6 are " + apart + " frames apart, a step " + stepFrames, Math.abs(apart - 6 * stepFrames) < stepFrames / 2);
			// the page's step ledger marks the step being played
			assertTrue(((LedgerView) ((ViewGroup) main.findViewById(Ids.patternFrame)).getChildAt(0)).playingStep >= 0);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** How often key started on step 0 of bar bar. */
	static int count(int bar, int key) {
		int n = 0;
		synchronized (notes) {
			for (int[] e : notes) if (e[0] == bar && e[1] == 0 && e[2] == key && e[3] == 1) n++;
		}
		return n;
	}

	static String describe(List<int[]> events) {
		List<String> out = new ArrayList<>();
		for (int[] e : events) out.add(e[0] + ":" + e[1] + " " + e[2] + (e[3] == 1 ? " on" : " off"));
		return out.toString();
	}

	static String keys(NoteSlot slot) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < slot.size; i++) out.add(slot.keys[i] + "/" + slot.weights[i]);
		return out.toString();
	}

	/** Idles the main looper with its clock running, so posted and delayed work is done. */
	static void idle(GstomperMain main, long ms) {
		StartApp.idleFor(main, ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The step button of grid row row (row 0 the lowest key) at step step. */
	static View cell(GstomperMain main, int row, int step) {
		View grid = main.findViewById(Ids.frameHost);
		int id = grid.getResources().getIdentifier("gridRow" + row, "id", grid.getContext().getPackageName());
		ViewGroup r = (ViewGroup) grid.findViewById(id);
		assertNotNull(r);
		return r.getChildAt(1 + step);
	}

	static void tap(GstomperMain main, int row, int step) {
		View v = cell(main, row, step);
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
