/*
 * Timer loop on a daemon thread, so it never keeps the process alive. Each round sleeps for the
 * time the timer's queue reports and then ticks. Cancelling the timer ends the loop after the
 * current tick. An interrupt during the sleep cancels the timer itself.
 */
package unnamed;

/**
 * The thread of a RepeatingTimer: it sleeps until the timer's queue is due and then ticks the
 * timer, until the timer is cancelled. Ticks run on this thread.
 */
public class RepeatingTimerThread extends Thread {
    public final RepeatingTimer timer;
    public final int interval;

    public RepeatingTimerThread(RepeatingTimer timer, int interval) {
        this.timer = timer;
        this.interval = interval;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!timer.cancelled) {
                long wait = timer.queue.remaining();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                timer.tick();
            }
        } catch (InterruptedException e) {
            timer.cancel();
        }
    }
}
