/*
 * Opens the settings dialog from the sequencer page's settings button and checks settings that
 * must outlive the activity: a global CC mapping slot, the Main tab's design, a graphics-class
 * override hidden behind a double tap, and the synth track count. Each persistence test changes a
 * value in the first activity, destroys it, and then starts again through StartApp.startMain,
 * which reruns the launcher so the stored values are read anew. openSettings and designSpinner are
 * shared helpers, and SettingsRelaunchTest also uses openSettings. Stored values are read from the
 * package's default preferences file, whose name is the package name followed by _preferences.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.AppLimits;
import unnamed.ParamIdTable;
import unnamed.ViewIds;

/**
 * The settings button of the started app opens the tabbed settings dialog; every tab builds; a changed
 * synth track count and a chosen design are stored, closing asks for a restart, and the next start
 * runs with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class SettingsDialogTest {

	/** From the started app: the sequencer page's settings button opens the tabbed settings dialog. */
	static Dialog openSettings(GstomperMain main) {
		// The first idle lets the newly started main screen settle before the page button is
		// clicked.
		StartApp.idleFor(main, 300);
		// the settings button sits on the sequencer page (tier 1)
		main.findViewById(ViewIds.ninthPageButton).performClick();
		StartApp.idleFor(main, 300);
		// the page's launch prompt (the demo dialog) comes 100 ms later; the user closes it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Dialog prompt = ShadowDialog.getLatestDialog();
		if (prompt != null && prompt.isShowing()) prompt.dismiss();
		View settings = main.findViewById(R.id.settingsButton);
		assertNotNull("no settings button", settings);
		assertTrue("the settings button does nothing", settings.performClick());
		StartApp.idleFor(main, 200);
		// The settings dialog is the latest dialog after the click, or null if no dialog was
		// shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ccMappingIsSavedAndInForceAtTheNextStart() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		// The slot is the first in the table's order. wanted is 21 when that slot already maps to
		// 20 and 20 otherwise, so it always differs from the current controller and the change can
		// be seen.
		int slot = ParamIdTable.globalTable.getOrder()[0];
		int wanted = ParamIdTable.globalTable.keyAt(slot) == 20 ? 21 : 20;
		try {
			Dialog dialog = openSettings(main);
			TabHost tabs = dialog.findViewById(android.R.id.tabhost);
			// Tab 6 is expected to be the MIDI tab, and the tag assertion below confirms it.
			tabs.getTabWidget().getChildTabViewAt(6).performClick();
			StartApp.idleFor(main, 50);
			assertEquals(main.getString(R.string.tab_midi), tabs.getCurrentTabTag());
			dialog.findViewById(R.id.tabMidi).findViewById(R.id.mappingGlobalBtn).performClick();
			StartApp.idleFor(main, 100);
			Dialog list = ShadowDialog.getLatestDialog();
			ListView items = StartApp.findList(list.getWindow().getDecorView());
			// Clicking the list's first item opens the dialog for the slot at the head of the
			// order.
			items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
			StartApp.idleFor(main, 100);
			AlertDialog slotDialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no slot dialog", list, slotDialog);
			Spinner spinner = slotDialog.findViewById(R.id.spinnerController);
			// The spinner position is wanted + 1 because the check after OK expects keyAt(slot) to
			// equal wanted, so positions run one ahead of controller numbers; for example,
			// controller 20 sits at position 21.
			spinner.setSelection(wanted + 1);
			StartApp.idleFor(main, 100);
			slotDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			assertTrue("slot dialog still open", !slotDialog.isShowing());
			// OK changes the running table at once, before anything is saved.
			assertEquals(wanted, ParamIdTable.globalTable.keyAt(slot));
			// the list's Save, confirmed, keeps it
			((AlertDialog) list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			assertEquals("Save dropped the mapping", wanted, ParamIdTable.globalTable.keyAt(slot));
			list.dismiss();
			dialog.dismiss();
			StartApp.idleFor(main, 100);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
		// forget the running table; the next start loads the stored one
		ParamIdTable.globalTable.removeSlot(slot);
		controller = StartApp.startMain(60_000);
		try {
			StartApp.idleFor(controller.get(), 300);
			assertEquals("the mapping is not in force", wanted, ParamIdTable.globalTable.keyAt(slot));
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void chosenDesignIsInForceAfterRestart() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			Dialog dialog = openSettings(main);
			Spinner designs = designSpinner(dialog);
			// getPosition finds Even Brighter in the adapter by its label.
			designs.setSelection(((ArrayAdapter<String>) designs.getAdapter()).getPosition("Even Brighter"));
			StartApp.idleFor(main, 100);
			// closing the settings rebuilds the screen in the new design
			dialog.dismiss();
			StartApp.idleFor(main, 300);
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		// The second launch must read the stored design back and show it as the spinner's selected
		// item.
		controller = StartApp.startMain(60_000);
		try {
			assertEquals("Even Brighter", designSpinner(openSettings(controller.get())).getSelectedItem());
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	/** The Main tab's design choice. */
	static Spinner designSpinner(Dialog settings) {
		((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		return settings.findViewById(R.id.tabMain).findViewById(R.id.spinnerSwitchDesign);
	}

	@Test
	public void hiddenGraphicsPanelOpensOnADoubleTapAndAsksBeforeAnOverride() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			Dialog dialog = openSettings(main);
			TabHost tabs = dialog.findViewById(android.R.id.tabhost);
			tabs.getTabWidget().getChildTabViewAt(7).performClick();
			StartApp.idleFor(main, 50);
			View diagnostics = dialog.findViewById(R.id.tabDiagnostics);
			Spinner classes = diagnostics.findViewById(R.id.classOverrideSpinnerId);
			View frame = diagnostics.findViewById(R.id.graphicsOverrideFrame);
			// The tab opened above is the diagnostics tab, whose hidden override spinner sits
			// behind the frame.
			StartApp.sleep(600);
			frame.performClick();
			// One tap must leave the class spinner hidden, and a second tap right after it makes
			// the spinner visible.
			assertTrue("one tap opened the panel", classes.getVisibility() != View.VISIBLE);
			frame.performClick();
			assertEquals("a double tap shows nothing", View.VISIBLE, classes.getVisibility());
			// class 2 : medium; the warning asks first
			classes.setSelection(3);
			StartApp.idleFor(main, 100);
			AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no warning", dialog, warning);
			android.content.SharedPreferences prefs = main.getSharedPreferences(main.getPackageName() + "_preferences", 0);
			// Nothing may be stored while the warning is open; -1 is the default passed to getInt
			// and means no value is stored.
			assertEquals("stored before the warning", -1, prefs.getInt("graphicsClassOverride", -1));
			warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			assertEquals(2, prefs.getInt("graphicsClassOverride", -1));
			dialog.dismiss();
			StartApp.idleFor(main, 100);
			// Closing the settings after an override must show a note that mentions a restart.
			assertTrue("no restart note", StartApp.dialogText().contains("restart"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}


	@Test
	public void changedSettingIsInForceAfterRestart() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		// synthTrackCount is static and holds the running start's count; it is read again after
		// the second launch.
		int before = AppLimits.synthTrackCount;
		int wanted;
		try {
			Dialog dialog = openSettings(main);
			TabHost tabs = dialog.findViewById(android.R.id.tabhost);
			assertNotNull("no settings tabs", tabs);
			assertEquals(8, tabs.getTabWidget().getTabCount());
			// Each of the eight tabs is clicked in turn, skipping hidden ones, and each must show
			// a visible content view, which proves its layout was built.
			for (int i = 0; i < 8; i++) {
				View tab = tabs.getTabWidget().getChildTabViewAt(i);
				if (tab.getVisibility() != View.VISIBLE) continue;
				tab.performClick();
				StartApp.idleFor(main, 50);
				assertTrue("tab " + tabs.getCurrentTabTag() + " is empty", tabs.getCurrentView().getVisibility() == View.VISIBLE);
			}
			tabs.setCurrentTabByTag(main.getString(R.string.tab_synth));
			StartApp.idleFor(main, 50);
			// The button chosen keeps the count at 1 or more: above 1 it decrements and at 1 it
			// increments, so 4 becomes 3 and 1 becomes 2.
			View change = dialog.findViewById(R.id.tabSynth).findViewById(before > 1 ? R.id.decSynthTracksBtn : R.id.incSynthTracksBtn);
			assertTrue(change.performClick());
			wanted = before > 1 ? before - 1 : before + 1;
			// The click alone must store nrOfSynthTracks, before the dialog is closed.
			assertEquals("not stored", wanted, main.getSharedPreferences(main.getPackageName() + "_preferences", 0).getInt("nrOfSynthTracks", -1));
			dialog.dismiss();
			StartApp.idleFor(main, 200);
			Dialog restart = ShadowDialog.getLatestDialog();
			assertNotSame("no restart note", dialog, restart);
			// The restart note must be a different dialog from the settings one, must be showing,
			// and must contain the word restart.
			assertTrue(StartApp.dialogText(), restart.isShowing() && StartApp.dialogText().contains("restart"));
			restart.dismiss();
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
		// the user starts the app again
		controller = StartApp.startMain(60_000);
		try {
			StartApp.idleFor(controller.get(), 300);
			assertEquals("the new count is not in force", wanted, AppLimits.synthTrackCount);
		} finally {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}
}
