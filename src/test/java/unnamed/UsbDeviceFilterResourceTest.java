package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hard-coded xml id 0x7f0f0000 is the USB device filter, which accepts USB MIDI devices. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceFilterResourceTest {

    @Test
    public void thePinnedFilterResourceAcceptsUsbMidiDevices() {
        List filters = UsbDeviceFilter.loadFilters(RuntimeEnvironment.getApplication());
        assertEquals(1, filters.size());
        UsbDeviceFilter filter = (UsbDeviceFilter) filters.get(0);
        assertTrue(filter.matchesClass(1, 3, 0));
        assertTrue(!filter.matchesClass(1, 1, 0));
    }
}
