/*
 * Keeps static, process-wide state for the app's MIDI devices and runs the connect flow. init
 * stores the listeners, registers a MidiManager callback, replays the devices already present and
 * sets up the Bluetooth scanner and pairer. A newly seen device enters handleBluetoothDevice or
 * handleMidiDevice with autoOpen false, which posts a confirmation prompt. The prompt's OK button
 * calls the same method again with autoOpen true; that call enforces the two-device limit and
 * opens the device on a new HandlerThread. The open listener's task then calls onMidiDeviceOpened,
 * which opens the ports, stores a MidiDeviceHolder in deviceTable and notifies attachListener.
 * Removal undoes this and reset tears it all down; mainHandler and activity must be set by init
 * before any dialog can be posted.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public abstract class MidiDeviceRegistry {

	// Maps MidiDeviceInfo id to MidiDeviceHolder, holding only devices that onMidiDeviceOpened has
	// registered.
	public static SparseArrayCompat deviceTable = new SparseArrayCompat(8);
	public static SessionRegistry attachListener;
	public static MessageListener2 detachListener;
	public static MidiEventListener messageListener;
	public static ErrorListener connectionListener = null;
	public static MidiManager.DeviceCallback deviceCallback;
	public static DeviceCallback bluetoothCallback = null;
	public static MessageListener addressCallback = null;
	public static Handler mainHandler;
	public static BluetoothScanner bluetoothScanner;
	public static BleScanner bluetoothPairer;
	public static Activity activity;
	// Open connect prompts, keyed by Bluetooth address for scanner prompts and by device id string
	// for MIDI service prompts.
	public static HashMap btDialogs = new HashMap(8);
	// Open "open failed" dialogs, keyed by Bluetooth address or device id string, depending on
	// which open listener made them.
	public static HashMap midiDialogs = new HashMap(8);

	public static void addPendingAddress(String address) {
		pendingAddresses.add(address);
	}

	// Bluetooth addresses that already got a prompt; handleMidiDevice skips an address found here,
	// and onMidiDeviceRemoved clears it.
	public static HashSet pendingAddresses = new HashSet(8);

	public static void onBluetoothDeviceFound(BluetoothDevice device,
			String fallbackName, Context context)
	{
		handleBluetoothDevice(device, fallbackName, context, false);
	}

	public static void handleBluetoothDevice(BluetoothDevice device,
			String fallbackName, Context context, boolean autoOpen)
	{
		// Without permission 5, a found Bluetooth device is ignored completely.
		if (!hasPermission(context)) {
			return;
		}
		String displayName = device.getName();
		// A null or empty device name falls back to the name the scanner reported.
		if (displayName == null || displayName.length() <= 0) {
			displayName = fallbackName;
		}
		if (autoOpen) {
			// The count includes MidiDeviceRegistry2's base devices, so one device here plus one
			// base device already gives 2 and the open is refused.
			if (getTotalCount() >= 2) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						new DialogBuilder(activity)
							.setTitle(activity.getString(Strings.tooManyDevicesTitle, 2))
							.setMessage(activity.getString(Strings.tooManyDevicesMessage, 2))
							.setIcon(AppIcons.icon)
							.setCancelable(false)
							.setPositiveButton(
								activity.getString(Strings.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {}
							})
							.show();
					}
				});
				return;
			}
			MidiManager midiManager = (MidiManager)context
				.getSystemService(Context.MIDI_SERVICE);
			try {
				// Each open gets its own "MidiInThread"; the listener carries it on to
				// onMidiDeviceOpened, where it is given to each MidiInputReceiver.
				HandlerThread thread = HandlerFactory.newHandlerThread("MidiInThread");
				Handler handler = HandlerFactory.newHandler(thread.getLooper());
				midiManager.openBluetoothDevice(device,
					new BluetoothOpenListener(device, displayName, thread, context),
					handler);
			} catch (IllegalArgumentException | NullPointerException e) {}
		}
		else {
			// The address is marked pending before the prompt, so a later MIDI service report for
			// the same device does not raise a second prompt.
			addPendingAddress(device.getAddress());
			final String deviceAddress = device.getAddress();
			Runnable task = new BluetoothConnectPrompt(deviceAddress, displayName,
				device, fallbackName, context);
			mainHandler.post(task);
		}
	}

	public static void onMidiDeviceAdded(MidiDeviceInfo deviceInfo, Context context) {
		handleMidiDevice(deviceInfo, context, false);
	}

	public static void handleMidiDevice(MidiDeviceInfo deviceInfo,
			Context context, boolean autoOpen)
	{
		// Kept if the display name lookup throws a NullPointerException or returns null.
		String displayName = "<unknown device>";
		try {
			String result = TextUtils2.ellipsize(MidiDeviceUtils
				.getDisplayName(deviceInfo), 50, "...");
			if (result != null) {
				displayName = result;
			}
		} catch (NullPointerException e) {}
		if (autoOpen) {
			if (getTotalCount() >= 2) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						new DialogBuilder(activity)
							.setTitle(activity.getString(Strings.tooManyDevicesTitle, 2))
							.setMessage(activity.getString(Strings.tooManyDevicesMessage, 2))
							.setIcon(AppIcons.icon)
							.setCancelable(false)
							.setPositiveButton(
								activity.getString(Strings.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {}
							})
							.show();
					}
				});
				return;
			}
			MidiManager midiManager = (MidiManager)context.getSystemService(Context.MIDI_SERVICE);
			try {
				HandlerThread thread = HandlerFactory.newHandlerThread("MidiInThread");
				Handler handler = HandlerFactory.newHandler(thread.getLooper());
				midiManager.openDevice(deviceInfo, new MidiOpenListener(deviceInfo, displayName,
					thread, context), handler);
			} catch (IllegalArgumentException | NullPointerException e) {}
		}
		else {
			if (deviceInfo.getType() == MidiDeviceInfo.TYPE_BLUETOOTH) {
				BluetoothDevice device = MidiDeviceUtils.getBluetoothDevice(deviceInfo);
				if (device != null) {
					String address = device.getAddress();
					// Skip devices whose address is already pending:
					if (isPending(address)) {
						return;
					}
					addPendingAddress(address);
				}
			}
			else if (deviceInfo.getType() == MidiDeviceInfo.TYPE_USB) {
				UsbDevice device = MidiDeviceUtils.getUsbDevice(deviceInfo);
				if (device != null) {
					String name = device.getDeviceName();
					// The USB device name is suppressed in UsbDeviceManager while the prompt
					// exists; onMidiDeviceRemoved unsuppresses it.
					UsbDeviceManager.suppressDevice(name);
				}
			}
			else if (deviceInfo.getType() == MidiDeviceInfo.TYPE_VIRTUAL &&
					!FeatureFlags.virtualEnabled)
			{
				// Virtual devices get no prompt unless the virtualEnabled flag is set.
				return;
			}
			// The id string is the key that onMidiDeviceRemoved later uses to dismiss this prompt.
			final String deviceKey = String.valueOf(deviceInfo.getId());
			mainHandler.post(new MidiDeviceConnectPrompt(deviceKey, displayName,
				deviceInfo, context));
		}
	}

	// Runs on a worker thread started by a ready task. It builds a holder from whatever ports open
	// and registers it even if none do.
	public static void onMidiDeviceOpened(MidiDevice device, String name,
			HandlerThread thread, Context context)
	{
		MidiInputReceiver[] outports = null;
		MidiInputPort[] inports = null;
		MidiDeviceInfo deviceInfo = device.getInfo();
		MidiDeviceHolder deviceDef = new MidiDeviceHolder();
		deviceDef.deviceInfo = deviceInfo;
		deviceDef.midiDevice = device;
		deviceDef.name = name;
		MidiDeviceInfo.PortInfo[] ports;
		try {
			ports = deviceInfo.getPorts();
		} catch (NullPointerException e) {
			// If getPorts throws, an empty array is used, so the device is still registered but
			// has no ports.
			ports = new MidiDeviceInfo.PortInfo[0];
		}
		ArrayList<MidiInputReceiver> midiOutports = null;
		ArrayList<MidiInputPort> midiInports = null;
		for (int i = 0; i < ports.length; i++) {
			MidiDeviceInfo.PortInfo port = ports[i];
			// The logic of input and output is flipped for the device object:
			if (port.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
				// Device output ports are opened only when a message listener exists, since each
				// one needs a MidiInputReceiver that feeds that listener.
				if (messageListener != null) {
					try {
						MidiOutputPort devicePort =
							device.openOutputPort(port.getPortNumber());
						if (devicePort != null) {
							if (midiOutports == null) {
								midiOutports = new ArrayList<MidiInputReceiver>();
							}
							midiOutports.add(new MidiInputReceiver(devicePort, messageListener, thread));
						}
					} catch (Exception e) {}
				}
			}
			else if (port.getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
				try {
					MidiInputPort devicePort =
								device.openInputPort(port.getPortNumber());
					if (devicePort != null) {
						if (midiInports == null) {
							midiInports = new ArrayList<MidiInputPort>();
						}
						midiInports.add(devicePort);
					}
				} catch (Exception e) {}
			}
		}
		if (midiOutports != null) {
			outports = midiOutports.toArray(
				new MidiInputReceiver[midiOutports.size()]);
			deviceDef.ports = outports;
		}
		if (midiInports != null) {
			inports = midiInports.toArray(
					new MidiInputPort[midiInports.size()]);
					// Bluetooth devices get a maximum delay of 1200 for their MidiOutputSender;
					// all other devices get 300.
					int maximumDelay =
						deviceDef.isBluetooth() ?
							1200 : 300;
					deviceDef.synth = new MidiOutputSender(inports, maximumDelay);
		}
		// put replaces any holder already stored under the same id.
		deviceTable.put(deviceInfo.getId(), deviceDef);
		attachListener.onSession(deviceDef);
		// The check runs after insertion, so registering the second device (total 2) shows the
		// limit dialog, but the device stays registered.
		if (getTotalCount() >= 2) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new DialogBuilder(activity)
						.setTitle(activity.getString(Strings.deviceLimitTitle))
						.setMessage(activity.getString(Strings.deviceLimitMessage, 2, AppTheme.userName))
						.setIcon(AppIcons.icon)
						.setCancelable(false)
						.setPositiveButton(
							activity.getString(Strings.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {}
						})
						.show();
				}
			});
		}
		showToast(context, "MIDI device '" + deviceDef.name +
			"' has been attached.");
	}

	// Passes the constant 5 to PermissionRequest, which makes the actual check.
	public static boolean hasPermission(Context context) {
		return PermissionRequest.hasPermission(5, context);
	}

	// position is an index into the table's value order, not a device id.
	public static MidiDeviceHolder getDevice(int position) {
		return (MidiDeviceHolder)deviceTable.valueAt(position);
	}

	// First undoes what handleMidiDevice did for the device type. For virtual devices with the
	// flag off it returns before any table lookup or dialog dismissal.
	public static void onMidiDeviceRemoved(MidiDeviceInfo deviceInfo, Context context) {
		if (deviceInfo.getType() == MidiDeviceInfo.TYPE_BLUETOOTH) {
			BluetoothDevice device = MidiDeviceUtils.getBluetoothDevice(deviceInfo);
			if (device != null) {
				removePendingAddress(device.getAddress());
			}
		}
		else if (deviceInfo.getType() == MidiDeviceInfo.TYPE_USB) {
			UsbDevice device = MidiDeviceUtils.getUsbDevice(deviceInfo);
			if (device != null) {
				String name = device.getDeviceName();
				UsbDeviceManager.unsuppressDevice(name);
			}
		}
		else if (deviceInfo.getType() == MidiDeviceInfo.TYPE_VIRTUAL &&
				!FeatureFlags.virtualEnabled)
		{
			return;
		}
		final MidiDeviceHolder deviceDef = (MidiDeviceHolder)
			deviceTable.get(deviceInfo.getId());
		if (deviceDef != null) {
			deviceTable.remove(deviceInfo.getId());
			String name = deviceDef.name;
			// Listeners are told before release, so they still see an unreleased holder.
			detachListener.onMessage(deviceDef);
			deviceDef.release();
			showToast(context, "MIDI device '" + name +
				"' has been detached.");
		}
		// The device id string matches the key of the prompts from MidiDeviceConnectPrompt and the
		// failure dialogs from MidiOpenListener.
		final String deviceKey = String.valueOf(deviceInfo.getId());
		DialogInterface dialog = (DialogInterface)btDialogs.get(deviceKey);
		if (dialog != null) {
			try {
				// An IllegalArgumentException from dismiss is ignored for prompts, but not for the
				// midiDialogs entry below.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {}
		}
		dialog = (DialogInterface)midiDialogs.get(deviceKey);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void showToast(final Context context, final String text) {
		// After reset sets mainHandler to null, toasts are dropped.
		if (mainHandler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static int getDeviceCount() {
		return deviceTable.size();
	}

	// Used for the two-device limit; adds the base devices counted by MidiDeviceRegistry2.
	public static int getTotalCount() {
		return getDeviceCount() + MidiDeviceRegistry2.getBaseDeviceCount();
	}

	public static boolean isPending(String address) {
		return pendingAddresses.contains(address);
	}

	public static void removePendingAddress(String address) {
		pendingAddresses.remove(address);
	}

	// Called by the scanner's address callback with a Bluetooth address, so it matches the
	// address-keyed dialogs.
	public static void dismissDialogs(String deviceKey, final Context context) {
		DialogInterface dialog = (DialogInterface)btDialogs.get(deviceKey);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = (DialogInterface)midiDialogs.get(deviceKey);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// Stops scanning, optionally detaches every device, then unregisters the MIDI callback and
	// clears the listeners, handler and activity. bluetoothPairer is kept, so the next init reuses
	// it.
	public static void reset(Context context, boolean unregister) {
		if (bluetoothScanner != null) {
			bluetoothScanner.stop();
			bluetoothScanner = null;
		}
		if (unregister) {
			if (deviceTable.size() > 0) {
				final int length = deviceTable.size();
				// The holders are copied first because onMidiDeviceRemoved deletes from
				// deviceTable, which would shift valueAt indices during the loop.
				MidiDeviceHolder[] deviceDefs = new MidiDeviceHolder[length];
				for (int i = 0; i < length; i++) {
					deviceDefs[i] = (MidiDeviceHolder)
						deviceTable.valueAt(i);
				}
				for (int i = 0; i < length; i++) {
					MidiDeviceInfo deviceInfo = deviceDefs[i].deviceInfo;
					onMidiDeviceRemoved(deviceInfo, context);
				}
				deviceTable.clear();
			}
		}
		bluetoothCallback = null;
		addressCallback = null;
		// Unregistering lets the next init register a fresh callback, since init registers one
		// only when deviceCallback is null.
		if (deviceCallback != null) {
			MidiManager midiManager =
				(MidiManager)context.getSystemService(Context.MIDI_SERVICE);
			midiManager.unregisterDeviceCallback(deviceCallback);
			deviceCallback = null;
		}
		attachListener = null;
		detachListener = null;
		messageListener = null;
		connectionListener = null;
		mainHandler = null;
		activity = null;
	}

	public static void startPairing(Callback callback) {
		if (bluetoothPairer != null) {
			bluetoothPairer.scan(true, callback);
		}
	}

	public static void stopPairing() {
		if (bluetoothPairer != null) {
			bluetoothPairer.scan(false, null);
		}
	}

	// Can be called more than once. The listeners and activity are replaced on each call, but the
	// handler, MIDI callback, scanner and pairer are created only when they are missing.
	public static void init(final Context context,
			Activity activity,
			MidiEventListener messageListener,
			ErrorListener connectionListener,
			SessionRegistry attachListener,
			MessageListener2 detachListener)
	{
		MidiDeviceRegistry.activity = activity;
		MidiDeviceRegistry.connectionListener = connectionListener;
		MidiDeviceRegistry.attachListener = attachListener;
		MidiDeviceRegistry.detachListener = detachListener;
		if (mainHandler == null) {
			// Created once and kept until reset; the MIDI callback, prompts and toasts all use it.
			mainHandler = HandlerFactory.newCurrentHandler();
		}
		if (deviceCallback == null) {
			MidiDeviceRegistry2.enableHotPlug();
			// messageListener is stored only when the callback is first registered, so later init
			// calls with a different listener do not change it.
			MidiDeviceRegistry.messageListener = messageListener;
			MidiManager midiManager =
				(MidiManager)context.getSystemService(Context.MIDI_SERVICE);
			deviceCallback = new MidiManager.DeviceCallback() {
				@Override
				public void onDeviceAdded(MidiDeviceInfo deviceInfo) {
					onMidiDeviceAdded(deviceInfo, context);
				}

				@Override
				public void onDeviceRemoved(MidiDeviceInfo deviceInfo) {
					onMidiDeviceRemoved(deviceInfo, context);
				}

				@Override
				public void onDeviceStatusChanged(MidiDeviceStatus status) {}
			};
			midiManager.registerDeviceCallback(deviceCallback, mainHandler);
			// Replays devices that were connected before registration, so each one goes through
			// the same prompt path as a hot-plugged device.
			MidiDeviceInfo[] result = midiManager.getDevices();
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					onMidiDeviceAdded(result[i], context);
				}
			}
		}
		// The scanner and its two callbacks are created only when Bluetooth is available.
		if (bluetoothScanner == null && BluetoothUtils.isBluetoothAvailable(context)) {
			bluetoothCallback = new DeviceCallback() {
				@Override
				public void onDeviceFound(BluetoothDevice device, String name) {
					onBluetoothDeviceFound(device, name, context);
				}
			};
			addressCallback = new MessageListener() {
				@Override
				public void onMessage(String deviceAddress) {
					dismissDialogs(deviceAddress, context);
				}
			};
			BluetoothManager bluetoothManager = (BluetoothManager)
				context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothScanner = new BluetoothScanner(context, bluetoothManager,
				bluetoothCallback, addressCallback);
		}
		if (bluetoothPairer == null) {
			bluetoothPairer = new BleScanner(context, bluetoothCallback);
		}
	}
}
