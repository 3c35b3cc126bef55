/*
 * Default methods answer hasInput with hasPorts and hasOutput with hasSynth, so implementers
 * supply those two and getName.
 */
package unnamed;

/**
 * MidiDeviceHolder as a device row: its receivers are the input, its sender the output.
 */
public interface MidiDeviceEntry extends MidiDeviceInfo {
    boolean hasPorts();
    boolean hasSynth();

    default boolean hasInput() { return hasPorts(); }

    default boolean hasOutput() { return hasSynth(); }
}
