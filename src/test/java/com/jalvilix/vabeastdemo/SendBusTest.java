/*
 * Checks routing and levels through the running engine as well as through model fields. After the
 * mixer strip sets the part's output to send A and its EQ panel sets the low band, a note is
 * played, and the output is measured while send A's effect changes from a 24 dB high-pass filter
 * to hold, and again after the master volume is halved. peak polls the output's latest converted
 * block over a time span, so every level comparison is between peaks taken over equal 400 ms
 * windows.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import unnamed.AudioOutputCore;
import unnamed.AudioSource;
import unnamed.EffectSlotsScreen;
import unnamed.EfxProvider;
import unnamed.ParameterPanel;
import unnamed.ResampledAudioSource;
import unnamed.ServiceHolder;
import unnamed.ViewIds;

/**
 * A synth part whose strip routes its output to send A is heard through send A's effect, which
 * returns to the sum; the strip's EQ panel sets the part's EQ; the master volume sets the level of
 * the sum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class SendBusTest {

	@Test
	public void partThroughSendAAndMasterVolume() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			EffectSlotsScreen mixer = (EffectSlotsScreen) MixerStripTest.openPage(main, ViewIds.menuThirdPageButton);
			mixer.rootView.findViewById(ViewIds.downButton).performClick();
			StartApp.idleFor(main, 100);
			AudioSource synth = (AudioSource) mixer.settings.getMixer().midiTracks[0].settings;
			// sendOf returns -1 when the part feeds the sum directly; after one click of the
			// strip's button it returns 0, which is send A.
			assertEquals("a part plays into the sum", -1, AudioOutputCore.sendOf(synth));
			View strip = mixer.rootView.findViewById(ViewIds.strip1);
			// the strip's output button steps the part's output to send A
			strip.findViewById(ViewIds.selectButton).performClick();
			assertEquals(0, AudioOutputCore.sendOf(synth));

			// the strip's EQ panel: the low band's switch and frequency slider reach the part's EQ
			strip.findViewById(ViewIds.primaryButton).performClick();
			StartApp.idleFor(main, 100);
			View low = ShadowDialog.getLatestDialog().findViewById(ViewIds.lowBandFrame);
			low.findViewById(ViewIds.bandToggle).performClick();
			((VerticalSeekBar) low.findViewById(ViewIds.bandPrimarySlider)).setProgressFromUser(30, true);
			assertTrue(synth.effectChain.firstEnabled);
			assertEquals(30, synth.effectChain.firstLevel);
			// The second click on the band switch toggles it again before the dialog is dismissed.
			low.findViewById(ViewIds.bandToggle).performClick();
			ShadowDialog.getLatestDialog().dismiss();

			// a new song's send A is a distortion (the send menu's dialogs read each send's effect)
			EfxProvider sendA = ServiceHolder.session.getSendEffectProvider(0);
			assertEquals("Distortion", sendA.getActiveEffect().displayName);
			// With its first parameter at 100, the high-pass filter must cut the low note (48) to
			// well below the level heard once setHold(true) is set.
			sendA.selectEffect(sendA.findEffectIndex("HP Filter 24dB"));
			sendA.setParameter(0, (byte) 100);
			ParameterPanel engine = (ParameterPanel) mixer.settings;
			engine.noteOn(0, (byte) 48, (byte) 127, true);
			StartApp.sleep(500);
			// Sampling starts 500 ms after note-on, so the note is already sounding through send A
			// when it is measured.
			float filtered = peak(400);
			// A leftLevel above zero shows that the part's signal reached send A's input mixer,
			// which the filter comparison depends on.
			assertTrue("send A got no input", sendA.inputMixer.leftLevel > 0f);
			sendA.setHold(true);
			StartApp.sleep(200);
			float open = peak(400);
			// The filtered peak must be under half the held peak; for example, an open peak of 0.4
			// needs a filtered peak below 0.2.
			assertTrue("send A's filter did not change the output: " + filtered + " vs " + open, filtered < open * 0.5f);

			// the song's master volume at half its level halves the output
			int volume = ServiceHolder.session.getLow(0);
			// The master level is read from session.getLow(0), and half of it is passed through
			// sendPitchBend; integer division drops any remainder.
			engine.sendPitchBend(0, volume / 2, -1, -1);
			StartApp.sleep(200);
			float half = peak(400);
			// half / open must fall between 0.35 and 0.65.
			assertEquals(0.5f, half / open, 0.15f);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/**
	 * The largest sample the engine's output handed the device over ms milliseconds (the float or
	 * 16-bit block it converts each rendered block to).
	 */
	static float peak(long ms) {
		// Each poll reads whatever block the output holds at that moment, so blocks replaced
		// between polls are missed and the result is the largest of the blocks sampled.
		ResampledAudioSource output = ServiceHolder.session.output;
		float max = 0f;
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (output.outFloats != null) {
				for (float v : output.outFloats) max = Math.max(max, Math.abs(v));
			}
			byte[] pcm = output.outBytes;
			if (pcm != null) {
				for (int i = 0; i + 1 < pcm.length; i += 2) {
					// 16-bit data is little-endian: the low byte is masked to 0..255, the high
					// byte is shifted in with its sign, and the short is scaled by 1/32768, so
					// -32768 reads as 1.0.
					max = Math.max(max, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))) / 32768f);
				}
			}
			StartApp.sleep(1);
		}
		return max;
	}
}
