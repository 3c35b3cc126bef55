/*
 * It has one abstract method, so a lambda or a method reference can implement it.
 */
package unnamed;

/**
 * Told of each MIDI device MidiDeviceRegistry has opened and registered.
 */
public interface SessionRegistry {
    void onSession(MidiDeviceHolder holder);
}
