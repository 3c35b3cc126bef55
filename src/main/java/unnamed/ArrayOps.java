/*
 * Helpers that treat a slice of an Object array, given by a start offset and a length, as a list:
 * equality against a List, hash code, string form, plus allocating, copying and nulling slots. The
 * three content methods delegate to listEquals, hashCodeOf and toStringWith.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public abstract class ArrayOps {
    public static final boolean contentEquals(Object[] objArr, int i, int i2, List list) {
        return listEquals(objArr, i, i2, list);
    }

    public static final int contentHashCode(Object[] objArr, int i, int i2) {
        return hashCodeOf(objArr, i, i2);
    }

    public static final String contentToString(Object[] objArr, int i, int i2, Collection collection) {
        return toStringWith(objArr, i, i2, collection);
    }

    public static final Object[] arrayOfNulls(int i) {
        if (i >= 0) {
            return new Object[i];
        }
        // A negative capacity goes to Check.fail instead of allocating an array.
        Check.fail("capacity must be non-negative.");
        return null;
    }

    public static final Object[] copyOfArray(Object[] objArr, int i) {
        return Arrays.copyOf(objArr, i);
    }

    public static final void nullifyAt(Object[] objArr, int i) {
        objArr[i] = null;
    }

    /**
     * The range is half-open, from i up to but not including i2; nothing happens when i is not
     * below i2.
     */
    public static final void nullifyRange(Object[] objArr, int i, int i2) {
        while (i < i2) {
            nullifyAt(objArr, i);
            i++;
        }
    }

    public static final boolean listEquals(Object[] objArr, int i, int i2, List list) {
        // Sizes are compared first, so a list of a different length never leads to reading past
        // the slice; elements are then compared pairwise with null-aware equality.
        if (i2 != list.size()) {
            return false;
        }
        int i3 = 0;
        while (i3 < i2) {
            int i4 = i + i3;
            Object obj = objArr[i4];
            if (!Intrinsics.areEqual(obj, list.get(i3))) {
                return false;
            }
            i3++;
        }
        return true;
    }

    public static final int hashCodeOf(Object[] objArr, int i, int i2) {
        int i3 = 1;
        int i4 = 0;
        while (i4 < i2) {
            Object obj = objArr[i + i4];
            i4++;
            // Same polynomial as List.hashCode, starting at 1: a one-element slice holding "a"
            // gives 31 * 1 + 97 = 128, and a null element contributes 0.
            i3 = i3 * 31 + (obj != null ? obj.hashCode() : 0);
        }
        return i3;
    }

    public static final String toStringWith(Object[] objArr, int i, int i2, Collection collection) {
        StringBuilder sb = new StringBuilder((i2 * 3) + 2);
        sb.append("[");
        for (int i3 = 0; i3 < i2; i3++) {
            if (i3 > 0) {
                sb.append(", ");
            }
            int i4 = i + i3;
            Object obj = objArr[i4];
            // A reference to the collection itself is written as a placeholder, so printing a
            // collection that contains itself does not recurse forever.
            if (obj == collection) {
                sb.append("(this Collection)");
            } else {
                sb.append(objArr[i4]);
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
