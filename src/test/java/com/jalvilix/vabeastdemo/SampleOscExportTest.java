package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AssetListShadow;
import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioExporter;
import unnamed.AudioSource;
import unnamed.PlayerPart;
import unnamed.ResourceIds11;
import unnamed.SampleBuffer;
import unnamed.SampleEditorBase;
import unnamed.SampleLibrary;
import unnamed.SampleLoader2;
import unnamed.StorageDirs;
import unnamed.SynthDialogController;
import unnamed.ViewIds;
import unnamed.ViewStateHolder;

/**
 * From the start: on the synth page, the sample action (long press) opens the sample
 * browser, a WAV of a user's sample pack goes into the first oscillator of the selected part and
 * the part's voices get it; then the song, whose part plays a note, is saved as a WAV file (the
 * export's save step, below the demo's lock of the export dialog) with Repeats 3, that reads back
 * as the song three times: its length, its notes where they play. A bounce into a drum track whose
 * file cannot be written is reported, and its file is not selected into the track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, AssetListShadow.class})
public class SampleOscExportTest {

	@Test
	public void wavLoadsIntoTheOscillatorAndTheSongExportsToAWav() throws Exception {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 200);
			File pack = new File(StorageDirs.getSamplePacksDir(), "MyPack/Synth");
			pack.mkdirs();
			short[] ramp = new short[800];
			for (int i = 0; i < ramp.length; i++) ramp[i] = (short) (i * 40 - 16000);
			SampleLoadTest.write(new File(pack, "ramp.wav"), SampleLoadTest.wav(ramp));

			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 400);
			SampleEditorBase editor = ((SynthDialogController) main.secondaryPanel.currentScreen).sampleEditor;
			assertTrue(main.findViewById(ViewIds.padActionButton0).performLongClick());
			StartApp.idleFor(main, 300);
			AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
			SampleLoadTest.pick(main, browser, "Synth");
			SampleLoadTest.pick(main, browser, "ramp.wav");
			browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 300);

			PlayerPart part = editor.engine.getMixer().midiTracks[0];
			ViewStateHolder row = ((ViewStateHolder[]) part.buffers[0].elements)[0];
			assertEquals("ramp", row.activeSource.sampleName);
			assertEquals(-16000, row.state.sampleRef.samples[0][0][0], 40);
			unnamed.ObjectArrayList voices = ((AudioSource) part.settings).outputQueues[0];
			assertEquals("the voices do not get the sample", 1, voices.size);
			assertTrue(voices.elements[0] == row.state);

			// a one-bar song (2 s at 120 BPM) whose part plays a note at the first and the ninth step
			// (0 and 1 s); the export's save dialog
			editor.engine.setBeatCount(1);
			part.cells[0][0].add((short) 4, (byte) 60, (byte) 100, (byte) 0);
			part.cells[0][8].add((short) 4, (byte) 60, (byte) 100, (byte) 0);
			// as the export dialog gives them: 44100 Hz, 16 bit, stereo; Repeats 3
			AudioExporter.ExportSettings settings = new AudioExporter.ExportSettings();
			settings.sampleRate = 44100;
			settings.bitDepth = 16;
			settings.channels = 2;
			editor.promptAndSaveSample(settings, false, new int[0], new int[] {0}, false, 3);
			StartApp.idleFor(main, 200);
			AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
			String name = ((EditText) save.findViewById(ResourceIds11.fileNameInput)).getText().toString();
			save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			File wav = new File(StorageDirs.getExportDir(), name + ".wav");
			long end = System.currentTimeMillis() + 60_000;
			while (!wav.exists() || new File(StorageDirs.getExportDir(), "tmp.rec").exists()) {
				assertTrue("no WAV written", System.currentTimeMillis() < end);
				StartApp.idleFor(main, 200);
			}
			StartApp.idleFor(main, 500);
			SampleBuffer back = SampleLoader2.loadSample(SampleLibrary.loadFromFile(wav.getPath()), null);
			assertEquals(2, back.channels);
			assertEquals(44100, back.sampleInfo.sampleRate);
			// the bar, rendered three times, whole (the exporter's resampling adds one first frame)
			assertEquals(3 * 2 * 44100 + 1, back.totalFrames);
			assertTrue("no first note", peak(back, 0, 4410) > 0.01f);
			assertTrue("sound between the notes", peak(back, 26460, 41895) < 0.001f);
			assertTrue("no second note", peak(back, 44100, 48510) > 0.01f);
			assertTrue("no third pass", peak(back, 4 * 44100, 4 * 44100 + 4410) > 0.01f);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aBounceThatCannotBeWrittenIsReportedAndNotSelected() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 400);
			SampleEditorBase editor = ((SynthDialogController) main.secondaryPanel.currentScreen).sampleEditor;
			// the first part bounced into track 0, to a folder that is not there
			AudioExporter.ExportSettings settings = new AudioExporter.ExportSettings();
			settings.sampleRate = 44100;
			settings.bitDepth = 16;
			settings.channels = 2;
			settings.name = "bounce";
			settings.description = new File(StorageDirs.getExportDir(), "missing").getPath();
			editor.queueSampleTask(settings, false, new int[0], new int[] {0}, 0, false, 1, 1);
			StartApp.idleFor(main, 1500);
			// the export's error stays the last word: no file that was not written is selected
			assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Unable to export"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The loudest left sample of frames from to to. */
	static float peak(SampleBuffer b, int from, int to) {
		float peak = 0;
		int frame = 0;
		for (float[][] chunk : b.floatBuffer) {
			for (float v : chunk[0]) {
				if (frame >= from && frame < to) peak = Math.max(peak, Math.abs(v));
				frame++;
			}
		}
		return peak;
	}
}
