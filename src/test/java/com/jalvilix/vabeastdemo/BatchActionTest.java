/*
 * Walks a batch edit through the UI and then checks the values it wrote into the pattern. The test
 * starts the main activity, opens the third page and shows the synth part strips. It opens the
 * first strip's action menu and its batch action, sets the waveform bounds by repeated clicks,
 * ticks the first parameter and confirms. It then scans the chosen track's cells for the
 * parameter's written values. Playback must then set the track's live parameter to at least four
 * distinct in-range values. The finally block finishes and tears down the activity even when an
 * assertion fails.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.EffectSlotsScreen;
import unnamed.Mixer;
import unnamed.NoteSlot;
import unnamed.ResourceIds11;
import unnamed.TileGrid;
import unnamed.TrackBase;
import unnamed.ViewIds;

/**
 * The batch action of a track's action menu: the waveform bounds chosen in its dialog (20..80 %) are
 * the values written into the chosen parameter of a synth part, which plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class BatchActionTest {

	@Test
	public void batchApplyWritesTheChosenRange() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			main.findViewById(ViewIds.thirdPageButton).performClick();
			StartApp.idleFor(main, 300);
			EffectSlotsScreen page = (EffectSlotsScreen) main.secondaryPanel.currentScreen;
			// the master strip's down button shows the synth parts' strips
			page.rootView.findViewById(ViewIds.downButton).performClick();
			StartApp.idleFor(main, 100);
			// Read before any clicks, because the settings mode decides which parameter list the
			// menu offers. Any nonzero mode counts as 1, which later selects the synth track and
			// parameter 42 instead of the drum track and 17.
			int menuMode = page.settings.mode == 0 ? 0 : 1;
			main.findViewById(ViewIds.strip1).findViewById(ViewIds.primaryButton).performClick();
			StartApp.idleFor(main, 100);
			ShadowDialog.getLatestDialog().findViewById(ViewIds.menuButton).performClick();
			StartApp.idleFor(main, 100);
			ShadowDialog.getLatestDialog().findViewById(ViewIds.batchButton).performClick();
			StartApp.idleFor(main, 100);
			// the waveform dialog: lower bound up to 20 %, upper bound down to 80 %
			AlertDialog wave = (AlertDialog) ShadowDialog.getLatestDialog();
			TextView lower = wave.findViewById(ResourceIds11.lowerPercentLabel);
			TextView upper = wave.findViewById(ResourceIds11.upperPercentLabel);
			// Clicks until the label shows the formatted 20 % value. The 100-click cap stops a
			// label that never reaches 20 from hanging the test; the value checks below then fail
			// instead.
			for (int i = 0; i < 100 && !lower.getText().toString().equals(main.getString(R.string.percentValue, 20)); i++) {
				wave.findViewById(ResourceIds11.lowerPercentUp).performClick();
			}
			for (int i = 0; i < 100 && !upper.getText().toString().equals(main.getString(R.string.percentValue, 80)); i++) {
				wave.findViewById(ResourceIds11.upperPercentDown).performClick();
			}
			// The positive button applies the bounds and leads to the parameter checklist.
			wave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// the checklist: the first parameter
			AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView items = StartApp.findList(list.getWindow().getDecorView());
			// The row view comes from the adapter for position 0, so the click ticks the first
			// parameter in the list.
			items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
			list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// Nothing is checked until this confirmation's positive button has been pressed.
			Dialog confirm = ShadowDialog.getLatestDialog();
			((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// first parameter of the list: 17 on drum tracks, 42 on synth tracks
			Mixer mixer = page.settings.getCurrentPattern();
			TileGrid grid = menuMode == 0 ? mixer.tracks[0] : mixer.midiTracks[0];
			int param = menuMode == 0 ? 17 : 42;
			// Both start at the opposite extreme, so the first cell replaces them. If no cell is
			// read, min stays at MAX_VALUE and max at MIN_VALUE. The first two checks then pass,
			// but max - min wraps to 1, so the range check fails.
			int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
			// Only rows below the mixer's position are scanned, and the scan stops at the first
			// null row.
			for (int r = 0; r < mixer.position && grid.cells[r] != null; r++) {
				for (NoteSlot cell : grid.cells[r]) {
					min = Math.min(min, cell.markers[param]);
					max = Math.max(max, cell.markers[param]);
				}
			}
			assertTrue("values below the lower bound: " + min, min >= 20);
			assertTrue("values above the upper bound: " + max, max <= 80);
			// For example, values from 20 to 50 pass, while 20 to 49 span only 29 and fail.
			assertTrue("the wave spans no range: " + min + ".." + max, max - min >= 30);
			// playing, the track's steps set the parameter to the wave's values
			main.findViewById(ResourceIds11.transportPlay).performClick();
			Set<Byte> heard = new TreeSet<>();
			// Samples the parameter every 20 ms for at most 10 s of wall time, and stops early
			// once four distinct values are in the set. The TreeSet drops repeats.
			for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && heard.size() < 4; ) {
				StartApp.idleFor(main, 20);
				byte value = ((TrackBase) grid).settings.getParameter(param);
				// Values outside 20..80 are skipped rather than failing, so a reading taken before
				// the first step plays does not count.
				if (value >= 20 && value <= 80) heard.add(value);
			}
			assertTrue("values heard: " + heard, heard.size() >= 4);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
