package unnamed;

import static org.junit.Assert.assertEquals;

import android.media.midi.MidiOutputPort;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.MidiServiceShadows;

/** Bytes from a MIDI device's output port reach the app's listener as MIDI events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MidiServiceShadows.Output.class})
public class MidiInputReceiverTest {

    @Test
    public void byteStreamIsParsedIntoEvents() throws Exception {
        MidiEventRecorder events = new MidiEventRecorder();
        MidiOutputPort port = MidiServiceShadows.newOutputPort(1);
        MidiInputReceiver receiver = new MidiInputReceiver(port, events, null);

        byte[] stream = bytes(
                0x90, 60, 100,                 // note on
                62, 90,                        // running status: another note on
                0x80, 60, 0,                   // note off
                0xF0, 0x7E, 0x7F, 0x06, 0xF7,  // sysex, skipped
                0xB2, 7, 64,                   // control change
                0x90, 62, 0);                  // note on at velocity 0 is a note off
        MidiServiceShadows.Output.of(port).deliver(Arrays.copyOf(stream, 10), 0);
        // the rest comes in a second packet, cut inside the sysex
        MidiServiceShadows.Output.of(port).deliver(Arrays.copyOfRange(stream, 10, stream.length), 0);
        receiver.close();

        assertEquals(Arrays.asList(
                "on 1 0 60 100",
                "on 1 0 62 90",
                "off 1 0 60 0",
                "cc 1 2 7 64",
                "off 1 0 62 0"), events.list());
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }
}
