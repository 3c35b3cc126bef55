/*
 * Plugs a shadow USB MIDI keyboard into the app before it starts and feeds raw USB MIDI packets
 * through the shadow connection. Sound is judged by peak, which the AudioTrack listener raises
 * with the loudest sample of each written block and which the test resets before each measuring
 * window. The first test follows the device from attach through note on and note off to removal;
 * the second uses FailingManager to make one device's permission request throw and checks that a
 * device plugged in later is still asked. waitFor and peakOf serve both tests.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.UsbHostShadows;
import unnamed.MidiDeviceRegistry2;
import unnamed.UsbDeviceHolder;
import unnamed.UsbMidiReader;

/** A USB MIDI keyboard plugged into the started app: permitted, its keys play the synth, unplugging stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class,
		UsbHostShadows.Manager.class, UsbHostShadows.Connection.class})
public class UsbMidiPlayTest {
	/** Loudest sample written since the last reset (16-bit or float PCM, scaled to 0..32767). */
	final AtomicInteger peak = new AtomicInteger();

	@Test
	public void usbKeysPlayAndReleaseNotes() {
		// accumulateAndGet with Math::max keeps the larger of the stored peak and the block's peak
		// without a lock.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> peak.accumulateAndGet(peakOf(data, format), Math::max));
		Context app = RuntimeEnvironment.getApplication();
		// The host feature and the device are set up before startMain, so they are in place when
		// the app's scanner first looks for devices.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1).commit();
		UsbDevice keys = UsbHostShadows.newMidiDevice("/dev/bus/usb/001/002", "Keys");
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// Added with hasPermission false, so the app has to request permission before it can open
		// the device.
		shadowOf(usbManager).addOrUpdateUsbDevice(keys, false);
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			// the app's scanner finds the device, asks permission (granted) and opens its ports
			long end = System.currentTimeMillis() + 20_000;
			while (MidiDeviceRegistry2.getBaseDeviceCount() == 0 && System.currentTimeMillis() < end) {
				StartApp.idleFor(main, 50);
			}
			assertEquals("device not attached", 1, MidiDeviceRegistry2.getBaseDeviceCount());
			UsbDeviceHolder holder = MidiDeviceRegistry2.getDevice(0);
			UsbMidiReader reader = holder.session;
			// The shadow behind the app's own connection, so receive feeds bytes in as if the
			// keyboard had sent them.
			UsbHostShadows.Connection usb = UsbHostShadows.Connection.of(holder.connection);
			assertSame("the device is not the app's MIDI out", holder.getDriver(), main.song.midiOutput);

			StartApp.idleFor(main, 300);
			// The first 300 ms window is discarded; the quiet level is the peak of the second one.
			peak.set(0);
			StartApp.idleFor(main, 300);
			int quiet = peak.get();

			peak.set(0);
			usb.receive(new byte[] {0x09, (byte) 0x90, 60, 100});   // note on, channel 1
			// Twice the quiet peak with a floor of 100: quiet 30 gives 100, quiet 400 gives 800.
			waitFor(main, 10_000, () -> peak.get() > Math.max(quiet * 2, 100));
			int playing = peak.get();
			assertTrue("note-on not heard: quiet " + quiet + ", playing " + playing, playing > Math.max(quiet * 2, 100));

			usb.receive(new byte[] {0x08, (byte) 0x80, 60, 0});      // note off
			// Each check clears peak and idles 300 ms, so it judges a fresh window, and it passes
			// once that window's peak is at most the quiet level, or 10 if that is higher.
			waitFor(main, 10_000, () -> {
				peak.set(0);
				StartApp.idleFor(main, 300);
				return peak.get() <= Math.max(quiet, 10);
			});
			assertTrue("note not released: " + peak.get(), peak.get() <= Math.max(quiet, 10));

			shadowOf(usbManager).removeUsbDevice(keys);
			end = System.currentTimeMillis() + 20_000;
			while (MidiDeviceRegistry2.getBaseDeviceCount() > 0 && System.currentTimeMillis() < end) {
				StartApp.idleFor(main, 50);
			}
			assertEquals("device not detached", 0, MidiDeviceRegistry2.getBaseDeviceCount());
			// Once the device is gone, its reader thread must have ended and the song must no
			// longer point at its driver.
			assertFalse("reader still running", reader.readerThread.isAlive());
			assertNull("MIDI out still on the unplugged device", main.song.midiOutput);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The USB host whose permission request fails for the device named failing. */
	@Implements(UsbManager.class)
	public static class FailingManager extends UsbHostShadows.Manager {
		/**
		 * Volatile, so a name set by the test thread is seen by whichever thread later calls
		 * requestPermission.
		 */
		static volatile String failing;
		/**
		 * Static, so the count is shared by every instance of this shadow; the test resets it
		 * before use.
		 */
		static final AtomicInteger failed = new AtomicInteger();

		@Override
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			if (device.getDeviceName().equals(failing)) {
				failed.incrementAndGet();
				throw new SecurityException("no permission dialog");
			}
			// Any other device takes the normal request path of UsbHostShadows.Manager.
			super.requestPermission(device, pi);
		}
	}

	@Test
	@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class,
			FailingManager.class, UsbHostShadows.Connection.class})
	public void aFailedPermissionRequestLetsTheNextDeviceAsk() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1).commit();
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		FailingManager.failing = "/dev/bus/usb/001/003";
		// Reset because static fields keep their values from earlier tests.
		FailingManager.failed.set(0);
		shadowOf(usbManager).addOrUpdateUsbDevice(UsbHostShadows.newMidiDevice("/dev/bus/usb/001/003", "Broken"), false);
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			waitFor(main, 20_000, () -> FailingManager.failed.get() > 0);
			assertEquals("the first request did not fail", 1, FailingManager.failed.get());
			// a second keyboard plugged in afterwards still gets its request
			shadowOf(usbManager).addOrUpdateUsbDevice(UsbHostShadows.newMidiDevice("/dev/bus/usb/001/004", "Keys"), false);
			waitFor(main, 20_000, () -> MidiDeviceRegistry2.getBaseDeviceCount() > 0);
			assertEquals("the second device was never asked for", 1, MidiDeviceRegistry2.getBaseDeviceCount());
		} finally {
			// Cleared in finally so the name cannot make requests fail in later tests that use
			// this shadow.
			FailingManager.failing = null;
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** Idles the main looper until the condition holds or the time is up. */
	static void waitFor(GstomperMain main, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		// Returns quietly on timeout; each caller asserts the condition afterwards.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			StartApp.idleFor(main, 50);
		}
	}

	static int peakOf(byte[] data, AudioFormat format) {
		// Read little-endian; a float sample is scaled by 32767 and capped, so 0.5f counts as
		// 16383, and a 16-bit sample counts by its absolute value.
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int max = 0;
		if (format.getEncoding() == AudioFormat.ENCODING_PCM_FLOAT) {
			while (b.remaining() >= 4) max = Math.max(max, (int) Math.min(32767, Math.abs(b.getFloat()) * 32767));
		} else {
			while (b.remaining() >= 2) max = Math.max(max, Math.abs(b.getShort()));
		}
		return max;
	}
}
