/*
 * Writes 2048 patterned bytes in one call while a daemon thread reads them in whatever pieces read
 * returns, then checks them in order. The 10-second timeout fails the test if either side blocks
 * for good.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RingBufferTest {

    @Test(timeout = 10000)
    public void writeOfTheWholeCapacityReachesTheReader() throws InterruptedException {
        RingBuffer ring = new RingBuffer();
        byte[] data = new byte[2048];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        byte[] got = new byte[data.length];
        Thread reader = new Thread(() -> {
            for (int n = 0; n < got.length; ) {
                n += ring.read(got, n, got.length - n);
            }
        });
        reader.setDaemon(true);
        reader.start();
        ring.write(data, 0, data.length);
        reader.join();
        assertArrayEquals(data, got);
    }
}
