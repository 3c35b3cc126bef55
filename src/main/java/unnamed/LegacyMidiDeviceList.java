/*
 * Static pass-through to MidiDeviceRegistry2 with a count and indexed lookup, so a list can walk
 * indices 0 to count() - 1.
 */
package unnamed;

/**
 * The USB MIDI devices the app drives itself (MidiDeviceRegistry2), for the settings list.
 */
public abstract class LegacyMidiDeviceList {
    public static int count() {
        return MidiDeviceRegistry2.getBaseDeviceCount();
    }

    public static UsbDeviceHolder get(int index) {
        return MidiDeviceRegistry2.getDevice(index);
    }
}
