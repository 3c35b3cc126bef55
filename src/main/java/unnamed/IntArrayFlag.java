/*
 * Pairs an int array, held by reference without copying, with a boolean.
 */
package unnamed;

public class IntArrayFlag {
    public int[] values;
    public boolean flag;

    public IntArrayFlag(int[] values, boolean flag) {
        this.values = values;
        this.flag = flag;
    }
}
