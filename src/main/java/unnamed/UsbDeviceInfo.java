/*
 * Adapts a device with a name, a driver and a session to MidiDeviceInfo through default methods,
 * so implementers supply only those three.
 */
package unnamed;

/**
 * UsbDeviceHolder as a device row: its reader session is the input, its driver the output.
 */
public interface UsbDeviceInfo extends MidiDeviceInfo {
    String getDeviceName();
    boolean hasDriver();
    boolean hasSession();

    default String getName() { return getDeviceName(); }

    default boolean hasInput() { return hasSession(); }

    default boolean hasOutput() { return hasDriver(); }
}
