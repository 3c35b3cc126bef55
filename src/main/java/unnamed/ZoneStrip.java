package unnamed;

/**
 * One strip of zones (zoneStrips). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class ZoneStrip {
}
