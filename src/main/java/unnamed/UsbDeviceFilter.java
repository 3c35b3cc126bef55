package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used to describe USB devices for USB host mode.
 * The {@link #matches(UsbDevice)} method tests whether this
 * UsbDeviceFilter matches a given {@link android.hardware.usb.UsbDevice}.
 */
public final class UsbDeviceFilter {
    // USB Vendor ID (or -1 for unspecified)
    public final int mVendorId;
    // USB Product ID (or -1 for unspecified)
    public final int mProductId;
    // USB device or interface class (or -1 for unspecified)
    public final int mClass;
    // USB device subclass (or -1 for unspecified)
    public final int mSubclass;
    // USB device protocol (or -1 for unspecified)
    public final int mProtocol;

    public UsbDeviceFilter(int vid, int pid, int clasz, int subclass, int protocol) {
        mVendorId = vid;
        mProductId = pid;
        mClass = clasz;
        mSubclass = subclass;
        mProtocol = protocol;
    }


    /**
     * Every parser event goes to parseFilter; non-start tags report -1 attributes and yield null.
     * A parse or read error ends the scan but keeps filters found so far; the list is
     * unmodifiable.
     */
    public static List loadFilters(Context context) {
        XmlPullParser parser = context.getResources().getXml(ResourceIds6.defaultResourceId);
        List deviceFilters = new ArrayList();

        try {
            int eventType = 0;
            for (boolean flag = true; flag; flag = eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();

                UsbDeviceFilter deviceFilter = UsbDeviceFilter.parseFilter(parser);
                if (deviceFilter != null) {
                    deviceFilters.add(deviceFilter);
                }
            }
        } catch (XmlPullParserException pullParserException) {
        } catch (IOException ioException) {
        }
        return Collections.unmodifiableList(deviceFilters);
    }

    // Reads a filter from the attributes of the current tag; null if none of them is set.
    public static UsbDeviceFilter parseFilter(XmlPullParser parser) {
        int vid = -1;
        int pid = -1;
        int clasz = -1;
        int subclass = -1;
        int protocol = -1;

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);

            // All attribute values are ints
            int value = Integer.parseInt(parser.getAttributeValue(i));

            if ("vendor-id".equals(name)) {
                vid = value;
            } else if ("product-id".equals(name)) {
                pid = value;
            } else if ("class".equals(name)) {
                clasz = value;
            } else if ("subclass".equals(name)) {
                subclass = value;
            } else if ("protocol".equals(name)) {
                protocol = value;
            }
        }

        // An attribute set to -1 counts as absent.
        if (vid == -1 && pid == -1 && clasz == -1 && subclass == -1 && protocol == -1) {
            return null;
        }

        return new UsbDeviceFilter(vid, pid, clasz, subclass, protocol);
    }

    // Compare to see if potential filter match
    public final boolean matchesClass(int clasz, int subclass, int protocol) {
        // -1 in a field matches any value; a filter with no class fields matches every class
        // triple.
        return ((mClass == -1 || clasz == mClass) &&
                (mSubclass == -1 || subclass == mSubclass) &&
                (mProtocol == -1 || protocol == mProtocol));
    }

    // Check if filter matches the usb device object.
    public boolean matches(UsbDevice device) {
        // Vendor and product must match when set; the class triple may then match the device
        // itself or any one of its interfaces.
        if (mVendorId != -1 && device.getVendorId() != mVendorId) {
            return false;
        }
        if (mProductId != -1 && device.getProductId() != mProductId) {
            return false;
        }

        // Check against the class/subclass/protocol.
        if (matchesClass(device.getDeviceClass(),
                device.getDeviceSubclass(),
                device.getDeviceProtocol())) {
            return true;
        }

        // if device doesn't match, check the interfaces.
        int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            UsbInterface iface = device.getInterface(i);

            if (matchesClass(iface.getInterfaceClass(),
                    iface.getInterfaceSubclass(),
                    iface.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The filters that match the device; empty when none does.
     */
    public static List<UsbDeviceFilter> findMatches(UsbDevice device, List<UsbDeviceFilter> filters) {
        List<UsbDeviceFilter> found = new ArrayList<UsbDeviceFilter>();
        for (UsbDeviceFilter filter : filters) {
            if (filter.matches(device)) {
                found.add(filter);
            }
        }
        return found;
    }}
