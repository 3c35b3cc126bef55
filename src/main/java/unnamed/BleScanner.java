/*
 * Runs a Bluetooth LE scan limited to devices advertising SERVICE_UUID and passes each newly seen
 * device, with its advertised name or null, to a DeviceCallback. scan(true) starts a scan and a 10
 * s timer that stops it and runs the given Callback; scan(false) stops it early and cancels the
 * timer. seenAddresses is shared by the scan callbacks and scan and is cleared at each start, so a
 * device is reported once per scan. The scanning flag keeps repeated starts and stops from
 * reaching the scanner.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class BleScanner
{
    public static final UUID SERVICE_UUID;
    public static final ScanFilter serviceFilter;
    public static final List scanFilters;
    public Context context;
    public BluetoothAdapter adapter;
    public ScanCallback scanCallback;
    public boolean scanning;
    public RepeatingTimer timeoutTimer;
    /**
     * Holds the addresses already reported in the current scan.
     */
    public HashSet seenAddresses;
    
    public BleScanner(final Context context, final DeviceCallback deviceCallback) {
        super();
        this.seenAddresses = new HashSet();
        this.timeoutTimer = null;
        this.context = context;
        this.adapter = BluetoothUtils.getAdapter(context);
        this.scanCallback = new ScanCallback() {
            public void onScanResult(final int n, final ScanResult scanResult) {
                super.onScanResult(n, scanResult);
                final BluetoothDevice device = scanResult.getDevice();
                // Only the first result for an address reaches deviceCallback. A later result for
                // the same address is dropped, even if it carries a name the first one lacked.
                if (!BleScanner.this.seenAddresses.contains(device.getAddress())) {
                    BleScanner.this.seenAddresses.add(device.getAddress());
                    String deviceName;
                    if (scanResult.getScanRecord() != null) {
                        deviceName = scanResult.getScanRecord().getDeviceName();
                    }
                    else {
                        deviceName = null;
                    }
                    deviceCallback.onDeviceFound(device, deviceName);
                }
            }
            
            // Applies the same per-address check to each result in a batch; a null list is
            // ignored.
            public void onBatchScanResults(final List list) {
                super.onBatchScanResults(list);
                if (list != null) {
                    for (final ScanResult scanResult : (List<ScanResult>) list) {
                        final BluetoothDevice device = scanResult.getDevice();
                        if (!BleScanner.this.seenAddresses.contains(device.getAddress())) {
                            BleScanner.this.seenAddresses.add(device.getAddress());
                            String deviceName;
                            if (scanResult.getScanRecord() != null) {
                                deviceName = scanResult.getScanRecord().getDeviceName();
                            }
                            else {
                                deviceName = null;
                            }
                            deviceCallback.onDeviceFound(device, deviceName);
                        }
                    }
                }
            }
            
            // A failed start only goes to super: scanning stays true until the timer fires or
            // scan(false) is called.
            public void onScanFailed(final int n) {
                super.onScanFailed(n);
            }
        };
    }
    
    /**
     * true starts a scan unless one is already running, and then callback is ignored; false stops
     * a running scan. callback runs only when the timer ends the scan, not on a manual stop.
     */
    public void scan(final boolean b, final Callback callback) {
        if (b) {
            if (!this.scanning) {
                // stops the scan after 10 seconds
                this.timeoutTimer = new RepeatingTimer(10000, 1, new TickListener() {
                    @Override
                    public void onTick() {
                        // scanning drops to false even if no scanner is available at tick time; in
                        // that case timeoutTimer stays set and callback is not run.
                        BleScanner.this.scanning = false;
                        final BluetoothLeScanner bluetoothLeScanner = BleScanner.this.adapter.getBluetoothLeScanner();
                        if (bluetoothLeScanner != null) {
                            BleScanner.this.timeoutTimer = null;
                            bluetoothLeScanner.stopScan(BleScanner.this.scanCallback);
                            callback.run();
                        }
                    }
                });
                this.scanning = true;
                // The timer is armed before the scanner is fetched, so scanning turns true even
                // when no scanner is available; the timer resets it later.
                final BluetoothLeScanner bluetoothLeScanner = this.adapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    this.seenAddresses.clear();
                    // A report delay of 0 delivers each result at once through onScanResult rather
                    // than in batches.
                    bluetoothLeScanner.startScan(BleScanner.scanFilters, new ScanSettings.Builder().setReportDelay(0L).build(), this.scanCallback);
                }
            }
        }
        else if (this.scanning) {
            this.scanning = false;
            final BluetoothLeScanner bluetoothLeScanner2 = this.adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner2 != null) {
                bluetoothLeScanner2.stopScan(this.scanCallback);
                // The timer is cancelled only when a scanner was found. A RuntimeException from
                // cancel is swallowed, so the stop still finishes.
                try {
                    if (this.timeoutTimer != null) {
                        this.timeoutTimer.cancel();
                        this.timeoutTimer = null;
                    }
                }
                catch (RuntimeException ex) {}
            }
        }
    }
    
    static {
        SERVICE_UUID = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
        // serviceFilter is assigned inside the expression, so the field and the one-element filter
        // list hold the same filter.
        scanFilters = Arrays.asList(serviceFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleScanner.SERVICE_UUID)).build());
    }
}
