/*
 * Exercises the sample editor's loading and recording through the started app, checking the drum
 * track's player and the files written to storage. WAV files are built in memory by wav and
 * written by write into the user samples folder; openBrowser, shownBrowser and pick drive the file
 * browser dialog. For recording, hearTone replaces the audio input with a sine tone paced to real
 * time, openRecordingDialog reaches the dialog through the metronome dialog, and recordTake
 * presses Rec twice. The recording tests then read the raw take file or run the save job that
 * loads the take into the editor.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioEngine;
import unnamed.BaseEditor;
import unnamed.CapturedSampleSaveJob;
import unnamed.Entity;
import unnamed.ResourceIds11;
import unnamed.RollAudioSource;
import unnamed.SampleBuffer;
import unnamed.SampleEditorBase;
import unnamed.SampleLibrary;
import unnamed.SampleLoader;
import unnamed.StorageDirs;
import unnamed.ViewIds;

/**
 * From the start: a WAV loaded into a drum track plays from the track's player; the menu's
 * "load user sample" browser previews a pick on the player, cancel puts the kept sample back, OK
 * keeps the pick, and a file that is no audio gives "Unable to load Sample '…'"; the recording
 * dialog's Load opens the browser, and its Rec records the input into the take until Stop lets the
 * input go (the demo keeps the take unsaved; the full edition's Stop loads it into the editor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class SampleLoadTest {

	@Test
	public void wavLoadsIntoTheTrackAndABrokenFileIsReported() throws IOException {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 200);
			File dir = StorageDirs.getUserSamplesDir();
			// a mono 16-bit ramp from -16000 up in steps of 40, at 44.1 kHz
			short[] ramp = new short[800];
			// i = 0 gives -16000, i = 100 gives -12000 and i = 799 gives 15960: one step of 40 per
			// sample.
			for (int i = 0; i < ramp.length; i++) ramp[i] = (short) (i * 40 - 16000);
			write(new File(dir, "ramp.wav"), wav(ramp));
			// A text file named as a WAV, for the load error.
			write(new File(dir, "broken.wav"), "no audio here".getBytes());
			write(new File(dir, "other.wav"), wav(new short[] {1000, 1000, 1000, 1000}));

			// The editor is reached through the current secondary screen, which must be a
			// BaseEditor at start.
			SampleEditorBase editor = ((BaseEditor) main.secondaryPanel.currentScreen).delegate;
			Entity track = editor.engine.getCurrentBoard().tracks[0];
			// the load a picked file gets (the document picker's result for track 0)
			editor.loadSample(SampleLibrary.loadFromFile(new File(dir, "ramp.wav").getPath()), 0, 5);
			// 400 ms of idling for the load to reach the track's player.
			StartApp.idleFor(main, 400);
			SampleLoader ramped = ((RollAudioSource) track.settings).outputCtrl.sample;
			assertEquals("ramp", track.currentSnapshot.sampleName);
			assertNotNull("the track's player has no sample", ramped);
			// The first sample must lie within one ramp step of 40 of -16000.
			assertEquals(-16000, ramped.samples[0][0][0], 40);
			// Sample 100 lies 90 steps above sample 10, so a rising ramp passes.
			assertTrue("the ramp does not rise", ramped.samples[0][0][100] > ramped.samples[0][0][10]);

			// the browser previews another file on the player; cancel puts the ramp back
			AlertDialog browser = openBrowser(main, editor);
			pick(main, browser, "other.wav");
			// Picking previews: the player already holds other.wav, whose samples are all 1000,
			// before any OK.
			assertEquals(1000, ((RollAudioSource) track.settings).outputCtrl.sample.samples[0][0][0], 2);
			browser.cancel();
			StartApp.idleFor(main, 200);
			assertEquals("ramp", track.currentSnapshot.sampleName);
			// Cancel restores both the ramp's name and its samples.
			assertEquals(-16000, ((RollAudioSource) track.settings).outputCtrl.sample.samples[0][0][0], 40);

			// OK keeps the previewed file
			browser = openBrowser(main, editor);
			pick(main, browser, "other.wav");
			browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// OK keeps the preview as the track's sample, with its name.
			assertEquals("other", track.currentSnapshot.sampleName);
			assertEquals(1000, ((RollAudioSource) track.settings).outputCtrl.sample.samples[0][0][0], 2);

			// broken.wav holds only text, so loading it must fail and show the error in a dialog.
			pick(main, openBrowser(main, editor), "broken.wav");
			String shown = StartApp.dialogText();
			assertTrue(shown, shown.contains("Unable to load Sample '") && shown.contains("broken.wav'!"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theRecordingDialogsLoadOpensTheBrowser() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// rButton opens the recording dialog's options menu.
			openRecordingDialog(main).findViewById(ResourceIds11.rButton).performClick();
			StartApp.idleFor(main, 100);
			// the options menu's Load
			ShadowDialog.getLatestDialog().findViewById(ViewIds.menu_button_second).performClick();
			StartApp.idleFor(main, 100);
			shownBrowser(main);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theRecordingDialogRecordsTheInput() throws IOException {
		StartApp.mountStorage();
		// The frame counter is thrown away here; only the tone matters.
		hearTone(1000, new long[1]);
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// The engine's rate is read after the start; the expected sizes below are counted in
			// its frames.
			int rate = AudioEngine.driver.sampleRate;
			// stop ends the take (the demo keeps it unsaved)
			recordTake(main).findViewById(ResourceIds11.stopButton).performClick();
			StartApp.idleFor(main, 200);
			File dir = StorageDirs.getAudioEditorDir(main.getPackageName());
			// The demo leaves no recording.wav; the take exists only in tmp.rec.
			assertFalse("the demo saved the take", new File(dir, "recording.wav").exists());
			File file = new File(dir, "tmp.rec");
			byte[] take = java.nio.file.Files.readAllBytes(file.toPath());
			// A quarter second plus the one leading frame, four bytes a frame: at 44100 Hz that is
			// at least 4 × (11025 + 1) = 44104 bytes.
			assertTrue("the take is " + take.length + " bytes", take.length >= 4 * (rate / 4 + 1));
			// the capture has ended: the take grows no more
			StartApp.idleFor(main, 300);
			// After 300 ms more the length must be unchanged, so the input stopped feeding the
			// take on Stop.
			assertEquals(take.length, file.length());
			ByteBuffer frames = ByteBuffer.wrap(take).order(ByteOrder.LITTLE_ENDIAN);
			// raw 16-bit stereo frames; the exporter starts one frame late, from silence
			for (int i = 0; i < rate / 4; i++) {
				double tone = 10000 * Math.sin(2 * Math.PI * 1000 * i / rate);
				// Frame i + 1 starts at byte 4 × (i + 1), left then right; a tolerance of 1.5
				// covers the rounding in hearTone.
				assertEquals("left at " + i, tone, frames.getShort(4 * (i + 1)), 1.5);
				assertEquals("right at " + i, tone, frames.getShort(4 * (i + 1) + 2), 1.5);
			}
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theFullEditionsStopLoadsTheTakeIntoTheEditor() {
		StartApp.mountStorage();
		long[] heard = {0};
		// heard is kept so the take's length can be compared with the frames the input gave.
		hearTone(440, heard);
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			int rate = AudioEngine.driver.sampleRate;
			recordTake(main);
			// the full edition's Stop past the demo's lock (saveCapturedSample's save job)
			SampleEditorBase editor = ((BaseEditor) main.secondaryPanel.currentScreen).delegate;
			// run() executes the save job on this thread, so its result is in place after a short
			// idle.
			new CapturedSampleSaveJob(editor, false, editor.engine.getCapturedSample(), 0, main.getResources()).run();
			StartApp.idleFor(main, 200);
			SampleBuffer take = editor.patternPanel.currentSample;
			assertNotNull("the take is not in the editor", take);
			// the input is heard only while the take runs, in blocks the take may end within
			assertTrue(take.totalFrames + " frames of " + heard[0], take.totalFrames <= heard[0] + 1 && take.totalFrames > heard[0] - rate / 2);
			// 440 Hz: 220 zero crossings in its first quarter second
			int crossings = 0;
			for (int i = 1; i < rate / 4; i++) {
				// A crossing is a change of sign between neighbouring samples of the first
				// channel.
				if ((take.floatBuffer[0][0][i - 1] < 0) != (take.floatBuffer[0][0][i] < 0)) crossings++;
			}
			// 440 Hz for a quarter second is 110 cycles of two crossings each, 220, with 2 of
			// slack for where the take begins.
			assertEquals(220, crossings, 2);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** A device with a microphone, its use allowed, hearing a tone of hz; heard counts its frames. */
	static void hearTone(int hz, long[] heard) {
		// The microphone feature and the RECORD_AUDIO grant let the app open the input without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Every AudioRecord read afterwards takes its data from this source.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The data is interleaved stereo: each step of 2 fills left and right with the
				// same value, and heard counts one frame per step.
				for (int i = 0; i < size; i += 2, heard[0]++) {
					data[offset + i] = data[offset + i + 1] = (short) Math.round(10000 * Math.sin(2 * Math.PI * hz * heard[0] / record.getSampleRate()));
				}
				// Sleeping for the block's duration paces the input to real time: 1024 shorts are
				// 512 frames, and at 44100 Hz 512000 / 44100 gives 11 ms.
				StartApp.sleep(size / 2 * 1000L / record.getSampleRate());
				// The whole request is reported as read.
				return size;
			}
		});
	}

	/** The recording dialog, recording: the first press arms, the second records for 600 ms. */
	static Dialog recordTake(GstomperMain main) {
		Dialog recording = openRecordingDialog(main);
		recording.findViewById(ResourceIds11.recordButton).performClick();
		// Idling between the presses lets the first one arm before the second starts recording.
		StartApp.idleFor(main, 100);
		recording.findViewById(ResourceIds11.recordButton).performClick();
		// 600 ms of recording pass before the dialog is returned.
		StartApp.idleFor(main, 600);
		return recording;
	}

	/** The recording dialog (the sample editor), from the metronome dialog (long press on Rec). */
	static Dialog openRecordingDialog(GstomperMain main) {
		main.findViewById(ResourceIds11.transportRecord).performLongClick();
		StartApp.idleFor(main, 100);
		// recorderButton in the metronome dialog opens the recording dialog, which is then read as
		// the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(ViewIds.recorderButton).performClick();
		StartApp.idleFor(main, 300);
		return ShadowDialog.getLatestDialog();
	}

	static AlertDialog openBrowser(GstomperMain main, SampleEditorBase editor) {
		// confirmThenLoadSample may first show the storage notice, which shownBrowser passes.
		editor.confirmThenLoadSample(0, false);
		StartApp.idleFor(main, 100);
		return shownBrowser(main);
	}

	/** Passes the shared-storage notice, if shown, and returns the file browser. */
	static AlertDialog shownBrowser(GstomperMain main) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A latest dialog without a file list is the notice; its positive button leads on to the
		// browser.
		if (d.findViewById(ResourceIds11.fileList) == null) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			d = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertNotNull("no file browser", d.findViewById(ResourceIds11.fileList));
		return d;
	}

	static void pick(GstomperMain main, AlertDialog browser, String name) {
		ListView list = browser.findViewById(ResourceIds11.fileList);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared by their string form, so the name must match exactly, extension
			// included.
			if (name.equals(String.valueOf(list.getItemAtPosition(i)))) {
				// A click by position, with no view and with position and id both i, reaches the
				// list's item handler as a tap would.
				list.performItemClick(null, i, i);
				// 400 ms lets the picked file load onto the player.
				StartApp.idleFor(main, 400);
				return;
			}
		}
		// A name not in the list fails the test instead of returning without a pick.
		throw new AssertionError(name + " not listed");
	}

	static byte[] wav(short[] s) {
		// A 44-byte header then two bytes per sample: 800 samples make 1644 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own field, 36 + 1600 = 1636 for 800 samples;
		// then PCM format 1, one channel, 44100 Hz, 88200 bytes a second (44100 × 2), blocks of 2
		// bytes and 16 bits.
		b.put("RIFF".getBytes()).putInt(36 + s.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
			.put("data".getBytes()).putInt(s.length * 2);
		// Samples follow in little-endian order, as the buffer was set to.
		for (short v : s) b.putShort(v);
		return b.array();
	}

	static void write(File f, byte[] data) throws IOException {
		// try-with-resources closes the stream even when the write throws.
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(data);
		}
	}
}
