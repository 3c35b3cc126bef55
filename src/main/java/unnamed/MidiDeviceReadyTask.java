/*
 * Runnable that registers an opened MIDI device through the registry, using the name, thread and
 * context of its MidiOpenListener.
 */
package unnamed;

import android.media.midi.MidiDevice;

public class MidiDeviceReadyTask implements Runnable {
     public final MidiOpenListener owner;
     public final MidiDevice device;

	public MidiDeviceReadyTask(MidiOpenListener owner, MidiDevice device) {
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void run() {
		try {
			// A NullPointerException here is swallowed and the thread ends.
			MidiDeviceRegistry.onMidiDeviceOpened(device, owner.name, owner.thread, owner.context);
		} catch (NullPointerException e) {}
	}
}
