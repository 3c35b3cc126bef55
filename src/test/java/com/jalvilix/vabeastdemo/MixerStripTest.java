/*
 * Drives the started app through its mixer page and checks that the synth part's strip reaches the
 * part's sound and flags. The test opens the page with openPage and shows the synth strips, then
 * moves the level slider, sets the pan parameter and runs the part's stereo processor on a small
 * block. It then toggles mute and solo and reads the flags on the song's parts. Last it queues a
 * note and starts the transport; an audio-data listener records whether each matching engine event
 * is active, and the part is muted between the note's start and its end.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import com.jalvilix.audio.composer.SequencerEvent;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioSource;
import unnamed.EffectSlotsScreen;
import unnamed.MidiHost;
import unnamed.Mixer;
import unnamed.ParameterPanel;
import unnamed.PlayerPart;
import unnamed.ResourceIds11;
import unnamed.ViewIds;

/**
 * The mixer page as a user reaches it from the start: the synth part's strip sets the level its
 * instrument plays at (its pan parameter moves it between the sides), and its mute and solo buttons
 * set the flags the song's steps play by; a note playing when its part is muted still ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class MixerStripTest {

	@Test
	public void stripLevelMuteAndSoloReachThePart() {
		// The preference is committed before the app starts, so the start reads it; commit writes
		// synchronously rather than in the background.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt("audioSystem", 1).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// openPage returns whatever screen is current after the menu button, so the cast fails
			// if the third page button leads to another screen.
			EffectSlotsScreen mixer = (EffectSlotsScreen) openPage(main, ViewIds.menuThirdPageButton);
			// the master strip's down button shows the synth parts' strips
			mixer.rootView.findViewById(ViewIds.downButton).performClick();
			StartApp.idleFor(main, 100);
			View strip = mixer.rootView.findViewById(ViewIds.strip1);
			// song, part and synth are the live objects the strip edits, so the asserts below read
			// the same state the buttons change.
			Mixer song = mixer.settings.getMixer();
			PlayerPart part = song.midiTracks[0];
			AudioSource synth = (AudioSource) part.settings;

			// a drag of the level slider to 50
			((VerticalSeekBar) strip.findViewById(ViewIds.levelSlider)).setProgressFromUser(50, true);
			// A slider at 50 gives a gain of 0.5 on the left side, read before any pan is set.
			assertEquals(0.5f, synth.stereoProcessor.leftGain, 0.001f);
			// panned hard right (the part's pan parameter), the left side is silent and the right keeps the level
			synth.setParameter(2, (byte) 100);
			// Two channels of two frames each: block[0] is the left side and block[1] the right,
			// each holding 1 then -1.
			float[][] block = {{1f, -1f}, {1f, -1f}};
			synth.stereoProcessor.process(block, 2);
			assertEquals(0f, block[0][0], 0f);
			assertEquals(0f, block[0][1], 0f);
			// Hard right zeroes the left side, and the right side keeps the 0.5 level, so 1
			// becomes 0.5 and -1 becomes -0.5.
			assertEquals(0.5f, block[1][0], 1e-6f);
			assertEquals(-0.5f, block[1][1], 1e-6f);

			// the song's steps play a part that is not muted, and while one is soloed only those
			strip.findViewById(ViewIds.muteButton).performClick();
			assertTrue(part.muted);
			// A second click flips the mute back, so the part is audible again for the note below.
			strip.findViewById(ViewIds.muteButton).performClick();
			assertFalse(part.muted);
			strip.findViewById(ViewIds.soloButton).performClick();
			// Soloing one part sets the song-wide solo flag as well as the part's own, and leaves
			// the first of song.tracks unsoloed.
			assertTrue(song.solo && part.soloed);
			assertFalse(song.tracks[0].soloed);

			// a note the part plays ends at its length though the part is muted meanwhile
			strip.findViewById(ViewIds.soloButton).performClick();
			// The note goes into the first cell of the first synth part; its pitch 60 is what the
			// listener below matches.
			song.midiTracks[0].cells[0][0].add((short) 16, (byte) 60, (byte) 100, (byte) 0);
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			List<Boolean> heard = new ArrayList<>();
			// The listener runs on each write to the audio track, off the test thread, so the list
			// is guarded by its own lock. It keeps e.active of every event for this synth's
			// channel and pitch 60 whose status is not 3, so the start adds true and the end adds
			// false.
			ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
				for (int i = 0; i < engine.blockEvents.size; i++) {
					SequencerEvent e = (SequencerEvent) engine.blockEvents.elements[i];
					if (e.channel == synth.channelId && e.status != 3 && e.data1 == 60) synchronized (heard) { heard.add(e.active); }
				}
			});
			main.findViewById(ResourceIds11.transportPlay).performClick();
			// Up to 20 s of idling for the note's start to be heard before the part is muted.
			long end = System.currentTimeMillis() + 20_000;
			while (System.currentTimeMillis() < end && heard.isEmpty()) StartApp.idleFor(main, 10);
			// Muting only after the start is heard makes the note's end fall inside the muted
			// stretch.
			strip.findViewById(ViewIds.muteButton).performClick();
			end = System.currentTimeMillis() + 10_000;
			while (System.currentTimeMillis() < end && heard.size() < 2) StartApp.idleFor(main, 50);
			synchronized (heard) {
				// Exactly one start then one end: a missing end would leave [true], and a repeated
				// event would make the list longer.
				assertEquals("[true, false]", heard.toString());
			}
		} finally {
			// The activity is finished and taken through its remaining lifecycle even when an
			// assert fails, so it does not keep running after the test.
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** Opens a page through the main menu of the view-select button, as a user does; returns it. */
	static Object openPage(GstomperMain main, int menuButton) {
		// Idles first so the start's pending work settles before the menu is reached.
		StartApp.idleFor(main, 300);
		View select = main.findViewById(ViewIds.menuViewsButton);
		// The menu bar's views button may be absent or hidden in this layout; the settings bar's
		// button is clicked instead then.
		if (select == null || select.getVisibility() != View.VISIBLE) select = main.findViewById(ViewIds.settingsViewsButton);
		select.performClick();
		StartApp.idleFor(main, 100);
		// The menu is taken as the most recent dialog shown, so no other dialog may open between
		// the click and here.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull("no menu", menu);
		menu.findViewById(menuButton).performClick();
		StartApp.idleFor(main, 300);
		// The page opened is read as the secondary panel's current screen after 300 ms of idling.
		return main.secondaryPanel.currentScreen;
	}
}
