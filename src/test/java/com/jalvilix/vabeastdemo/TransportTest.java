/*
 * Presses the main page's transport buttons in order and checks the engine's playing, recording
 * and frame-count fields after each press. Play must pass the song tempo to the part at once and
 * then advance the frame count, and record is armed while playing. Long presses on play and stop
 * then open the volume and record dialogs, which are stored on the page fetched at the start and
 * dismissed straight away.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioSource;
import unnamed.BaseEditor;
import unnamed.MidiHost;
import unnamed.ParameterPanel;
import unnamed.ResourceIds11;

/**
 * From the start, the main page's transport plays (the synth parts at the song's tempo), arms
 * recording and stops; long presses open the volume and record dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class TransportTest {

	@Test
	public void playRecordStopAndQuickDialogs() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			// Fetched before any click, so the dialog fields read later belong to the page shown
			// at start.
			BaseEditor page = main.secondaryPanel.getCurrentPage();
			View play = main.findViewById(ResourceIds11.transportPlay);
			View stop = main.findViewById(ResourceIds11.transportStop);
			View record = main.findViewById(ResourceIds11.transportRecord);

			play.performClick();
			assertTrue("play did not start the song", engine.playing);
			// the song's tempo reaches the synth parts (their tempo-synced LFOs and arpeggiator)
			assertEquals(engine.playTempo(), ((AudioSource) engine.partSource()).tempo, 0.01f);
			// the song moves on while playing
			long end = System.currentTimeMillis() + 20_000;
			// Polls for up to 20 s, idling 50 ms at a time, until the play position moves.
			while (engine.framesPlayed == 0 && System.currentTimeMillis() < end) {
				StartApp.idleFor(main, 50);
			}
			assertTrue("the sequencer does not advance", engine.framesPlayed > 0);
			record.performClick();
			assertTrue("record is not armed", engine.recordEnabled);
			// Arming while playing must start recording at once, not only set the flag.
			assertTrue("arming while playing does not record", engine.recording);
			stop.performClick();
			// Stop clears both playing and recording.
			assertFalse(engine.playing);
			assertFalse(engine.recording);

			// Long clicks on the same buttons open dialogs instead of driving the transport.
			play.performLongClick();
			assertNotNull("no volume dialog", page.volumeDialog);
			page.volumeDialog.dismiss();
			stop.performLongClick();
			assertNotNull("no record dialog", page.recordDialog);
			page.recordDialog.dismiss();
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
