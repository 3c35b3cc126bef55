/*
 * Mutable rectangle holding left, top, right and bottom edges as plain public ints.
 */
package unnamed;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
