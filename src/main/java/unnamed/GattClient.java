/*
 * Tracks the GATT connection state of Bluetooth devices by address. Each connection state change
 * stores the device's BluetoothGatt and whether it is now connected, and a connect also starts
 * service discovery. Callers query isConnected and getGatt with a BluetoothDevice, and close
 * releases every stored GATT. All methods synchronize on the instance, so the callback and the
 * queries never see the two maps half updated.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.HashMap;

/**
 * GATT callback for BluetoothScanner's connectGatt calls: keeps each device's GATT by address,
 * discovers its services once connected, and tells whether it is connected.
 */
public class GattClient extends BluetoothGattCallback {
    public final Context context;
    public final HashMap<String, BluetoothGatt> gatts = new HashMap<>();
    public final HashMap<String, Boolean> connected = new HashMap<>();

    public GattClient(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String address = gatt.getDevice().getAddress();
        // The GATT is stored on every state change, including a disconnect, so getGatt keeps
        // returning it until close.
        gatts.put(address, gatt);
        boolean isConnected = newState == BluetoothProfile.STATE_CONNECTED;
        connected.put(address, isConnected);
        if (isConnected) {
            try {
                // A SecurityException, which Android throws when the Bluetooth permission is
                // missing, is swallowed. The device then stays marked connected without discovery.
                gatt.discoverServices();
            } catch (SecurityException e) {
            }
        }
    }

    public synchronized boolean isConnected(BluetoothDevice device) {
        Boolean c = connected.get(device.getAddress());
        // An address never seen maps to null and counts as not connected.
        return c != null && c;
    }

    public synchronized BluetoothGatt getGatt(BluetoothDevice device) {
        return gatts.get(device.getAddress());
    }

    // Closes every GATT connection and forgets them.
    public synchronized void close() {
        for (BluetoothGatt gatt : gatts.values()) {
            try {
                // A SecurityException from one GATT is swallowed so the loop still closes the
                // rest.
                gatt.close();
            } catch (SecurityException e) {
            }
        }
        gatts.clear();
        connected.clear();
    }
}
