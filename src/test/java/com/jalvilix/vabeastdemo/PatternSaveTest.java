/*
 * Drives a pattern save through the menu and then an autosave on stop, checking both by the files
 * they leave on storage. The save passes a notice dialog, types a name into the browser and
 * presses OK; the expected path is rebuilt from SampleFiles' folder 6 path and extension. The test
 * then shows a page, pauses and stops the activity and waits for the autosave file.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.File;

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
import unnamed.SampleFiles;
import unnamed.StorageDirs;
import unnamed.ViewIds;

/**
 * From the start, menu, Save pattern: the isolated-storage notice, the save browser, a name, and
 * the pattern file is written (and no demo dialog follows); when the app stops on the tonal grid
 * page, the autosave file is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class PatternSaveTest {

	@Test
	public void savePatternUnderANameThenAutosaveOnStop() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			TabHost tabs = StartApp.openMenuTab(main, 1).findViewById(android.R.id.tabhost);
			// The tab's exit_button starts the save; the first dialog is the notice, passed by its
			// positive button.
			tabs.getCurrentView().findViewById(R.id.exit_button).performClick();
			StartApp.idleFor(main, 100);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) browser.findViewById(ResourceIds11.fileNameInput)).setText("MyPattern");
			browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Two seconds of idling give the save time to finish before the file is read.
			StartApp.idleFor(main, 2_000);
			File saved = new File(SampleFiles.getFolderPath(6), "MyPattern" + SampleFiles.getFolderExtensionOpt(6, true));
			// length() is 0 for a missing file, so this checks the file exists and is not empty;
			// the message adds the dialog text to show what appeared instead.
			assertTrue(saved + StartApp.dialogText(), saved.length() > 0);
			// no demo dialog after the save
			assertFalse(StartApp.dialogText(), StartApp.dialogText().contains("#demoTitleText"));

			main.findViewById(ViewIds.ninthPageButton).performClick();
			StartApp.idleFor(main, 300);
			// Pause and stop happen here rather than only in finally, since the autosave is
			// written on stop.
			controller.pause().stop();
			// Seven seconds of idling wait for the autosave to be written after the stop.
			StartApp.idleFor(main, 7_000);
			File autosave = new File(StorageDirs.getAutosaveDir(main.getPackageName()), "autosave" + SampleFiles.getFolderExtensionOpt(6, true));
			assertTrue(autosave.getPath(), autosave.length() > 0);
		} finally {
			main.finish();
			// On the normal path the controller is already paused and stopped, so only destroy
			// remains.
			controller.destroy();
		}
	}
}
