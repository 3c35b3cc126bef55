/*
 * Runs a callback at most once under a shared lock and then shuts down, invoking and clearing
 * registered listener callbacks. A nonzero suspend count or an earlier shutdown makes a drain do
 * nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public final class SerialCallbackQueue
{
	public final Executor executor;
	public final Computation callback;
	public final Object lock;
	public final List listeners;
	public boolean scheduled;
	public boolean shutdown;
	public int suspendCount;
	public final Runnable taskRunner;

	public SerialCallbackQueue(Executor executor, Computation callback)
	{
		// Calling getClass throws NullPointerException on a null executor or callback, so
		// construction fails before any field is set.
		executor.getClass();
		callback.getClass();
		this.executor = executor;
		this.callback = callback;
		this.lock = new Object();
		this.listeners = new ArrayList<>();
		this.taskRunner = () -> drain(this);
	}

	// runs the callback and shuts down, unless suspended or already shut down
	public static void drain(SerialCallbackQueue queue)
	{
		synchronized(queue.lock)
		{
			queue.scheduled = false;
			if (queue.suspendCount == 0 && !queue.shutdown)
			{
				queue.callback.invoke();
				queue.stop();
			}
		}
	}

	public final void stop()
	{
		synchronized(this.lock)
		{
			this.shutdown = true;
			// Listeners run while the lock is held and the list is then emptied, so a repeated
			// stop calls none of them again.
			Iterator iterator = this.listeners.iterator();

			while(iterator.hasNext())
			{
				((Computation)iterator.next()).invoke();
			}

			this.listeners.clear();
		}
	}

	public final boolean isShutdown()
	{
		boolean result;
		synchronized(this.lock)
		{
			result = this.shutdown;
		}
		return result;
	}
}
