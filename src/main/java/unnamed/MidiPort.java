/*
 * NONE holds MidiAddress.EMPTY, so MidiAddress has to implement this interface.
 */
package unnamed;

/**
 * Where MIDI output goes: a route (MidiAddress) with an output cable and a channel. NONE goes
 * nowhere.
 */
public interface MidiPort {
    MidiPort NONE = MidiAddress.EMPTY;

    // a resolved output cable and a channel
    boolean isOpen();
}
