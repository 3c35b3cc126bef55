/*
 * Feeds MIDI through shadowed Android MIDI services. The first test registers a Bluetooth device
 * with the shadow manager and accepts the app's connect prompt. It then delivers bytes on the
 * device's output port and judges the synth's response by the peak level of the rendered audio,
 * against a quiet baseline measured before the first note. The second test needs no running app:
 * it attaches a MidiInputReceiver to a bare shadow port with a proxy listener and checks how
 * packets are parsed. promptNaming is also used by MidiOutputTest to find the connect prompt.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiOutputPort;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.MidiServiceShadows;
import stubs.PacedAudioTrackShadow;
import unnamed.MidiDeviceHolder;
import unnamed.MidiDeviceRegistry;
import unnamed.MidiEventListener;
import unnamed.MidiInputReceiver;

/**
 * A Bluetooth LE MIDI keyboard the MIDI manager offers to the started app: the connect prompt's
 * OK opens it, it becomes the app's MIDI out, and its keys play and release notes in the synth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class,
		MidiServiceShadows.Manager.class, MidiServiceShadows.Device.class, MidiServiceShadows.Input.class,
		MidiServiceShadows.Output.class})
public class MidiDevicePlayTest {
	// Highest level seen in rendered audio since the last reset; raised from the audio listener
	// and reset by the test before each measurement.
	final AtomicInteger peak = new AtomicInteger();

	@Test
	public void offeredDeviceOpensAfterThePromptAndPlaysNotes() throws Exception {
		// Stores the larger of the current peak and this buffer's peak, so concurrent buffers
		// never lower it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> peak.accumulateAndGet(UsbMidiPlayTest.peakOf(data, format), Math::max));
		Context app = RuntimeEnvironment.getApplication();
		// The MIDI feature, the shadow services and the device are all set up before the activity
		// starts, so the app finds the device at launch.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1).commit();
		MidiServiceShadows.install();
		BluetoothDevice bt = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
		MidiServiceShadows.addDevice(MidiServiceShadows.newDevice(7, MidiDeviceInfo.TYPE_BLUETOOTH, "Keys", 1, 1, bt));
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// the app asks whether to connect the device it was offered
			AlertDialog[] prompt = new AlertDialog[1];
			// Polls for up to 20 s for the prompt; the one-element array lets the lambda hand the
			// found dialog out.
			UsbMidiPlayTest.waitFor(main, 20_000, () -> (prompt[0] = promptNaming("Keys")) != null);
			assertNotNull("no connect prompt", prompt[0]);
			prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			UsbMidiPlayTest.waitFor(main, 20_000, () -> MidiDeviceRegistry.getDeviceCount() > 0);
			assertEquals("device not opened", 1, MidiDeviceRegistry.getDeviceCount());
			MidiDeviceHolder holder = MidiDeviceRegistry.getDevice(0);
			assertSame("the device is not the app's MIDI out", holder.getSynth(), main.song.midiOutput);
			MidiServiceShadows.Output keys = MidiServiceShadows.Output.of(holder.ports[0].outputPort);

			// a clock byte between data bytes is taken, and the receiver goes on to the keys below
			ForkJoinPool.commonPool().submit(() -> {
				// 0xF8 is the MIDI clock byte, a real-time message allowed between data bytes;
				// delivery runs on the common pool with a 5 s limit, so a receiver that blocks
				// fails the test with a timeout instead of hanging it.
				keys.deliver(new byte[] {0x45, (byte) 0xF8, 0x33}, 0);
				return null;
			}).get(5, TimeUnit.SECONDS);

			// Lets the app settle, then measures 300 ms of output with no note held as the quiet
			// baseline.
			StartApp.idleFor(main, 300);
			peak.set(0);
			StartApp.idleFor(main, 300);
			int quiet = peak.get();
			peak.set(0);
			// 0xB0 is a control change on channel 1; controller 1 is sent at 0 first, so the note
			// check below also proves the part still sounds after it.
			keys.deliver(new byte[] {(byte) 0xB0, 1, 0}, 0);      // mod wheel down: the part still sounds
			keys.deliver(new byte[] {(byte) 0x90, 60, 100}, 0);   // note on, channel 1
			// The note counts as heard once the peak exceeds twice the baseline and at least 100:
			// a quiet of 30 needs above 100, a quiet of 80 above 160.
			UsbMidiPlayTest.waitFor(main, 10_000, () -> peak.get() > Math.max(quiet * 2, 100));
			int playing = peak.get();
			assertTrue("note-on not heard: quiet " + quiet + ", playing " + playing, playing > Math.max(quiet * 2, 100));

			keys.deliver(new byte[] {(byte) 0x80, 60, 0}, 0);      // note off
			// Each poll resets the peak and renders 200 ms, so only output after the note-off
			// counts; it passes once a window stays at or below the baseline or 10, whichever is
			// higher.
			UsbMidiPlayTest.waitFor(main, 10_000, () -> {
				peak.set(0);
				StartApp.idleFor(main, 200);
				return peak.get() <= Math.max(quiet, 10);
			});
			assertTrue("note not released: " + peak.get(), peak.get() <= Math.max(quiet, 10));

			// the part's volume controller (113, as the MIDI mapping has it) turns a held note down
			keys.deliver(new byte[] {(byte) 0x90, 60, 100}, 0);
			UsbMidiPlayTest.waitFor(main, 10_000, () -> peak.get() > Math.max(quiet * 2, 100));
			assertTrue("note-on not heard again: " + peak.get(), peak.get() > Math.max(quiet * 2, 100));
			keys.deliver(new byte[] {(byte) 0xB0, 113, 0}, 0);
			UsbMidiPlayTest.waitFor(main, 10_000, () -> {
				peak.set(0);
				StartApp.idleFor(main, 200);
				return peak.get() <= Math.max(quiet, 10);
			});
			assertTrue("volume controller not heard on the part: " + peak.get(), peak.get() <= Math.max(quiet, 10));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void notesInLaterPacketsUseTheRunningStatusAndStrayBytesAreSkipped() throws Exception {
		List<String> heard = new ArrayList<>();
		// A dynamic proxy implements every listener method; only methods whose names start with
		// onNote are recorded, with their fourth argument, which the expected lists show is the
		// key.
		MidiEventListener listener = (MidiEventListener) Proxy.newProxyInstance(MidiEventListener.class.getClassLoader(),
				new Class<?>[] {MidiEventListener.class}, (proxy, method, args) -> {
					if (method.getName().startsWith("onNote")) heard.add(method.getName() + " " + args[3]);
					return null;
				});
		MidiOutputPort port = MidiServiceShadows.newOutputPort(0);
		// The receiver is built only to listen on the port; the object itself is not kept.
		new MidiInputReceiver(port, listener, null);
		MidiServiceShadows.Output keys = MidiServiceShadows.Output.of(port);
		keys.deliver(new byte[] {(byte) 0x90, 60, 100}, 0);
		// With no status byte, the previous 0x90 applies again under MIDI running status.
		keys.deliver(new byte[] {62, 100}, 0);           // running status: another note on
		// A note on with velocity 0 is reported as a note off.
		keys.deliver(new byte[] {60, 0}, 0);             // and a note off by velocity 0
		assertEquals(Arrays.asList("onNoteOn 60", "onNoteOn 62", "onNoteOff 60"), heard);

		// a stray byte after the end of a sysex is dropped, and the receiver goes on
		ForkJoinPool.commonPool().submit(() -> {
			// 0xF0 opens a sysex and 0xF7 closes it; the 0x10 after it has no status, and the
			// note-off in the next packet must still be reported, within 5 s.
			keys.deliver(new byte[] {(byte) 0xF0, 0x7E, (byte) 0xF7, 0x10}, 0);
			keys.deliver(new byte[] {(byte) 0x80, 62, 0}, 0);
			return null;
		}).get(5, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("onNoteOn 60", "onNoteOn 62", "onNoteOff 60", "onNoteOff 62"), heard);
	}

	/** The showing dialog whose text names the device, if any. */
	static AlertDialog promptNaming(String name) {
		// Walks every dialog shown so far and returns the first showing AlertDialog whose visible
		// text contains the name, or null so that waitFor keeps polling.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && StartApp.visibleItems(d.getWindow().getDecorView()).toString().contains(name)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
