/*
 * Subclasses supply tick; the class keeps no state of its own.
 */
package unnamed;

/**
 * A binding that follows the time: tick(now) is called with the current time in nanoseconds.
 */
public abstract class TimedBinding {

    public abstract void tick(long now);
}
