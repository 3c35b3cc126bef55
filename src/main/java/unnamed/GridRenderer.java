package unnamed;

/**
 * Draws the step grid (gridRenderer). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class GridRenderer {
}
