/*
 * Checks that two drum tracks reach separate instruments. The test stores audioSystem 1, starts
 * the app, and writes two square-wave samples. It loads them into sample slots 0 and 1 and sets
 * one hit on each track. An audio data listener records, per instrument, the largest energy of its
 * first buffer channel. Playback then runs until both records are nonzero or 30 s of wall time
 * pass.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.BaseEditor;
import unnamed.ResourceIds11;
import unnamed.Instrument;
import unnamed.MidiHost;
import unnamed.Mixer;
import unnamed.NoteSlot;
import unnamed.ParameterPanel;
import unnamed.SampleEditorBase;
import unnamed.SampleLibrary;
import unnamed.ServiceHolder;
import unnamed.StorageDirs;

/**
 * Two drum tracks, each with its own sample and a hit on its own step, play: each track's hit
 * goes to the drum instrument on the track's channel, and each of the two instruments sounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class DrumTracksTest {
	/** Per drum instrument (channel 0 and 1): the loudest block it rendered. */
	static final double[] peak = new double[2];

	@Test
	public void eachDrumTrackSoundsThroughItsOwnInstrument() throws IOException {
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt("audioSystem", 1).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 200);
			final ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			File dir = StorageDirs.getUserSamplesDir();
			// 4410 samples of square wave at ±8000. The low wave has a period of 100 samples, so
			// index 49 gives 8000 and index 50 gives -8000. The high wave has a period of 10
			// samples, so indices 0 to 4 are high and 5 to 9 are low.
			short[] low = new short[4410];
			short[] high = new short[4410];
			for (int i = 0; i < low.length; i++) {
				low[i] = (short) (i % 100 < 50 ? 8000 : -8000);
				high[i] = (short) (i % 10 < 5 ? 8000 : -8000);
			}
			SampleLoadTest.write(new File(dir, "low.wav"), SampleLoadTest.wav(low));
			SampleLoadTest.write(new File(dir, "high.wav"), SampleLoadTest.wav(high));
			SampleEditorBase editor = ((BaseEditor) main.secondaryPanel.currentScreen).delegate;
			editor.loadSample(SampleLibrary.loadFromFile(new File(dir, "low.wav").getPath()), 0, 5);
			editor.loadSample(SampleLibrary.loadFromFile(new File(dir, "high.wav").getPath()), 1, 5);
			StartApp.idleFor(main, 400);
			Mixer song = engine.currentPattern;
			// Track 0 gets a hit on step 0 and track 1 on step 4, so the two hits fall on
			// different steps.
			hit(song.tracks[0].cells[0][0]);
			hit(song.tracks[1].cells[0][4]);

			// Runs for each block of audio data written to an AudioTrack. On each run it sums the
			// squares of instruments 0 and 1's first buffer channel and keeps the larger of that
			// sum and the stored peak.
			ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
				for (int t = 0; t < 2; t++) {
					Instrument drums = ServiceHolder.session.instruments.get(t);
					double sum = 0;
					for (float v : drums.buffer[0]) sum += v * v;
					peak[t] = Math.max(peak[t], sum);
				}
			});
			main.findViewById(ResourceIds11.transportPlay).performClick();
			long end = System.currentTimeMillis() + 30_000;
			// Ends as soon as both peaks are nonzero, or after 30 s of wall time.
			while (System.currentTimeMillis() < end && (peak[0] == 0 || peak[1] == 0)) {
				StartApp.idleFor(main, 100);
			}
			assertTrue("instrument 1 silent", peak[0] > 0);
			assertTrue("instrument 2 silent", peak[1] > 0);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// Sets the step's locked flag and a level of 100.
	static void hit(NoteSlot step) {
		step.locked = true;
		step.level = 100;
	}
}
