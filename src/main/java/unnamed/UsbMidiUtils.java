/*
 * Scans a USB device's interfaces and keeps those that some filter in the list accepts by vendor,
 * product and class triple. For each kept interface it picks the first bulk endpoint in the wanted
 * direction. createInputPorts wraps that endpoint in a UsbInterfaceSession and a UsbMidiReader
 * tied to the listener. createOutputPorts wraps it in an OutputPortHandle on the same connection.
 * Both return sets in interface order.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the MIDI interfaces of a USB device (those a device filter matches) and opens a reader on
 * each bulk IN endpoint and an output on each bulk OUT endpoint.
 */
public abstract class UsbMidiUtils {

    public static boolean matches(UsbDevice device, UsbInterface iface, List filters) {
        for (Object o : filters) {
            UsbDeviceFilter f = (UsbDeviceFilter) o;
            // A value of -1 in a filter's vendor or product id matches any device. The first
            // filter that passes all three tests wins, and an empty filter list matches nothing.
            if ((f.mVendorId == -1 || f.mVendorId == device.getVendorId())
                    && (f.mProductId == -1 || f.mProductId == device.getProductId())
                    && f.matchesClass(iface.getInterfaceClass(), iface.getInterfaceSubclass(), iface.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    public static UsbEndpoint findBulkEndpoint(UsbInterface iface, int direction) {
        for (int e = 0; e < iface.getEndpointCount(); e++) {
            UsbEndpoint ep = iface.getEndpoint(e);
            // Interrupt, control and isochronous endpoints are skipped. A null result means the
            // interface has no bulk endpoint in that direction, and the callers then make no port
            // for it.
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    // UsbMidiReader per matching interface with a bulk IN endpoint; each starts reading at once
    public static Set createInputPorts(UsbDevice device, UsbDeviceConnection connection, List filters, MidiEventListener listener) {
        // LinkedHashSet keeps ports in interface index order, so interface 0's reader comes first.
        Set ports = new LinkedHashSet();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (!matches(device, iface, filters)) continue;
            UsbEndpoint in = findBulkEndpoint(iface, UsbConstants.USB_DIR_IN);
            if (in != null) {
                ports.add(new UsbMidiReader(new UsbInterfaceSession(device, connection, iface, in), listener));
            }
        }
        return ports;
    }

    // OutputPortHandle per matching interface with a bulk OUT endpoint
    public static Set createOutputPorts(UsbDevice device, UsbDeviceConnection connection, List filters) {
        Set ports = new LinkedHashSet();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (!matches(device, iface, filters)) continue;
            UsbEndpoint out = findBulkEndpoint(iface, UsbConstants.USB_DIR_OUT);
            if (out != null) {
                ports.add(new OutputPortHandle(connection, iface, out));
            }
        }
        return ports;
    }

    /**
     * The product string, else the manufacturer's; null when the device gives neither.
     */
    public static String getProductName(UsbDevice device, UsbDeviceConnection connection) {
        String name = device.getProductName();
        // An empty product string falls back just as null does; the manufacturer name may itself
        // be null.
        if (name == null || name.length() == 0) {
            name = device.getManufacturerName();
        }
        return name;
    }
}
