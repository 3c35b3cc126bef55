package unnamed;

/** One strip of zones (zoneStrips). */
public class ZoneStrip {
}
