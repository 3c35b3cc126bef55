/*
 * Static collection helpers: array wrapping, empty and fixed lists, index ranges and an overflow
 * error. Each helper checks its argument for null with getClass() before using it.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;

public abstract class CollectionUtils extends Collections1 {
    public static final Collection asCollection(Object[] array, boolean isVarargs) {
        // getClass() throws NullPointerException for a null array before the wrapper is built.
        array.getClass();
        return new ArrayBackedCollection(array, isVarargs);
    }

    public static Collection asCollectionDefault(Object[] array, boolean isVarargs, int mask, Object o) {
        // Bit 1 of mask means isVarargs was not supplied, so it falls back to false. Other bits
        // and the Object argument are ignored.
        if ((mask & 1) != 0) {
            isVarargs = false;
        }
        return asCollection(array, isVarargs);
    }

    public static List emptyList2() {
        return EmptyList.INSTANCE;
    }

    public static IntRange indicesOf(Collection collection) {
        collection.getClass();
        // An empty collection gives IntRange(0, -1), which contains no values.
        return new IntRange(0, collection.size() - 1);
    }

    public static final int lastIndex(List list) {
        list.getClass();
        // Returns -1 for an empty list.
        return list.size() - 1;
    }

    public static List listOf(Object... os) {
        os.getClass();
        // A call with no arguments returns the shared empty list rather than wrapping a
        // zero-length array.
        if (os.length > 0) {
            return ArrayUtils.asList(os);
        } else {
            return emptyList2();
        }
    }

    public static final List optimizeReadOnlyList(List list) {
        list.getClass();
        // Size 0 becomes the shared empty list, and size 1 becomes a singleton list holding
        // element 0. Larger lists are returned as the same instance.
        switch (list.size()) {
            case 0:
                return emptyList2();
            case 1:
                return Collections1.singletonList(list.get(0));
            default:
                return list;
        }
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
