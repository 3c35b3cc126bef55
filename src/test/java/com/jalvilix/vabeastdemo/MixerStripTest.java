package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.AudioSource;
import unnamed.EffectSlotsScreen;
import unnamed.Mixer;
import unnamed.PlayerPart;
import unnamed.ViewIds;

/**
 * The mixer page as a user reaches it from the start: the synth part's strip sets the level its
 * instrument plays at, and its mute and solo buttons set the flags the song's steps play by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class MixerStripTest {

	@Test
	public void stripLevelMuteAndSoloReachThePart() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			EffectSlotsScreen mixer = (EffectSlotsScreen) openPage(main, ViewIds.j5);
			// the master strip's down button shows the synth parts' strips
			mixer.rootView.findViewById(ViewIds.downButton).performClick();
			StartApp.idleFor(main, 100);
			View strip = mixer.rootView.findViewById(ViewIds.strip1);
			Mixer song = mixer.settings.getMixer();
			PlayerPart part = song.midiTracks[0];
			AudioSource synth = (AudioSource) part.settings;

			// a drag of the level slider to 50
			((VerticalSeekBar) strip.findViewById(ViewIds.levelSlider)).setProgressFromUser(50, true);
			assertEquals(0.5f, synth.stereoProcessor.leftGain, 0.001f);

			// the song's steps play a part that is not muted, and while one is soloed only those
			strip.findViewById(ViewIds.muteButton).performClick();
			assertTrue(part.muted);
			strip.findViewById(ViewIds.muteButton).performClick();
			assertFalse(part.muted);
			strip.findViewById(ViewIds.soloButton).performClick();
			assertTrue(song.solo && part.soloed);
			assertFalse(song.tracks[0].soloed);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** Opens a page through the main menu of the view-select button, as a user does; returns it. */
	static Object openPage(GstomperMain main, int menuButton) {
		StartApp.idleFor(main, 300);
		View select = main.findViewById(ViewIds.S8);
		if (select == null || select.getVisibility() != View.VISIBLE) select = main.findViewById(ViewIds.W9);
		select.performClick();
		StartApp.idleFor(main, 100);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull("no menu", menu);
		menu.findViewById(menuButton).performClick();
		StartApp.idleFor(main, 300);
		return main.secondaryPanel.currentScreen;
	}
}
