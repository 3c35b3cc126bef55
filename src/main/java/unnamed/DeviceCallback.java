/*
 * Callback that reports a found Bluetooth device together with a model string.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public interface DeviceCallback
{
	public void onDeviceFound(BluetoothDevice device, String model);
}
