package unnamed;

/** Draws the step grid (gridRenderer). */
public class GridRenderer {
}
