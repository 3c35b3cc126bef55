package unnamed;

/**
 * IntArrayUtil's binary search under another name (the hash index uses it).
 */
public final class ArraySearch {

    public static int binarySearch(int[] keys, int size, int key) {
        return IntArrayUtil.binarySearch(keys, size, key);
    }
}
