/*
 * Tests file intake through the document picker and through "open with". pick reaches the picker
 * through the menu tab at index 4, and openExternally through the tab at index 0 and the browser's
 * title button. Both then call answer. answer fakes another app's document: a content URI whose
 * cursor reports the given display name and whose stream yields the given bytes, returned with
 * RESULT_OK. The tests check where the copy lands, which dialog follows, or the error text. The
 * open-with test instead resolves a VIEW intent, runs the init activity with it, and starts main
 * with the intent that init started.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.StorageDirs;

/**
 * Menu, MIDI import (short press): the system document picker opens; the picked file is copied
 * into a new import folder and handed to the MIDI import. A name that leaves the folder is refused.
 * A sound set picked through the sound set browser's Open external, or sent to the app with "open
 * with", is opened by its loader; a file of another kind is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class DocumentPickerImportTest {

	@Test
	public void pickedFileIsCopiedAndImported() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			pick(main, "Two Notes.mid");
			// The first import's copy is expected in folder "0" under the temp dir, under the
			// display name the cursor gave.
			File copy = new File(StorageDirs.getTempDir(main.getPackageName()), "0/Two Notes.mid");
			assertArrayEquals(MidiImportTest.TWO_NOTES, Files.readAllBytes(copy.toPath()));
			// the MIDI import's track assignment dialog
			AlertDialog clips = (AlertDialog) ShadowDialog.getLatestDialog();
			// The positive button's "Send" label identifies the track assignment dialog.
			assertEquals("Send", clips.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aNameLeavingTheImportFolderIsRefused() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// Unchecked, temp/0/../Escaped.mid would resolve to temp/Escaped.mid. That is exactly
			// the path the last assertion checks is absent.
			pick(main, "../Escaped.mid");
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Could not import"));
			assertFalse(new File(StorageDirs.getTempDir(main.getPackageName()), "Escaped.mid").exists());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aSoundSetOpenedExternallyGoesToTheSoundSetLoader() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// The bytes 1, 2, 3, 4 hold no sound set, so the loader's failure message shows that
			// the file reached it.
			openExternally(controller, "My Set.gsn");
			// the copy reaches the sound set loader, which finds no sound set in it
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Unable to load Sound Set '"));
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("My Set.gsn'"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aFileOfAnotherKindOpenedExternallyIsReported() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			openExternally(controller, "Tone.wav");
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Unable to load '"));
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Tone.wav'"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aSoundSetSentWithOpenWithGoesToTheSoundSetLoader() throws IOException {
		StartApp.mountStorage();
		// Written straight into the temp dir before any activity exists; mkdirs creates the folder
		// if it is missing.
		File set = new File(StorageDirs.getTempDir(RuntimeEnvironment.getApplication().getPackageName()), "Sent Set.gsn");
		set.getParentFile().mkdirs();
		Files.write(set.toPath(), new byte[] {1, 2, 3, 4});
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(set), "application/gsn");
		// the app is offered for the file
		assertEquals(GstomperInit.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

		// The intent that init started for main is passed on to main, so main receives the file's
		// data.
		Intent next = StartApp.waitForStart(Robolectric.buildActivity(GstomperInit.class, view).setup().get(), GstomperMain.class, 60_000);
		ActivityController<GstomperMain> controller = Robolectric.buildActivity(GstomperMain.class, next).setup();
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 2_000);
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Unable to load Sound Set '" + set.getPath() + "'"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The sound set browser's Open external; the picker answers with a document of that name. */
	static void openExternally(ActivityController<GstomperMain> controller, String name) {
		GstomperMain main = controller.get();
		StartApp.idleFor(main, 300);
		TabHost tabs = StartApp.openMenuTab(main, 0).findViewById(android.R.id.tabhost);
		tabs.getCurrentView().findViewById(R.id.undo_button).performClick();
		StartApp.idleFor(main, 300);
		ShadowDialog.getLatestDialog().findViewById(R.id.titleButton).performClick();
		// The activity is paused and stopped while the picker answers, and restarted and resumed
		// afterwards, the way it goes to the background behind a real picker.
		controller.pause().stop();
		answer(main, name, new byte[] {1, 2, 3, 4});
		controller.restart().resume();
		StartApp.idleFor(main, 2_000);
	}

	/** Menu, MIDI import; the picker (another app's provider) answers with a document of that name. */
	static void pick(GstomperMain main, final String name) {
		StartApp.idleFor(main, 300);
		TabHost tabs = StartApp.openMenuTab(main, 4).findViewById(android.R.id.tabhost);
		tabs.getCurrentView().findViewById(R.id.save_settings_button).performClick();
		StartApp.idleFor(main, 300);
		answer(main, name, MidiImportTest.TWO_NOTES);
		StartApp.idleFor(main, 1_000);
	}

	/** The picker started last (another app's provider) answers with a document of that name. */
	static void answer(GstomperMain main, final String name, byte[] content) {
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Fails at once if the last activity started for a result was not a document picker.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

		// The tests show that the copy takes the cursor's display name, not this URI's last
		// segment.
		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APicked.mid");
		// The cursor answers only what a name lookup needs. moveToFirst succeeds, DISPLAY_NAME
		// maps to column 0, any other column gives -1, and getString returns the name for every
		// column. close does nothing, so the app may close it.
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1; }
			@Override public String getString(int column) { return name; }
			@Override public void close() {}
		});
		// A ByteArrayInputStream can be read only once, so each call registers a fresh stream for
		// the URI.
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
