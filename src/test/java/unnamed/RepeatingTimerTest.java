package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** A one-shot timer fires its TickListener once after its interval, whichever name it overrides. */
public class RepeatingTimerTest {

	@Test
	public void oneShotTimerTicksOnceAfterItsInterval() throws Exception {
		final AtomicInteger ticks = new AtomicInteger();
		final CountDownLatch fired = new CountDownLatch(1);
		long start = System.currentTimeMillis();
		// Overrides tick(); the timer calls onTick().
		RepeatingTimer timer = new RepeatingTimer(50, new TickListener() {
			@Override
			public void tick() {
				ticks.incrementAndGet();
				fired.countDown();
			}
		});
		assertTrue(fired.await(2, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 50);
		Thread.sleep(200);
		assertEquals(1, ticks.get());
		assertTrue(timer.cancelled);
	}
}
