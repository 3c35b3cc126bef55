/*
 * Callback for a granted USB device that is no longer listed.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * Told by UsbDeviceManager of a granted USB device that has left the device list.
 */
public interface DetachListener {
    void onDetached(UsbDevice device);
}
