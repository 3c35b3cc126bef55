/*
 * Holds a fixed array of 16 GridCell slots, all null until filled.
 */
package unnamed;

/**
 * A row of 16 grid cells (deviceGroups).
 */
public class GridRow {

    public GridCell[] items = new GridCell[16];
}
