package unnamed;

/** One row of XY pads (xyPadRows). */
public class XyPadRow {
}
