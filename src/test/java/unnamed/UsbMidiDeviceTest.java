package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.UsbHostShadows;

/** A USB MIDI controller plugged in: once permitted, it plays into the app and the app plays to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbHostShadows.Manager.class, UsbHostShadows.Connection.class})
public class UsbMidiDeviceTest {

    @Test
    public void pluggedInDevicePlaysBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbDeviceManager.delayPermissionCheck = false;
        MidiDeviceRegistry2.hotPlugEnabled = false;
        MidiEventRecorder events = new MidiEventRecorder();
        List<UsbDeviceHolder> attached = Collections.synchronizedList(new ArrayList<>());
        MidiDeviceRegistry2.init(app, null, events, e -> { throw new AssertionError(e); },
                attached::add, holder -> attached.remove(holder));

        UsbDevice keys = UsbHostShadows.newMidiDevice("/dev/bus/usb/001/002", "Keys");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(keys, false);
        // the scanner finds it, asks permission, and the answer comes through the main looper
        for (int i = 0; i < 300 && attached.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        UsbDeviceHolder holder = attached.get(0);
        assertEquals("Keys", holder.getName());
        assertEquals(1, LegacyMidiDeviceList.count());

        UsbHostShadows.Connection usb = UsbHostShadows.Connection.of(holder.connection);
        usb.receive(MidiInputReceiverTest.bytes(
                0x09, 0x90, 48, 80,      // note on
                0x0B, 0xB1, 7, 64,       // control change on channel 1
                0x04, 0xF0, 0x7E, 0x7F,  // sysex start ...
                0x06, 0x06, 0xF7, 0));   // ... and its last two bytes
        assertEquals(Arrays.asList("on 0 0 48 80", "cc 0 1 7 64", "sysex 0 5"), events.await(3));

        holder.getDriver().onReset(0, 3, 7, 100);
        for (int i = 0; i < 200 && usb.sent.isEmpty(); i++) Thread.sleep(10);
        assertEquals(Arrays.toString(MidiInputReceiverTest.bytes(0x0B, 0xB3, 7, 100)), Arrays.toString(usb.sent.get(0)));

        MidiDeviceRegistry2.release(true);
        assertEquals(0, LegacyMidiDeviceList.count());
    }
}
