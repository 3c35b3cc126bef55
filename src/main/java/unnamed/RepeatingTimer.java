package unnamed;

/**
 * A repeating timer is a small execution unit where a callback is repeated a specified number of times with short inactivity periods between each execution.
 */
public class RepeatingTimer {
    public volatile boolean cancelled;
    public int remaining;
    public volatile TickListener callback;
    public TaskQueue queue;

    /**
     * Creates a timer that runs once.
     * */
    public RepeatingTimer(int interval, int priority, TickListener tmp) {
        this(interval, priority, tmp, false);
    }

    /**
     * When fix is true the timer repeats until cancelled; when false it runs once.
     */
    public RepeatingTimer(int interval, int priority, TickListener tmp, boolean fix) {
        this(interval, priority, tmp, fix ? -1 : 1);
    }

    /**
     * Creates a timer.
     * */
    public RepeatingTimer(int interval, TickListener tmp) {
        // Priority 5 is Thread.NORM_PRIORITY.
        this(interval, 5, tmp);
    }

    /**
     * A repeats value of -1 repeats forever; 0 and other negatives are treated as 1.
     */
    public RepeatingTimer(int interval, int priority, TickListener tmp, int repeats) {
        // Prepare the timer.
        this.remaining = repeats == -1 || repeats >= 1 ? repeats : 1;
        this.callback = tmp != null ? tmp : new TickListener() {
            // Empty callback.
            @Override
            public void onTick() {

            }
        };

        // Prepare the timer queue.
        RepeatingTimerThread giver = new RepeatingTimerThread(this, interval);
        giver.setPriority(priority);
        // The queue is assigned before the thread starts, so it exists by the time the thread can
        // run.
        this.queue = new TaskQueue(interval);
        giver.start();
    }

    /**
     * Updates the timer status and executes the callback.
     */
    public void tick() {
        // Runs only when the queue is ready. The timer cancels itself when remaining reaches 0 or
        // the callback is null.
        if (!this.cancelled && this.queue.isReady()) {
            if (!this.cancelled) {
                // Run the callback.
                TickListener cb = this.callback;
                if (cb != null) {
                    cb.onTick();
                    if (this.remaining != -1) {
                        --this.remaining;
                    }

                    // Cancel the timer.
                    if (this.remaining == 0) {
                        this.cancelled = true;
                        this.callback = null;
                    }
                } else {
                    this.cancelled = true;
                }
            }
        }
    }

    /**
     * Cancels the repeating timer.
     */
    public void cancel() {
        // Dropping the callback releases it even while the timer object stays referenced.
        this.cancelled = true;

        // Allow disposing.
        this.callback = null;
    }

    /**
     * Same as cancel().
     */
    public void stop() {
        cancel();
    }

    /**
     * Flushes the timer tracks.
     */
    public void flush() {
        this.queue.clear();
    }

}
