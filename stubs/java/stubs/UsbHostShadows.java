/*
 * Manager answers permission requests at once from the shared grant flag. Each Connection keeps
 * its own sent list and incoming queue, which tests reach through Connection.of on the real
 * UsbDeviceConnection.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Parcelable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for the USB host (android.hardware.usb) where Robolectric's shadows fall short:
 * Manager answers requestPermission (granting unless grant is false) through the app's
 * PendingIntent, as the system's dialog would; Connection makes bulkTransfer direction-aware: an
 * OUT transfer is kept in sent, an IN transfer waits up to its timeout for a packet the test queued
 * with receive, else returns -1 like the platform. Register both in the Robolectric config.
 */
public final class UsbHostShadows {
    public static volatile boolean grant = true;

    /**
     * A USB MIDI device as the platform lists it: one MIDI streaming interface (audio class,
     * subclass 3) with a bulk IN (0x81) and a bulk OUT (0x02) endpoint of 64 bytes.
     */
    public static UsbDevice newMidiDevice(String name, String product) {
        UsbInterface midi = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midi.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "MIDI", 0, 50);
        config.setInterfaces(new Parcelable[] {midi});
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[] {IUsbSerialReader.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : "0");
        return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Maker", product, "1.0",
                new UsbConfiguration[] {config}, "0", false, false, true, false, false).build(serial);
    }

    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Resetter
        public static void reset() {
            ShadowUsbManager.reset();
            grant = true;
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            if (grant) grantPermission(device);
            Intent fill = new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, grant);
            try {
                // The reply is sent before requestPermission returns, whereas on a device it
                // arrives later, once the user has answered the dialog.
                pi.send(RuntimeEnvironment.getApplication(), 0, fill);
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
        public final List<byte[]> sent = new ArrayList<>();

        @Override
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Override
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                byte[] copy = new byte[length];
                System.arraycopy(buffer, offset, copy, 0, length);
                synchronized (sent) {
                    sent.add(copy);
                }
                return length;
            }
            try {
                byte[] packet = timeout > 0 ? incoming.poll(timeout, TimeUnit.MILLISECONDS) : incoming.take();
                if (packet == null) return -1;
                int n = Math.min(length, packet.length);
                System.arraycopy(packet, 0, buffer, offset, n);
                return n;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        /** Queues bytes the device sends to the app (what the next IN transfer reads). */
        public void receive(byte[] packet) {
            incoming.add(packet);
        }

        public static Connection of(UsbDeviceConnection connection) {
            return Shadow.extract(connection);
        }
    }
}
