/*
 * Opens the mixer page and the first strip's effect panel, and puts Overdrive, picked from the
 * picker's second tab, on the first insert of the first MIDI track's instrument. It then moves the
 * XY pad and the first slider and checks the values the insert stores at indexes 0, 1 and 3. The
 * on switch must set holdEnabled. Last, it resets the first value of every step of the channel's
 * automation to the pad's x value, 90, through the channel menu, a list choice and a confirmation.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.xypad.XyPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.AudioSource;
import unnamed.EffectSlotsScreen;
import unnamed.EfxProvider;
import unnamed.NoteSlot;
import unnamed.ParamEffect;
import unnamed.ViewIds;

/**
 * From the mixer page a user puts an effect picked in the effect picker on a synth part's first
 * insert, edits it with the XY pad, slider and on switch, and resets its steps back to the edited
 * value through the channel menu's confirmed reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class InsertEffectTest {

	@Test
	public void pickedInsertIsEditedAndReset() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// MixerStripTest.openPage returns the page's screen, which is cast here to reach
			// rootView and settings.
			EffectSlotsScreen mixer = (EffectSlotsScreen) MixerStripTest.openPage(main, ViewIds.menuThirdPageButton);
			mixer.rootView.findViewById(ViewIds.downButton).performClick();
			StartApp.idleFor(main, 100);
			mixer.rootView.findViewById(ViewIds.strip1).findViewById(ViewIds.effectButton).performClick();
			StartApp.idleFor(main, 100);
			Dialog panel = ShadowDialog.getLatestDialog();
			View row = panel.findViewById(R.id.firstEffectRow);

			// the row's effect button opens the picker: Distortion tab, Overdrive
			row.findViewById(R.id.spareButton).performClick();
			StartApp.idleFor(main, 100);
			Dialog picker = ShadowDialog.getLatestDialog();
			((TabHost) picker.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
			picker.findViewById(R.id.tab_efl_distortion).findViewById(R.id.button_ef_pick_overdrive).performClick();
			StartApp.idleFor(main, 100);
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Effect selected"));
			ShadowDialog.getLatestDialog().dismiss();

			// the part's instrument runs it as its first insert
			AudioSource synth = (AudioSource) mixer.settings.getMixer().midiTracks[0].settings;
			EfxProvider insert = synth.providers[0];
			assertEquals("Overdrive", insert.getActiveEffect().displayName);
			// -1 from getSelectedIndex is taken as "no effect chosen" for the untouched second
			// insert.
			assertEquals("the second insert is left alone", -1, synth.providers[1].getSelectedIndex());
			// a drag on the XY pad and on the first slider, as their touch handlers report it
			((XyPad) row.findViewById(R.id.xyPad)).setProgressAndNotify(90, 20, true);
			((VerticalSeekBar) row.findViewById(R.id.primarySlider)).setProgressFromUser(70, true);
			StartApp.idleFor(main, 50);
			assertEquals(90, insert.getLow(0));
			assertEquals(20, insert.getLow(1));
			// The first slider writes index 3, not 2: pad x goes to 0, pad y to 1, slider to 3.
			assertEquals(70, insert.getLow(3));
			row.findViewById(R.id.mainToggle).performClick();
			assertTrue("switched off, the insert lets the sound through unchanged", insert.holdEnabled);

			// the channel menu's reset of the first value asks, then sets every step to the value
			panel.findViewById(R.id.menuButton).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			ParamEffect slot = mixer.settings.effectChain(0, 1).tracks[0];
			// A marker set to 5 first means a reset that did nothing would fail the 90 check
			// below.
			slot.cells[0][3].markers[0] = 5;
			menu.findViewById(ViewIds.resetItem).performClick();
			AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
			// Picks the list's first entry, the first value. The view argument may be null because
			// only the position is used.
			StartApp.findList(pick.getWindow().getDecorView()).performItemClick(null, 0, 0);
			pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 50);
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 50);
			for (NoteSlot[] bar : slot.cells) {
				// Bars beyond the song's length are null, so the walk stops at the first one.
				if (bar == null) break;
				for (NoteSlot step : bar) assertEquals(90, step.markers[0]);
			}
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
