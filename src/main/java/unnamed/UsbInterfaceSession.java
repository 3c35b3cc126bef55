/*
 * Groups a USB device, its open connection, one interface and that interface's input endpoint, and
 * claims the interface as the last step of construction. A null endpoint stops construction before
 * any claim, and releaseInterface gives the claim back.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbInterfaceSession
{
    public final UsbDevice device;
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint inputEndpoint;

    public final void claimInterface()
    {
        // Passing true for force asks Android to detach a kernel driver from the interface if one
        // is attached.
        connection.claimInterface(usbInterface, true);
    }

    public void releaseInterface()
    {
        connection.releaseInterface(usbInterface);
    }

    public UsbInterfaceSession(UsbDevice usbdevice, UsbDeviceConnection usbdeviceconnection, UsbInterface usbinterface, UsbEndpoint usbendpoint)
    {
        device = usbdevice;
        connection = usbdeviceconnection;
        usbInterface = usbinterface;
        inputEndpoint = usbendpoint;
        // Check.fail runs first; if it returns, throw null raises a NullPointerException, so a
        // session is never built with a null endpoint.
        if(usbendpoint == null)
        {
            Check.fail("Input endpoint was not found.");
            throw null;
        }
        claimInterface();
    }
}
