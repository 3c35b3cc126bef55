/*
 * Adapts a TimerCallback to the TickListener that RepeatingTimer drives, or passes all timer
 * settings straight through.
 */
package unnamed;

/**
 * A RepeatingTimer that runs a TimerCallback once after a delay, or a TickListener like any
 * repeating timer.
 */
public class DelayedTask extends RepeatingTimer {

    public DelayedTask(int interval, int priority, TickListener listener, boolean repeat) {
        super(interval, priority, listener, repeat);
    }

    public DelayedTask(int delay, final TimerCallback callback) {
        // The callback is captured here and called on every tick that RepeatingTimer delivers.
        super(delay, new TickListener() {
            @Override
            public void onTick() {
                callback.onTimer();
            }
        });
    }
}
