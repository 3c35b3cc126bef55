/*
 * Reads the properties Bundle of an android.media.midi MidiDeviceInfo for the Bluetooth or USB
 * device behind it and for a display name. Nothing is cached: each call reads the Bundle again.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;

/**
 * Reads what MidiManager tells of a device from its properties.
 */
public abstract class MidiDeviceUtils {

    public static BluetoothDevice getBluetoothDevice(MidiDeviceInfo info) {
        // Null when the Bundle has no entry under that key; getUsbDevice behaves the same way.
        return info.getProperties().getParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE, BluetoothDevice.class);
    }

    public static UsbDevice getUsbDevice(MidiDeviceInfo info) {
        return info.getProperties().getParcelable(MidiDeviceInfo.PROPERTY_USB_DEVICE, UsbDevice.class);
    }

    /**
     * The device name; without one, manufacturer and product; null when none is given.
     */
    public static String getDisplayName(MidiDeviceInfo info) {
        Bundle p = info.getProperties();
        String name = p.getString(MidiDeviceInfo.PROPERTY_NAME);
        // An empty name counts as missing; empty manufacturer or product strings are still used
        // below.
        if (name != null && name.length() > 0) {
            return name;
        }
        String manufacturer = p.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);
        String product = p.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        // Example: manufacturer A and product B give "A B"; with only one of them, that one is
        // returned alone.
        if (manufacturer != null && product != null) {
            return manufacturer + " " + product;
        }
        return product != null ? product : manufacturer;
    }
}
