package unnamed;

import static org.junit.Assert.assertEquals;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.UsbHostShadows;

/** USB-MIDI event packets read from a device's bulk IN endpoint reach the app's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbHostShadows.Connection.class})
public class UsbMidiReaderTest {

    @Test
    public void packetsAreDecodedIntoEvents() throws Exception {
        UsbDeviceConnection connection = new UsbDeviceConnection(null);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface midi = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        UsbHostShadows.Connection.of(connection).receive(MidiInputReceiverTest.bytes(
                0x29, 0x90, 60, 100,   // cable 2: note on
                0x28, 0x80, 60, 0,     // note off
                0x2B, 0xB1, 7, 64,     // control change on channel 1
                0x24, 0xF0, 0x7E, 0x7F,  // sysex start ...
                0x26, 0x06, 0xF7, 0));   // ... and its last two bytes
        MidiEventRecorder events = new MidiEventRecorder();
        UsbMidiReader reader = new UsbMidiReader(new UsbInterfaceSession(null, connection, midi, in), events);

        assertEquals(Arrays.asList(
                "on 2 0 60 100",
                "off 2 0 60 0",
                "cc 2 1 7 64",
                "sysex 2 5"), events.await(4));
        reader.stopReader();
    }
}
