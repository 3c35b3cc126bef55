/*
 * Watches USB devices from a low-priority background thread that polls the device list about once
 * a second. Newly seen devices that match the loaded filters are queued, and permission is
 * requested for one device at a time. permissionPending blocks the next request until
 * PermissionReceiver reports an answer through permissionDone. On a grant, the receiver records
 * the device in devicesByName and calls the attach listener. When a known device leaves the list,
 * it is dropped from devicesByName, and the detach listener runs only if the device had been
 * granted. The thread starts in the constructor and ends through shutdown or the first exception
 * thrown by a scan.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public final class UsbDeviceManager {
    public final DeviceScanner scanner;
    public final Queue<UsbDevice> pendingDevices;
    public final HashMap<String, UsbDevice> devicesByName;

    public Context context;
    public static boolean delayPermissionCheck;
    /**
     * Static, so a suppression applies to every manager. It is consulted only when
     * delayPermissionCheck is set.
     */
    public static HashSet<String> suppressedDevices = new HashSet<>(8);

    public PermissionReceiver receiver;
    /**
     * Written both by the scanner thread and by the receiver callback.
     */
    public volatile boolean permissionPending;

    public static void suppressDevice(String candidate) {
        suppressedDevices.add(candidate);
    }

    public static void unsuppressDevice(String candidate) {
        suppressedDevices.remove(candidate);
    }

    public UsbDeviceManager(Context context, UsbManager usbManager,
                            ErrorListener errorListener,
                            AttachListener attachListener,
                            DetachListener detachListener) {
        this.context = context;
        this.pendingDevices = new LinkedList<>();
        this.permissionPending = false;
        this.devicesByName = new HashMap<>();

        scanner = new DeviceScanner(context,
                usbManager,
                errorListener,
                attachListener,
                detachListener);

        scanner.setPriority(Thread.MIN_PRIORITY);
        // Scanning begins before the constructor returns.
        scanner.start();
    }

    public void permissionDone() {
        this.permissionPending = false;
    }

    public void shutdown() {
        scanner.stopRequested = true;

        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }

        // Polls every 100 ms until the thread ends. This can take a full scan plus the thread's
        // one-second pause, and longer when delayPermissionCheck adds a second per device.
        while (scanner.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                // Nothing to do here.
            }
        }

        receiver = null;
    }

    public final class DeviceScanner extends Thread {
        public Context context;
        public UsbManager usbManager;
        public ErrorListener errorListener;
        public AttachListener attachListener;
        public DetachListener detachListener;
        public Set<String> knownDevices;
        public Set<String> removedDevices;
        public boolean stopRequested;
        public List<UsbDeviceFilter> deviceFilters;

        public DeviceScanner(Context context, final UsbManager usbManager,
                             ErrorListener errorListener,
                             AttachListener attachListener,
                             DetachListener detachListener) {
            this.context = context;
            this.usbManager = usbManager;
            this.errorListener = errorListener;
            this.attachListener = attachListener;
            this.detachListener = detachListener;

            this.knownDevices = new HashSet<String>();
            this.removedDevices = new HashSet<String>();
            this.stopRequested = false;
            this.deviceFilters = UsbDeviceFilter.loadFilters(context);
        }

        public synchronized boolean scanDevices() {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            boolean wasSleeping = false;
            for (String deviceName : deviceList.keySet()) {
                if (removedDevices.contains(deviceName)) {
                    continue;
                }

                // With delayPermissionCheck, each listed device costs a one-second sleep, after
                // which suppressed names and devices that are already gone are skipped. The sleep
                // lets run skip its own pause.
                if (delayPermissionCheck) {
                    try {
                        Thread.sleep(1000);
                        wasSleeping = true;
                    } catch (final InterruptedException irq) {
                    }

                    if (suppressedDevices.contains(deviceName) ||
                            !usbManager.getDeviceList().containsKey(deviceName)) {
                        continue;
                    }
                }

                if (!knownDevices.contains(deviceName)) {
                    // The name is recorded whether or not a filter matches, so each attached
                    // device is checked and queued at most once until it leaves the list.
                    knownDevices.add(deviceName);

                    final UsbDevice usbDevice = deviceList.get(deviceName);
                    if (UsbDeviceFilter.findMatches(usbDevice, deviceFilters).size() > 0) {
                        synchronized (pendingDevices) {
                            pendingDevices.add(usbDevice);
                        }
                    }
                }
            }

            for (String deviceName : knownDevices) {
                if (!deviceList.containsKey(deviceName)) {
                    removedDevices.add(deviceName);
                    final UsbDevice usbDevice = devicesByName.remove(deviceName);
                    // Only granted devices appear in devicesByName, so a denied or never-granted
                    // device is removed without a detach call.
                    if (usbDevice != null) {
                        detachListener.onDetached(usbDevice);
                    }
                }
            }

            // Names are removed after the loop, because removing from knownDevices while iterating
            // it would throw ConcurrentModificationException. A device that comes back later is
            // treated as new and queued again.
            knownDevices.removeAll(removedDevices);
            removedDevices.clear();
            return wasSleeping;
        }

        @Override
        public void run() {
            super.run();
            while (!stopRequested) {
                boolean wasSleeping = false;
                try {
                    wasSleeping = scanDevices();
                } catch (final Exception e) {
                    // An exception ends the thread: continue jumps to the loop test, which now
                    // fails.
                    stopRequested = true;
                    continue;
                }

                synchronized (pendingDevices) {
                    // Only one permission request is outstanding at a time; later devices wait in
                    // the queue.
                    if (!pendingDevices.isEmpty() && !permissionPending) {
                        permissionPending = true;

                        final UsbDevice usbDevice = pendingDevices.remove();
                        final String actionName = "com.jalvilix.usbmidi.USB_PERMISSION_GRANTED_ACTION";
                        // Every request reuses request code 0 and the same action. The mutable
                        // flag lets the system add the grant result extra to the intent.
                        final PendingIntent permissionIntent = PendingIntent.getBroadcast(
                                context,
                                0,
                                IntentFactory.createActionIntent(actionName, context),
                                PendingIntent.FLAG_MUTABLE);

                        // A single receiver is registered once and pointed at each new device,
                        // which works because only one request is pending at a time.
                        if (receiver == null) {
                            receiver = new PermissionReceiver(usbDevice.getDeviceName(),
                                    usbDevice, attachListener);
                            // From API 33 the export flag argument is passed, so the receiver
                            // stays closed to other apps.
                            if (Build.VERSION.SDK_INT >= 33) {
                                context.registerReceiver(receiver,
                                        IntentFactory.createFilter(actionName),
                                        Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                context.registerReceiver(receiver,
                                        IntentFactory.createFilter(actionName));
                            }
                        } else {
                            receiver.device = usbDevice;
                            receiver.deviceName = usbDevice.getDeviceName();
                        }

                        try {
                            usbManager.requestPermission(usbDevice, permissionIntent);
                        } catch (final Exception e) {
                            // Clearing the flag lets the next queued device be tried; the failed
                            // device is not queued again.
                            permissionPending = false;
                            errorListener
                                    .onError(new RuntimeException("ERROR: Unable to request " +
                                            "permission for USB device (" + e.getMessage() +
                                            ")", e));
                        }
                    }
                }

                // Skipped when the scan already slept, so delayed mode does not add another
                // second.
                if (!wasSleeping) {
                    try {
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }
    }

    public final class PermissionReceiver extends BroadcastReceiver {
        public UsbDevice device;
        public String deviceName;
        public final AttachListener attachListener;

        public PermissionReceiver(String deviceName, UsbDevice device,
                                  AttachListener attachListener) {
            this.deviceName = deviceName;
            this.device = device;
            this.attachListener = attachListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalvilix.usbmidi.USB_PERMISSION_GRANTED_ACTION".equals(action)) {
                // A missing extra counts as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (attachListener != null && device != null) {
                        devicesByName.put(deviceName, device);
                        attachListener.onAttached(device);
                    }
                }

                // Called for a grant and a denial alike, so the scanner moves on to the next
                // queued device.
                permissionDone();
            }
        }
    }
}
