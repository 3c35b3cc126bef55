/*
 * Stores ints in a growable array in which only the first size slots are meaningful. add,
 * addUnique, removeAt, remove and removeLast adjust size, and when add finds the array full it
 * calls grow, which enlarges it by about 1.8 times.
 */
package unnamed;

import java.util.Arrays;

/**
 * Growable list of primitive ints that avoids autoboxing.
 * Provides index-based add/remove operations, sorting and copying.
 */
public final class IntList {
    public int[] values = null;
    public int size = 0;

    public IntList(int capacity) {
        // A capacity of 0 is allowed, and the first add then grows the array to 1.
        values = new int[capacity];
    }

    public int add(int value) {
        int index = size;
        if (size >= values.length) {
            grow();
        }
        values[index] = value;
        size = index + 1;
        return index;
    }
    public int addUnique(int value) {
        // Runs a linear scan, so each call costs O(size). If the value is already present it
        // returns -1 and adds nothing.
        if (indexOf(value) == -1) {
            return add(value);
        }
        return -1;
    }

    public void clear() {
        // Only size is reset. Old values stay in the array and later adds overwrite them.
        size = 0;
    }

    public int last() {
        // On an empty list this reads index -1 and throws ArrayIndexOutOfBoundsException.
        return values[size - 1];
    }

    public int indexOf(int value) {
        for (int i = 0, n = size; i < n; ++i) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final void grow() {
        int[] old = values;
        // For example, 10 becomes 18. A length of 1 gives (int) 1.8 = 1, which equals size when
        // full, so the check below bumps it to 2.
        int newCapacity = (int) (1.8f * (float) old.length);
        if (newCapacity == size) {
            newCapacity += 1;
        }
        int[] newArr = new int[newCapacity];
        System.arraycopy(old, 0, newArr, 0, size);
        values = newArr;
    }

    public void removeAt(int index) {
        int[] arr = values;
        // Counts the elements after index: with size 5 and index 1, three values shift left by
        // one.
        int numMoved = size - (index + 1);
        System.arraycopy(arr, index + 1, arr, index, numMoved);
        --size;
    }
    public void removeLast() {
        --size;
    }

    public void remove(int value) {
        for (int i = 0, n = size; i < n; ++i) {
            if (values[i] == value) {
                removeAt(i);
                return;
            }
        }
    }

    /**
     * Sort the values in this list (ascending order).
     */
    public void sort() {
        // Sorts only the live range 0 to size-1 and leaves stale slots beyond size untouched.
        java.util.Arrays.sort(values, 0, size);
    }

    /** Returns a tightly-sized copy of the underlying array. */
    public int[] toArray() {
        int[] shrinked = new int[size];
        if (size > 0)
            System.arraycopy(values, 0, shrinked, 0, size);
        return shrinked;
    }

    @Override
    public String toString() {
        int n = size;
        if (n <= 0) {
            return "{}";
        }
        // The capacity is only a size estimate. The output looks like {3, 7} and has no trailing
        // separator.
        StringBuilder buffer = new StringBuilder(n * 28)
                .append('{');
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(values[i]);

        }
        buffer.append('}');
        return buffer.toString();
    }
}
