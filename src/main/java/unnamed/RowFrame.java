package unnamed;

/**
 * Frame around the rows (rowFrame). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class RowFrame {
}
