/*
 * Three tests drive pattern edits through the started app's menu and pattern picker, then read the
 * patterns held by the engine state. Each test seeds a pattern directly through MidiHost.instance,
 * cast to ParameterPanel, goes through the dialogs as a user would, and asserts on the cell
 * contents afterwards. Dialogs are mostly taken as the latest one shown, so each step idles before
 * reading one.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;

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
import unnamed.ParameterPanel;

/**
 * Menu, clear pattern: a confirmation first; Cancel keeps the notes, OK clears the pattern. A
 * slot's Copy (the picker's long-pressed slot, its first tab) asks twice, naming the slot, then
 * fills it with the playing pattern. Copy parts to the clipboard only leaves the pattern pending:
 * the next slot tapped in the picker gets the parts its boxes picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class PatternClearTest {

	@Test
	public void clearAsksFirstThenEmptiesThePattern() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			ParameterPanel state = (ParameterPanel) MidiHost.instance;
			// One note in the first cell of the first synth part gives a size of 1 to check Cancel
			// against.
			state.getCurrentPattern().midiTracks[0].cells[0][0].add((short) 2, (byte) 60, (byte) 100, (byte) 0);
			// openMenuTab opens the menu on tab 3; the clear button is looked up in that tab's
			// current view.
			TabHost tabs = StartApp.openMenuTab(main, 3).findViewById(android.R.id.tabhost);
			View clear = tabs.getCurrentView().findViewById(R.id.patternClearButton);

			clear.performClick();
			StartApp.idleFor(main, 100);
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(StartApp.dialogText(), confirm.isShowing());
			// The negative button is Cancel: the cell must still hold its one note afterwards.
			confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			StartApp.idleFor(main, 100);
			assertEquals(1, state.getCurrentPattern().midiTracks[0].cells[0][0].size);

			clear.performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// OK empties the cell, so its size drops from 1 to 0.
			assertEquals(0, state.getCurrentPattern().midiTracks[0].cells[0][0].size);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void copyFillsThePickedSlot() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			ParameterPanel state = (ParameterPanel) MidiHost.instance;
			// A locked step in the first cell of the current pattern's first track marks the
			// pattern, so its arrival in slot 1 can be seen.
			state.getCurrentPattern().tracks[0].cells[0][0].locked = true;
			// the pattern picker's slot A-02, long-pressed, opens its tabs; the first tab's Copy asks
			main.getActiveController().showPatternPicker();
			StartApp.idleFor(main, 100);
			// slotButton1 is the second slot, shown as A-02, and read back below as pattern index
			// 1.
			ShadowDialog.getLatestDialog().findViewById(unnamed.ViewIds.slotButton1).performLongClick();
			StartApp.idleFor(main, 100);
			ShadowDialog.getLatestDialog().findViewById(unnamed.ResourceIds11.openWithModeButton).performClick();
			StartApp.idleFor(main, 100);
			// The first question names the slot; the message is matched as text in the dialog.
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("A-02 already exists"));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// Pattern 1 now holds the lock copied from the playing pattern.
			assertTrue(state.getPattern(1).tracks[0].cells[0][0].locked);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void clipboardCopyGoesIntoTheNextSlotTapped() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			ParameterPanel state = (ParameterPanel) MidiHost.instance;
			// Pattern 0 gets both a synth note and a locked step, so the copy's part choice shows
			// in which of the two arrives.
			state.getPattern(0).midiTracks[0].cells[0][0].add((short) 2, (byte) 60, (byte) 100, (byte) 0);
			state.getPattern(0).tracks[0].cells[0][0].locked = true;
			// Patterns tab, Copy parts: synth parts only, to the clipboard
			TabHost tabs = StartApp.openMenuTab(main, 2).findViewById(android.R.id.tabhost);
			// Despite its id, this button opens the copy dialog read next.
			tabs.getCurrentView().findViewById(R.id.deleteButton).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
			((CheckBox) copy.findViewById(R.id.copy_option_a)).setChecked(false);
			((Spinner) copy.findViewById(R.id.copy_target_spinner)).setSelection(0);
			// Unchecking copy_option_a and choosing the spinner's first entry pick synth parts
			// only, to the clipboard; OK then leaves the copy pending.
			copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);
			// the picker opened after the copy: A-08 takes the pending copy
			Dialog picker = null;
			// The picker is found by scanning all shown dialogs for one still showing with an
			// eighth slot, since the latest dialog need not be the picker.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(unnamed.ViewIds.slotButton7) != null) picker = d;
			}
			picker.findViewById(unnamed.ViewIds.slotButton7).performClick();
			StartApp.idleFor(main, 300);
			// Pattern 7 gets the synth note, a size of 1, but not the locked step, which the
			// unchecked box left out.
			assertEquals(1, state.getPattern(7).midiTracks[0].cells[0][0].size);
			assertFalse(state.getPattern(7).tracks[0].cells[0][0].locked);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
