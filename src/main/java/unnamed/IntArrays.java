/*
 * Copies int arrays into new arrays and compares two int arrays index by index over the first
 * array's length, stopping at the first mismatch.
 */
package unnamed;

public abstract class IntArrays {
    public static int[] copyArray(int[] array) {
        int[] result = new int[array.length];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    public static boolean arraysEqual(int[] arr1, int[] arr2) {
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) return false;
        }
        return true;
    }
}
