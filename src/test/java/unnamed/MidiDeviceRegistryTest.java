package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import stubs.MidiServiceShadows;

/** A MIDI device Android reports is connected: it plays into the app, and the app plays to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MidiServiceShadows.Manager.class, MidiServiceShadows.Device.class,
        MidiServiceShadows.Input.class, MidiServiceShadows.Output.class})
public class MidiDeviceRegistryTest {

    @Test
    public void connectedDevicePlaysBothWays() throws Exception {
        MidiServiceShadows.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        MidiEventRecorder events = new MidiEventRecorder();
        List<MidiDeviceHolder> attached = Collections.synchronizedList(new ArrayList<>());
        MidiDeviceRegistry.init(app, null, events, e -> { throw new AssertionError(e); },
                attached::add, holder -> attached.remove(holder));

        MidiDeviceInfo keys = MidiServiceShadows.newDevice(5, MidiDeviceInfo.TYPE_USB, "Keys", 1, 1, null);
        // what the connect prompt's button does
        MidiDeviceRegistry.handleMidiDevice(keys, app, true);
        for (int i = 0; i < 200 && attached.isEmpty(); i++) Thread.sleep(10);
        MidiDeviceHolder holder = attached.get(0);
        assertEquals("Keys", holder.getName());
        assertEquals(1, MidiDeviceList.count());

        MidiServiceShadows.Output.of(holder.ports[0].outputPort).deliver(MidiInputReceiverTest.bytes(0x91, 64, 90), 0);
        assertEquals(Arrays.asList("on 0 1 64 90"), events.await(1));

        MidiInputPort in = (MidiInputPort) holder.getSynth().portTable.get(0);
        MidiServiceShadows.Input sent = Shadow.extract(in);
        Thread.sleep(400);  // the sender starts after 300 ms
        holder.getSynth().onLevelChange(0, 2, 60, 100);
        for (int i = 0; i < 200 && sent.sent.isEmpty(); i++) Thread.sleep(10);
        assertEquals(1, sent.sent.size());
        assertEquals(Arrays.toString(MidiInputReceiverTest.bytes(0x92, 60, 100)), Arrays.toString(sent.sent.get(0)));

        MidiDeviceRegistry.reset(app, true);
        assertEquals(0, MidiDeviceList.count());
    }
}
