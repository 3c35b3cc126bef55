/*
 * Watches bonded Bluetooth devices for the GATT service SERVICE_UUID. The constructor creates a
 * GattClient and starts a low-priority ScanThread whose loop calls scanDevices every 2 seconds.
 * Each pass drops addresses that are no longer bonded or whose reported device disconnected, opens
 * an auto-connecting GATT link to each new bonded address, and reports devices whose connected
 * GATT exposes the service to deviceListener. Reported addresses that get dropped go to
 * removalListener, and so does every one of them when Bluetooth is off or nothing is bonded. stop
 * ends the thread before closing the GattClient.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class BluetoothScanner {
    public Context context;
    public final ScanThread scanThread;
    public GattClient gattManager;
    public static final UUID SERVICE_UUID = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");

    public static UUID getServiceUuid() {
        return SERVICE_UUID;
    }

    public final class ScanThread extends Thread {
        public DeviceCallback deviceListener;
        public BluetoothManager bluetoothManager;

        /**
         * Addresses already given a connectGatt call; an address stays here, and is not connected
         * again, until a pass drops it.
         */
        public HashSet connectAttempted;
        public Context context;
        /**
         * Addresses whose GattClient connection yielded a BluetoothGatt; the service check runs
         * only on the pass that adds them.
         */
        public HashSet gattOpened;
        /**
         * Addresses already reported to deviceListener; only these are announced to
         * removalListener when dropped.
         */
        public HashSet serviceFound;
        public MessageListener removalListener;
        public boolean stopRequested;
        /**
         * Collects addresses during the loop over connectAttempted, so the three sets change only
         * after the loop, which avoids a ConcurrentModificationException.
         */
        public HashSet pendingRemoval;

        public ScanThread(Context pContext, BluetoothManager pBluetoothManager, DeviceCallback pDeviceListener, MessageListener pRemovalListener) {
            this.connectAttempted = new HashSet();
            this.gattOpened = new HashSet();
            this.serviceFound = new HashSet();
            this.pendingRemoval = new HashSet();
            this.context = pContext;
            this.bluetoothManager = pBluetoothManager;
            this.deviceListener = pDeviceListener;
            this.removalListener = pRemovalListener;
            this.stopRequested = false;
        }

        public boolean hasPermission() {
            return PermissionRequest.hasPermission(5, this.context);
        }

        public synchronized void scanDevices() {
            if (BluetoothUtils.isBluetoothEnabled(this.context)) {
                BluetoothAdapter adapter = ((BluetoothManager) this.context.getSystemService("bluetooth")).getAdapter();
                if (!hasPermission()) {
                    return;
                }
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                if (bondedDevices.size() > 0) {
                    // A known address is kept while it is still bonded and either was never
                    // reported or is still connected. Otherwise it goes to pendingRemoval, and to
                    // removalListener if it was reported. Removing it from all sets lets a later
                    // pass connect to it again.
                    if (this.connectAttempted.size() > 0) {
                        for (String str2 : (HashSet<String>) this.connectAttempted) {
                            Iterator<BluetoothDevice> it = bondedDevices.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    BluetoothDevice next = it.next();
                                    if (!str2.equals(next.getAddress())) {
                                        continue;
                                    }
                                    if (!this.serviceFound.contains(str2) || BluetoothScanner.this.gattManager.isConnected(next)) {
                                        break;
                                    }
                                    this.removalListener.onMessage(str2);
                                }
                                this.pendingRemoval.add(str2);
                                if (this.serviceFound.contains(str2)) {
                                    this.removalListener.onMessage(str2);
                                }
                                break;
                            }
                        }
                        this.connectAttempted.removeAll(this.pendingRemoval);
                        this.gattOpened.removeAll(this.pendingRemoval);
                        this.serviceFound.removeAll(this.pendingRemoval);
                        this.pendingRemoval.clear();
                    }
                    for (BluetoothDevice bluetoothDevice : bondedDevices) {
                        String address = bluetoothDevice.getAddress();
                        // Addresses for which MidiDeviceRegistry.isPending returns true are
                        // skipped on this pass.
                        if (!MidiDeviceRegistry.isPending(address)) {
                            boolean contains = this.connectAttempted.contains(address);
                            boolean contains2 = this.gattOpened.contains(address);
                            boolean contains3 = this.serviceFound.contains(address);
                            // The address is marked before connecting, so it gets one connectGatt
                            // call with autoConnect true and GattClient as the callback.
                            if (!contains) {
                                this.connectAttempted.add(address);
                                if (!hasPermission()) {
                                    return;
                                }
                                bluetoothDevice.connectGatt(this.context, true, BluetoothScanner.this.gattManager);
                            }
                            // A device that is connected but lacks the service at this check stays
                            // in gattOpened and is not checked again until it is dropped.
                            if (!contains2 && BluetoothScanner.this.gattManager.isConnected(bluetoothDevice)) {
                                BluetoothGatt gatt = BluetoothScanner.this.gattManager.getGatt(bluetoothDevice);
                                if (gatt != null) {
                                    this.gattOpened.add(address);
                                }
                                if (gatt != null && gatt.getService(BluetoothScanner.getServiceUuid()) != null) {
                                    if (!hasPermission()) {
                                        return;
                                    }
                                    this.deviceListener.onDeviceFound(bluetoothDevice, bluetoothDevice.getName());
                                    this.serviceFound.add(address);
                                }
                            }
                        }
                    }
                    return;
                }
            }
            // Bluetooth is off or nothing is bonded: drop everything known so far
            if (this.connectAttempted.size() > 0) {
                for (String str : (HashSet<String>) this.serviceFound) {
                    this.removalListener.onMessage(str);
                }
                BluetoothScanner.this.gattManager.close();
                this.connectAttempted.clear();
                this.gattOpened.clear();
                this.serviceFound.clear();
            }
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            super.run();
            // An exception from a pass ends the loop for good, since continue re-tests
            // stopRequested, which is now true. An interrupted sleep only starts the next pass
            // early.
            while (!this.stopRequested) {
                try {
                    scanDevices();
                } catch (Exception e) {
                    this.stopRequested = true;
                    continue;
                }
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public BluetoothScanner(Context context, BluetoothManager bluetoothManager, DeviceCallback deviceListener, MessageListener removalListener) {
        this.context = context;
        // The GattClient must exist before the thread starts, because scanDevices uses it on the
        // first pass.
        this.gattManager = new GattClient(context);
        this.scanThread = new ScanThread(this.context, bluetoothManager, deviceListener, removalListener);
        this.scanThread.setPriority(1);
        this.scanThread.start();
    }

    public void stop() {
        // Polls in 100 ms steps until the current pass and its sleep end, which can take about 2
        // seconds plus one pass. The GattClient is closed and cleared only once the thread is
        // gone.
        this.scanThread.stopRequested = true;
        while (this.scanThread.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        this.gattManager.close();
        this.gattManager = null;
    }
}
