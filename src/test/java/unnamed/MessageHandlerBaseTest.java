package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A message sent to a handler from a worker thread is handled on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerBaseTest {

	@Test
	public void messageFromWorkerIsHandledOnMainThread() throws Exception {
		final List<Integer> handled = new ArrayList<>();
		final List<Thread> threads = new ArrayList<>();
		final MessageHandlerBase handler = new MessageHandlerBase() {
			@Override
			public void handleMessage(Message msg) {
				handled.add(msg.what);
				threads.add(Thread.currentThread());
			}
		};
		Thread worker = new Thread(() -> handler.sendEmptyMessage(99));
		worker.start();
		worker.join();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, handled.size());
		assertEquals(99, (int) handled.get(0));
		assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
	}
}
