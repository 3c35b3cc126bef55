package unnamed;

/** A task run on ticks (tickTask). */
public class TickTask {
}
