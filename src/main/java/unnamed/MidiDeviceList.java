/*
 * Static forwards to MidiDeviceRegistry with no state of their own, so counts and indexes always
 * follow the registry; get expects an index below count.
 */
package unnamed;

/**
 * The devices opened through MidiManager (MidiDeviceRegistry), for the settings list.
 */
public abstract class MidiDeviceList {
    public static int count() {
        return MidiDeviceRegistry.getDeviceCount();
    }

    public static MidiDeviceHolder get(int index) {
        return MidiDeviceRegistry.getDevice(index);
    }

    // these and the USB ones together
    public static int totalCount() {
        return MidiDeviceRegistry.getTotalCount();
    }
}
