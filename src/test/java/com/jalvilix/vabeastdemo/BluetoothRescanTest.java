/*
 * Runs the Rescan Bluetooth flow against Robolectric's Bluetooth shadows. Before the activity
 * starts, the test sets the MIDI and BLE features, the audioSystem preference and the MIDI service
 * shadows, and registers one bonded device. It answers each step in order: the notice, the connect
 * permission, the enable request and the scan permission. It then delivers a scan result by hand,
 * forces the scan timer to expire, and drives the bonded device's GATT connection. grantRequested
 * answers a permission request through the activity's own result dispatch, so the app sees it as
 * it would a platform answer.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TabHost;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.AudioOutputShadow;
import stubs.MidiServiceShadows;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.BluetoothScanner;
import unnamed.MidiDeviceRegistry;
import unnamed.RepeatingTimer;

/**
 * Settings → MIDI → Rescan Bluetooth with Bluetooth off and no permissions: the notice, the
 * BLUETOOTH_CONNECT request, the request to switch Bluetooth on, the BLUETOOTH_SCAN request, then a
 * BLE scan for MIDI devices: a device it finds gets a connect prompt, and the scan ends after 10 s.
 * A bonded device that offers the BLE-MIDI service gets a connect prompt once connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class,
		RealTabHostShadow.class, RealTabHostShadow.Spec.class, MidiServiceShadows.Manager.class})
public class BluetoothRescanTest {

	@Test
	public void rescanAsksPermissionsAndBluetoothThenScans() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// "<package>_preferences" is the default shared preferences file. commit writes it
		// synchronously, so the value is stored before the activity starts.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1).commit();
		MidiServiceShadows.install();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(bonded).setName("Bonded Pad");
		shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			Dialog settings = SettingsDialogTest.openSettings(main);
			TabHost tabs = settings.findViewById(android.R.id.tabhost);
			tabs.setCurrentTabByTag(main.getString(R.string.tab_midi));
			StartApp.idleFor(main, 50);
			View midi = settings.findViewById(R.id.tabMidi);
			View rescan = midi.findViewById(R.id.btRescan);
			// performClick returns true only when a click listener is attached, so this also
			// proves the button is wired.
			assertTrue(rescan.performClick());
			StartApp.idleFor(main, 100);
			// the notice first; its confirm asks for BLUETOOTH_CONNECT
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			grantRequested(main, "android.permission.BLUETOOTH_CONNECT");
			// then the request to switch Bluetooth on, which the user accepts
			ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
			assertNotNull("Bluetooth is not asked to be switched on", enable);
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
			// The adapter is switched on before the OK result arrives, so the app sees Bluetooth
			// enabled when it handles the result.
			shadowOf(adapter).setEnabled(true);
			shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
			StartApp.idleFor(main, 100);
			grantRequested(main, "android.permission.BLUETOOTH_SCAN");

			// the scan runs: a MIDI device it finds gets a connect prompt
			assertTrue("no scan running", MidiDeviceRegistry.bluetoothPairer.scanning);
			assertFalse("rescan not disabled while scanning", rescan.isEnabled());
			// Exactly one registered callback; a second one would mean two scans were running at
			// once.
			assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
			ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
			BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
			shadowOf(pad).setName("BLE Pad");
			// The result carries no scan record, an RSSI of -50 and a timestamp of 0. It goes
			// straight to the app's callback, as if the scanner had found the device.
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(pad, null, -50, 0L));
			StartApp.idleFor(main, 200);
			assertNotNull("no connect prompt for the device found", MidiDevicePlayTest.promptNaming("BLE Pad"));

			// the scan's 10 s are up (its timer, brought to its due time rather than waited for)
			RepeatingTimer timeout = MidiDeviceRegistry.bluetoothPairer.timeoutTimer;
			// Checking the interval first ties the forced expiry below to a 10 000 ms timeout.
			assertEquals(10_000, timeout.queue.interval);
			timeout.queue.dueTime = 0;
			timeout.tick();
			StartApp.idleFor(main, 100);
			assertFalse("the scan did not stop", MidiDeviceRegistry.bluetoothPairer.scanning);
			// An empty callback set shows the scan was stopped on the scanner itself, not only
			// marked as stopped.
			assertTrue("the scan is still registered", shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
			assertTrue("rescan is not offered again", rescan.isEnabled());

			// the bonded device's GATT connects and offers the MIDI service: the next 2 s pass reports it
			List<BluetoothGatt> gatts = shadowOf(bonded).getBluetoothGatts();
			// Waits up to 100 rounds of 50 ms for the app to open a GATT to the bonded device.
			// gatts.get(0) throws if none was opened.
			for (int i = 0; i < 100 && gatts.isEmpty(); i++) StartApp.idleFor(main, 50);
			// The service is added before the connection is reported, so the discovery that
			// follows finds the MIDI service.
			shadowOf(gatts.get(0)).addDiscoverableService(
					new BluetoothGattService(BluetoothScanner.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
			shadowOf(gatts.get(0)).notifyConnection(bonded.getAddress());
			for (int i = 0; i < 100 && MidiDevicePlayTest.promptNaming("Bonded Pad") == null; i++) StartApp.idleFor(main, 50);
			assertNotNull("no connect prompt for the bonded device", MidiDevicePlayTest.promptNaming("Bonded Pad"));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	/** The user grants the permission the app asked for last. */
	static void grantRequested(GstomperMain main, String permission) {
		// Idles first so the request made by the previous click has been recorded.
		StartApp.idleFor(main, 50);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertNotNull(permission + " not asked for", request);
		// Only the first requested name is checked.
		assertEquals(permission, request.requestedPermissions[0]);
		// Grants the permission in the application shadow, so the app's later permission checks
		// see it as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		// as the platform answers: through the activity's dispatch, which also ends the pending request
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED});
		// dispatchRequestPermissionsResult is not public, so it is called by reflection. The
		// answer carries a single GRANTED result, paired with the first requested name.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
		StartApp.idleFor(main, 100);
	}
}
