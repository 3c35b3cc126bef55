/*
 * Receives the result of MidiManager.openDevice for a device reported by the MIDI service. If the
 * open failed, it posts an error dialog to the main thread and tracks it in midiDialogs under the
 * device id string, so onMidiDeviceRemoved can close it. If it succeeded, it starts a
 * MidiDeviceReadyTask on a new thread. That task registers the device with this listener's name,
 * HandlerThread and context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.HandlerThread;

public class MidiOpenListener implements MidiManager.OnDeviceOpenedListener {
	public final MidiDeviceInfo info;
	public final String name;
	public final HandlerThread thread;
	public final Context context;

	public MidiOpenListener(MidiDeviceInfo info, String name, HandlerThread thread, Context context) {
		this.info = info;
		this.name = name;
		this.thread = thread;
		this.context = context;
	}

	@Override
	public void onDeviceOpened(MidiDevice device) {
		// A null device means the open failed. The dialog is posted to the main handler because
		// this callback runs on the MIDI handler thread.
		if (device == null) {
			MidiDeviceRegistry.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new DialogBuilder(MidiDeviceRegistry.activity)
							.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									// The key is the id string, the same one that
									// onMidiDeviceRemoved looks up in midiDialogs.
									MidiDeviceRegistry.midiDialogs.put(String.valueOf(info.getId()), dialog);
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									MidiDeviceRegistry.midiDialogs.remove(String.valueOf(info.getId()));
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
		// Unlike the Bluetooth listener, no name is recomputed here; the name chosen in
		// handleMidiDevice is used.
		final MidiDevice midiDevice = device;
		Runnable task = new MidiDeviceReadyTask(this, midiDevice);
		// Registration runs at priority 3 on its own thread, away from the handler thread.
		ThreadUtils.startThreadWithPriority(3, task);
	}
}
