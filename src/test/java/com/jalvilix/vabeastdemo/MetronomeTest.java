/*
 * Records the app's 16-bit PCM output through a ShadowAudioTrack listener and finds click onsets
 * in it. With the metronome on, the onsets must come one beat apart at the song's tempo. Lowering
 * the metronome volume must at least halve their loudness. The static fields are written by the
 * listener and read by the test; onsets and frame change under the onsets lock, and the test
 * resets peak around the volume check.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.BaseEditor;
import unnamed.MidiHost;
import unnamed.ParameterPanel;
import unnamed.ResourceIds11;
import unnamed.ViewIds;

/**
 * From the start, the metronome switched on in its dialog clicks in the rendered audio while
 * the song plays, one click a beat at the song's tempo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class MetronomeTest {
	/** Output frames written so far, and the frames at which a click starts after a silence. */
	static long frame;
	// Starts far in the past, so the very first loud sample always counts as an onset.
	static long lastLoud = -1_000_000;
	static int rate;
	static int peak;
	static final List<Long> onsets = new ArrayList<>();

	@Test
	public void clicksOnTheBeats() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (format.getEncoding() != AudioFormat.ENCODING_PCM_16BIT) return;
			int channels = format.getChannelCount();
			rate = format.getSampleRate();
			synchronized (onsets) {
				// Samples are little-endian 16-bit pairs: the low byte is masked while the high
				// byte keeps its sign, and abs of the short gives a magnitude up to 32768.
				for (int i = 0; i + 1 < data.length; i += 2) {
					int s = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
					// Frame of this sample across all buffers so far; in stereo, byte 8 of a
					// buffer is frame frame+2.
					long f = frame + i / 2 / channels;
					peak = Math.max(peak, s);
					if (s > 1000) {
						// A sample above 1000 starts a new click only after more than rate/20
						// frames without one, 2205 frames (50 ms) at 44100 Hz, so one click's loud
						// samples count once.
						if (f - lastLoud > rate / 20) onsets.add(f);
						lastLoud = f;
					}
				}
				frame += data.length / 2 / channels;
			}
		});
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt("audioSystem", 1).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			BaseEditor page = main.secondaryPanel.getCurrentPage();
			main.findViewById(ResourceIds11.transportRecord).performLongClick();
			page.metronomeDialog.findViewById(ViewIds.metronomeToggle).performClick();
			page.metronomeDialog.dismiss();
			assertTrue("the metronome is not on", engine.isPlayingIdle());

			// Drops onsets found before play, so only clicks while the song plays are counted.
			synchronized (onsets) {
				onsets.clear();
			}
			main.findViewById(ResourceIds11.transportPlay).performClick();
			long end = System.currentTimeMillis() + 30_000;
			while (count() < 12 && System.currentTimeMillis() < end) {
				StartApp.idleFor(main, 100);
			}
			List<Long> clicks;
			synchronized (onsets) {
				clicks = new ArrayList<>(onsets);
			}
			assertTrue("no clicks while playing: " + clicks, clicks.size() >= 12);
			// Frames per beat, e.g. 22050 at 44100 Hz and 120 BPM; each gap must then be within 10
			// %, 2205 frames, of it.
			double beat = rate * 60.0 / engine.playTempo();
			// Starts at 2, so the gap between the first two onsets is not checked.
			for (int i = 2; i < clicks.size(); i++) {
				long gap = clicks.get(i) - clicks.get(i - 1);
				assertTrue("click spacing " + gap + " frames, a beat is " + beat + ": " + clicks,
						Math.abs(gap - beat) < beat * 0.1);
			}

			// The volume set in the dialog lowers the clicks that follow
			int loud = peak;
			main.findViewById(ResourceIds11.transportRecord).performLongClick();
			SeekBar volume = page.metronomeDialog.findViewById(ViewIds.metronomeVolumeSeekBar);
			Shadows.shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 0, true);
			page.metronomeDialog.dismiss();
			// peak is reset only after a second of idling, so audio rendered before the volume
			// change does not count toward the quiet measurement.
			StartApp.idleFor(main, 1000);
			peak = 0;
			StartApp.idleFor(main, 2000);
			assertTrue("clicks at volume 50 peak at " + peak + ", at 100 at " + loud, peak > 0 && peak < loud / 2);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	static int count() {
		synchronized (onsets) {
			return onsets.size();
		}
	}
}
