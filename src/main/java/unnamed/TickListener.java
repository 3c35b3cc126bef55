/*
 * Overriding neither method makes onTick and tick call each other until the stack overflows.
 */
package unnamed;

/**
 * Work a timer runs on each tick. Timers call onTick() or tick(); an implementer overrides one
 * of the two and the other passes on to it.
 */
public interface TickListener {

    default void onTick() { tick(); }

    default void tick() { onTick(); }
}
