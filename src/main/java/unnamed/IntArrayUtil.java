/*
 * Shared zero-length arrays spare allocating empties, and binarySearch looks up sorted int keys.
 */
package unnamed;

/**
 * Shared empty arrays and the binary search of the sparse arrays.
 */
public final class IntArrayUtil {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first size keys (sorted ascending). Returns the index of key, or the bitwise
     * complement of the index where it would be inserted.
     */
    public static int binarySearch(int[] keys, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int value = keys[mid];
            if (value < key) {
                lo = mid + 1;
            } else if (value > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: keys {2, 5, 9} and key 6 end with lo = 2, giving ~2 = -3, and ~result recovers
        // the insertion point. A size of 0 gives -1.
        return ~lo;
    }
}
