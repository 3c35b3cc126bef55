/*
 * A single-method callback that receives the USB device once its permission has been granted.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * Told by UsbDeviceManager of a USB device whose permission was granted.
 */
public interface AttachListener {
    void onAttached(UsbDevice device);
}
