package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A bonded Bluetooth LE device that offers the BLE-MIDI service is reported once connected. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {

    @Test
    public void bondedMidiDeviceIsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionRequest.permissionName(5));
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(pad).setName("Pad");
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        List<String> found = Collections.synchronizedList(new ArrayList<>());

        BluetoothScanner scanner = new BluetoothScanner(app, manager, (device, name) -> found.add(name), address -> {});
        List<BluetoothGatt> gatts = shadowOf(pad).getBluetoothGatts();
        for (int i = 0; i < 200 && gatts.isEmpty(); i++) Thread.sleep(10);
        BluetoothGatt gatt = gatts.get(0);
        shadowOf(gatt).addDiscoverableService(
                new BluetoothGattService(BluetoothScanner.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(pad.getAddress());
        // the next pass, 2 s on, sees the connection and the service
        for (int i = 0; i < 400 && found.isEmpty(); i++) Thread.sleep(10);
        scanner.stop();

        assertEquals(Collections.singletonList("Pad"), found);
    }
}
