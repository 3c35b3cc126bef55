package unnamed;

/**
 * One row of XY pads (xyPadRows). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class XyPadRow {
}
