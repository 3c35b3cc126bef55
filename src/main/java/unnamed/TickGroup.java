package unnamed;

/**
 * A group of tick listeners (tickGroup). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class TickGroup {
}
