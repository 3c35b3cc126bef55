package unnamed;

/**
 * Utility class which is used to return grouped values
 *
 */
public class FlaggedArray {
    public boolean flag;
    public int[] values;

    public FlaggedArray(int[] values, boolean condition) {
        // Stores the caller's array reference; later changes show here.
        this.values = values;
        this.flag = condition;
    }
}
