package unnamed;

/** A group of tick listeners (tickGroup). */
public class TickGroup {
}
