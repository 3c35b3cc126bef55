/*
 * Lets the list show name and direction alike for both device kinds; implementers must answer all
 * three methods.
 */
package unnamed;

/**
 * One row of the settings' MIDI device list: an opened MidiManager device (MidiDeviceEntry) or a
 * USB one (UsbDeviceInfo). Input is what the app receives from the device, output what it sends.
 */
public interface MidiDeviceInfo {
    String getName();
    boolean hasInput();
    boolean hasOutput();
}
