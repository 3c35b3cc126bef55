/*
 * Checks the app's MIDI output to a shadowed USB device. Settings for note and clock output are
 * written first. The device is then offered and accepted through the connect prompt. Every message
 * the app sends to its input port is captured in the shadow's sent list. The test plays and stops
 * the song while counting clock bytes, then clears the list and touches one key of the on-screen
 * keyboard to catch one note on and one note off. statuses and count read the list under its lock,
 * and the test clears and checks it under the same lock.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.midi.MidiDeviceInfo;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.AudioOutputShadow;
import stubs.MidiServiceShadows;
import stubs.PacedAudioTrackShadow;
import unnamed.MidiDeviceHolder;
import unnamed.MidiDeviceRegistry;
import unnamed.ResourceIds11;
import unnamed.ViewIds;

/**
 * With MIDI notes and clock out set in the settings, a MIDI device the started app opened gets
 * MIDI clock while the song plays, and the notes played on the app's keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class,
		MidiServiceShadows.Manager.class, MidiServiceShadows.Device.class, MidiServiceShadows.Input.class,
		MidiServiceShadows.Output.class})
public class MidiOutputTest {

	@Test
	public void openedDeviceGetsKeyboardNotesAndClock() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
		// notes and clock out (mode 16), to the device's port 0, the synth parts on channel 1
		SharedPreferences.Editor prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putInt("audioSystem", 1).putInt("midiNoteData", 16).putInt("midiClockData", 16)
				.putInt("midiOutCabDefault", 0).putInt("midiChGlobal", 0);
		// All sixteen synth tracks also get channel value 0, the channel 1 the comment above
		// names.
		for (int i = 0; i < 16; i++) prefs.putInt("midiChSynthTrack_" + i, 0);
		prefs.commit();
		MidiServiceShadows.install();
		MidiServiceShadows.addDevice(MidiServiceShadows.newDevice(3, MidiDeviceInfo.TYPE_USB, "Expander", 1, 0, null));
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			AlertDialog[] prompt = new AlertDialog[1];
			UsbMidiPlayTest.waitFor(main, 20_000, () -> (prompt[0] = MidiDevicePlayTest.promptNaming("Expander")) != null);
			assertNotNull("no connect prompt", prompt[0]);
			prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			UsbMidiPlayTest.waitFor(main, 20_000, () -> MidiDeviceRegistry.getDeviceCount() > 0);
			MidiDeviceHolder holder = MidiDeviceRegistry.getDevice(0);
			assertSame("the device is not the app's MIDI out", holder.synth, main.song.midiOutput);
			// The shadow of the synth's first port collects every message the app sends the
			// device; the same list is read again after each wait.
			List<byte[]> sent = ((MidiServiceShadows.Input) Shadow.extract(holder.synth.portTable.valueAt(0))).sent;
			StartApp.idleFor(main, 500);   // the output takes messages 300 ms after it opened

			main.findViewById(ResourceIds11.transportPlay).performClick();
			// 24 clock bytes make one quarter note at the MIDI clock's 24 per beat.
			UsbMidiPlayTest.waitFor(main, 5_000, () -> count(sent, 0xF8) >= 24);
			assertTrue("no clock while playing", count(sent, 0xF8) >= 24);
			main.findViewById(ResourceIds11.transportStop).performClick();
			StartApp.idleFor(main, 200);
			// Counted 200 ms after stop and again 300 ms later; equal counts show no clock was
			// sent in between.
			int clocks = count(sent, 0xF8);
			StartApp.idleFor(main, 300);
			assertEquals("clock goes on after stop", clocks, count(sent, 0xF8));

			main.findViewById(ViewIds.eleventhPageButton).performClick();
			StartApp.idleFor(main, 300);
			View key = main.findViewById(ViewIds.LAY_KEYB_LEFT).findViewById(ViewIds.KB_KEY_C);
			// Clearing drops the clock and anything else sent earlier, so only the key's messages
			// remain.
			synchronized (sent) {
				sent.clear();
			}
			KeyboardPageTest.touch(key, MotionEvent.ACTION_DOWN);
			KeyboardPageTest.touch(key, MotionEvent.ACTION_UP);
			UsbMidiPlayTest.waitFor(main, 5_000, () -> statuses(sent).size() >= 2);
			synchronized (sent) {
				// Exactly two messages: nothing else, clock included, may reach the device while
				// the key is pressed and released.
				assertEquals("not one note on and off: " + statuses(sent), 2, sent.size());
				assertEquals(0x90, sent.get(0)[0] & 0xff);
				assertTrue("note on without velocity", sent.get(0)[2] > 0);
				assertEquals(0x80, sent.get(1)[0] & 0xff);
				// Byte 1 is the key number, so the note-off must release the same key the note-on
				// pressed.
				assertEquals("note off of another key", sent.get(0)[1], sent.get(1)[1]);
			}
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// Copies the status bytes under the list's lock, so callers such as count iterate over a
	// snapshot.
	static List<Integer> statuses(List<byte[]> sent) {
		List<Integer> out = new ArrayList<>();
		synchronized (sent) {
			for (byte[] m : sent) out.add(m[0] & 0xff);
		}
		return out;
	}

	static int count(List<byte[]> sent, int status) {
		int n = 0;
		for (int s : statuses(sent)) if (s == status) n++;
		return n;
	}
}
