/*
 * Receives the result of MidiManager.openBluetoothDevice. If the open failed, it posts an error
 * dialog to the main thread and tracks it in midiDialogs under the device's Bluetooth address. If
 * it succeeded, it works out a display name and hands the device to BluetoothDeviceReadyTask on a
 * new thread. That task calls back into the registry, passing along the HandlerThread and context
 * held here.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.os.HandlerThread;

public class BluetoothOpenListener implements MidiManager.OnDeviceOpenedListener {

	public final BluetoothDevice device;
	public final String name;
	public final HandlerThread thread;
	public final Context context;

	public BluetoothOpenListener(BluetoothDevice device, String name, HandlerThread thread, Context context) {
		this.device = device;
		this.name = name;
		this.thread = thread;
		this.context = context;
	}

	@Override
	public void onDeviceOpened(MidiDevice device) {
		// Used if any step below throws a NullPointerException or yields null.
		String displayName = "<unknown device>";
		// A null device means the open failed; the dialog must be built on the main handler
		// because this callback runs on the MIDI handler thread.
		if (device == null) {
			MidiDeviceRegistry.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new DialogBuilder(MidiDeviceRegistry.activity)
							.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									// Keyed by Bluetooth address, the same key that dismissDialogs
									// receives, so the scanner can close this dialog.
									MidiDeviceRegistry.midiDialogs.put(BluetoothOpenListener.this.device.getAddress(), dialog);
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									MidiDeviceRegistry.midiDialogs.remove(BluetoothOpenListener.this.device.getAddress());
								}
							})
							.setTitle(MidiDeviceRegistry.activity.getString(Strings.openFailedTitle))
							.setMessage(MidiDeviceRegistry.activity.getString(Strings.openFailedMessage, name, AppTheme.userName))
							.setIcon(AppIcons.icon)
							.setCancelable(false)
							.setPositiveButton(
									MidiDeviceRegistry.activity.getString(Strings.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.show();
				}
			});
			return;
		}
		try {
			// The device's own display name comes first, then the name given to this listener; the
			// result is passed to TextUtils2.ellipsize with limit 50 and suffix "...".
			String result = MidiDeviceUtils.getDisplayName(device.getInfo());
			result = result == null ? name : result;
			result = TextUtils2.ellipsize(result, 50, "...");
			if (result != null) {
				displayName = result;
			}
		} catch (NullPointerException e) {}
		final MidiDevice midiDevice = device;
		Runnable task = new BluetoothDeviceReadyTask(this, midiDevice, displayName);
		// Registration runs on its own thread at priority 3, not on this callback's handler
		// thread.
		ThreadUtils.startThreadWithPriority(3, task);
	}
}
