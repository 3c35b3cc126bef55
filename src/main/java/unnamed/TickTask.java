package unnamed;

/**
 * A task run on ticks (tickTask). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class TickTask {
}
