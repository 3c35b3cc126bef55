package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Whatever name a Callback is written under, calling it under another name runs its body once. */
public class CallbackTest {

	@Test
	public void callerNameReachesTheOverriddenMethod() {
		final int[] runs = new int[1];
		Callback callback = new Callback() {
			@Override
			public void invoke() {
				runs[0]++;
			}
		};
		callback.run();
		callback.onDone();
		callback.call();
		assertEquals(3, runs[0]);
	}
}
