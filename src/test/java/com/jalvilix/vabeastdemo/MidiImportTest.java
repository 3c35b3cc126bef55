/*
 * Writes a MIDI file into the app's MIDI folder and opens it through the menu's long-pressed
 * import button and the file browser. The tests then work through the import dialogs: a clip list
 * where the first track is assigned to VT01, then an offset dialog stepped by button clicks.
 * Results are read back from the sequencer's patterns through MidiHost.instance, whose cells hold
 * one array of step slots per bar. pickInBrowser must come before importToVt01, since each step
 * takes the latest dialog as the next one. The refused-file test stops after pickInBrowser.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.MidiHost;
import unnamed.NoteSlot;
import unnamed.ParameterPanel;
import unnamed.SampleFiles;

/**
 * Menu, MIDI import (long press: the app's own file browser), a .mid file in the MIDI folder: its
 * track goes to synth track VT01 and its two notes land on the steps they start at, at offset -1 a
 * bar earlier (the first bar's note dropped), at +8 into the song where bar 9 is, A-01 keeping its
 * name; a file that is no MIDI file gets the load error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class MidiImportTest {
	/** One track, 96 ticks a beat: C4 on beat 1 and E4 on beat 2, a beat long each. */
	static final byte[] TWO_NOTES = {
		'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
		'M', 'T', 'r', 'k', 0, 0, 0, 20,
		0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0,
		0, (byte) 0x90, 64, 90, 96, (byte) 0x80, 64, 0,
		0, (byte) 0xFF, 0x2F, 0};

	/** One track, 96 ticks a beat: C4 on beat 1 of bar 1, E4 on beat 2 of bar 2. */
	static final byte[] TWO_BARS = {
		'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
		'M', 'T', 'r', 'k', 0, 0, 0, 21,
		0, (byte) 0x90, 60, 100, 96, (byte) 0x80, 60, 0,
		(byte) 0x83, 0, (byte) 0x90, 64, 90, 96, (byte) 0x80, 64, 0,
		0, (byte) 0xFF, 0x2F, 0};

	@Test
	public void notesOfTheFileLandInTheTrack() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			pickInBrowser(main, "Two Notes.mid", TWO_NOTES);
			importToVt01(main, 0);

			// midiTracks[0] is VT01's track and cells[0] its first bar, an array of step slots.
			NoteSlot[] bar = ((ParameterPanel) MidiHost.instance).getCurrentPattern().midiTracks[0].cells[0];
			assertEquals(1, bar[0].size);
			assertEquals(60, bar[0].keys[0]);
			assertEquals(1, bar[4].size);
			assertEquals(64, bar[4].keys[0]);
			// The second note starts one beat in and lands on step 4, so a beat spans four steps
			// here and step 2, between the notes, stays empty.
			assertEquals(0, bar[2].size);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void anOffsetOfMinusOneLandsTheNotesABarEarlier() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			pickInBrowser(main, "Two Bars.mid", TWO_BARS);
			importToVt01(main, -1);

			// bar 1 falls before A-01 and is dropped, bar 2 lands in A-01
			NoteSlot[] bar = ((ParameterPanel) MidiHost.instance).getPattern(0).midiTracks[0].cells[0];
			// Bar 1 moved a bar earlier falls before the song and is dropped, so step 0 is empty;
			// bar 2's E4 arrives in the first bar at beat 2, step 4.
			assertEquals(0, bar[0].size);
			assertEquals(1, bar[4].size);
			assertEquals(64, bar[4].keys[0]);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void anOffsetOfEightBarsLeavesTheSongsBeforeTheFileAlone() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			ParameterPanel state = (ParameterPanel) MidiHost.instance;
			// Pattern 0's name is read before the import, so the test can show the import keeps
			// it.
			String name = state.getPattern(0).name;
			pickInBrowser(main, "Two Notes.mid", TWO_NOTES);
			importToVt01(main, 8);

			// Bar 8 is split by pattern 0's position into a pattern index and a bar within it: a
			// position of 4 gives pattern 2, bar 0.
			int slot = 8 / state.getPattern(0).position;
			assertEquals(1, state.getPattern(slot).midiTracks[0].cells[8 % state.getPattern(0).position][0].size);
			// The receiving pattern takes the file's name without its extension, while pattern 0
			// keeps its own.
			assertEquals("Two Notes", state.getPattern(slot).name);
			assertEquals(name, state.getPattern(0).name);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aFileOfAnotherKindIsRefused() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// This content lacks the MThd header the other files start with, so loading fails and
			// the error dialog shows straight after picking.
			pickInBrowser(main, "Not Midi.mid", "RIFF....WAVE".getBytes("US-ASCII"));
			String shown = StartApp.dialogText();
			assertTrue(shown, shown.contains("Unable to load MIDI File"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The file's tracks: assigns the first to VT01, send, steps the offset from 0 to offset, send. */
	static void importToVt01(GstomperMain main, int offset) {
		// Each dialog in the chain is found as the latest one shown, so this must follow
		// pickInBrowser with no other dialog in between.
		AlertDialog clips = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking the first track in the clip list opens the list of destinations, where item 1
		// must be VT01.
		StartApp.findList(clips.getWindow().getDecorView()).performItemClick(null, 0, 0);
		StartApp.idleFor(main, 200);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("VT01", picker.getListView().getAdapter().getItem(1).toString());
		picker.getListView().performItemClick(null, 1, 0);
		StartApp.idleFor(main, 200);
		// OK on the clip list, not on the destination picker, sends the assignment and opens the
		// offset dialog.
		clips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idleFor(main, 200);
		AlertDialog offsets = (AlertDialog) ShadowDialog.getLatestDialog();
		// Offsets are entered by clicks starting from 0: -1 is one click on button_3_1, 8 is eight
		// clicks on button_3_0, and 0 is none.
		for (int i = 0; i > offset; i--) offsets.findViewById(R.id.button_3_1).performClick();
		for (int i = 0; i < offset; i++) offsets.findViewById(R.id.button_3_0).performClick();
		offsets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two seconds let the import finish before the caller reads the patterns.
		StartApp.idleFor(main, 2_000);
	}

	/** Puts the file in the MIDI folder, then menu, long press on MIDI import, the file, OK. */
	static void pickInBrowser(GstomperMain main, String name, byte[] content) throws IOException {
		// The file is written before the menu opens, so the browser lists it.
		File dir = new File(SampleFiles.getFolderPath(17));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(content);
		}
		StartApp.idleFor(main, 300);
		TabHost tabs = StartApp.openMenuTab(main, 4).findViewById(android.R.id.tabhost);
		// A long press on this button in menu tab 4 opens the app's file browser on the MIDI
		// folder.
		tabs.getCurrentView().findViewById(R.id.save_settings_button).performLongClick();
		StartApp.idleFor(main, 300);
		// the file browser lists the folder: ".." and the file; the file is picked and handed on
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView files = StartApp.findList(browser.getWindow().getDecorView());
		// The exact listing means the folder must hold only this file when the browser opens; item
		// 1 is therefore the file.
		assertEquals("[.., " + name + "]", items(files));
		files.performItemClick(null, 1, 0);
		browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idleFor(main, 1_000);
	}

	// Formats the adapter's items as [a, b], the way List.toString does, so a whole listing
	// compares as one string.
	static String items(ListView list) {
		assertNotNull("no list", list);
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
		}
		return sb.append(']').toString();
	}
}
