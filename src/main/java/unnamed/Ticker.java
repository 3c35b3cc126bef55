/*
 * Adds no behaviour; interval and listener go straight to RepeatingTimer.
 */
package unnamed;

/**
 * A RepeatingTimer held by the sequencer panels under this name.
 */
public class Ticker extends RepeatingTimer {

    public Ticker(int interval, TickListener listener) {
        super(interval, listener);
    }
}
