/*
 * Runnable that registers an opened Bluetooth MIDI device through the registry, using the thread
 * and context carried by its BluetoothOpenListener.
 */
package unnamed;

import android.media.midi.MidiDevice;

public class BluetoothDeviceReadyTask implements Runnable {
     public final BluetoothOpenListener owner;
     public final MidiDevice device;
     public final String name;

	public BluetoothDeviceReadyTask(BluetoothOpenListener owner, MidiDevice device, String name) {
		this.owner = owner;
		this.device = device;
		this.name = name;
	}

	@Override
	public void run() {
		try {
			// A NullPointerException from registration is swallowed, so this worker thread ends
			// quietly.
			MidiDeviceRegistry.onMidiDeviceOpened(device, name, owner.thread, owner.context);
		} catch (NullPointerException e) {}
	}
}
