/*
 * dueTime is the earliest moment isReady can succeed. isReady and clear move it under the lock,
 * while remaining reads it unlocked, which the volatile field allows.
 */
package unnamed;

/**
 * The due time of a RepeatingTimer: ready once interval ms have passed since the last tick or
 * the last clear. clear() starts the wait again, so a flushed timer fires a whole interval later.
 */
public class TaskQueue {
    public final int interval;
    public volatile long dueTime;

    public TaskQueue(int interval) {
        this.interval = interval;
        clear();
    }

    /** True when the wait is over; the next wait starts at once. */
    public synchronized boolean isReady() {
        long now = System.currentTimeMillis();
        if (now < dueTime) {
            return false;
        }
        // The next due time is counted from now, not from the old due time, so a late check delays
        // later ticks instead of catching up. Example: interval 100, due 1000, checked at 1030
        // gives a next due time of 1130.
        dueTime = now + interval;
        return true;
    }

    public synchronized void clear() {
        dueTime = System.currentTimeMillis() + interval;
    }

    /** Milliseconds left until the queue is ready; 0 when it already is. */
    public long remaining() {
        return Math.max(0, dueTime - System.currentTimeMillis());
    }
}
