/*
 * Robolectric tests that launch the app through StartApp and then work it as a user would, by
 * clicking views and reading the latest dialog that was shown. The first test opens the preset
 * browser from menu tab 3 and cancels it. It then plays key C on the first page and checks that
 * the output level rises well above the level measured before the press. The second test takes the
 * static SampleEditorBase lock, starts an async preview load of VT01 and checks that the lock is
 * still held afterwards.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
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
import unnamed.ResourceIds11;
import unnamed.SampleEditorBase;
import unnamed.SynthDialogController;
import unnamed.ViewIds;

/**
 * From the start, the menu's Clear tab, the VT01 button opens the preset browser; Cancel closes it
 * and the first synth part still sounds; a preview pick made while a load holds the shared lock
 * leaves that lock to the load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class PresetBrowserTest {

	@Test
	public void cancelClosesTheBrowserAndThePartStillSounds() {
		KeyboardPageTest.listen();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			// Tab index 3 is the Clear tab; the VT01 track button is looked up inside that tab's
			// current content, not across the whole activity.
			TabHost tabs = StartApp.openMenuTab(main, 3).findViewById(android.R.id.tabhost);
			tabs.getCurrentView().findViewById(ResourceIds11.trackButton).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("VT01"));
			browser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			StartApp.idleFor(main, 100);
			assertFalse(browser.isShowing());

			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 300);
			main.findViewById(ViewIds.keyboardToggle).performClick();
			View key = main.findViewById(ViewIds.noteKeyC);
			// The baseline is measured before the key goes down, so the "four times quiet" bar
			// scales with any background output; with quiet 200, the held level must pass 800.
			int quiet = KeyboardPageTest.level(main, 300);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_DOWN);
			int held = KeyboardPageTest.levelUntil(main, p -> p > 500 && p > 4 * quiet);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_UP);
			assertTrue("VT01 silent after Cancel: " + held + " vs " + quiet, held > 500 && held > 4 * quiet);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aPreviewPickLeavesTheLockOfARunningLoad() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 400);
			SampleEditorBase editor = ((SynthDialogController) main.secondaryPanel.currentScreen).sampleEditor;
			// another load or save runs
			assertTrue(SampleEditorBase.tryLock());
			editor.loadPresetAsync("VT01", 0, true);
			StartApp.idleFor(main, 300);
			assertTrue("the preview released the running load's lock", SampleEditorBase.isLocked());
		} finally {
			// Released in finally, so a failed assert does not leave the static lock held after
			// the test.
			SampleEditorBase.releaseLock();
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
