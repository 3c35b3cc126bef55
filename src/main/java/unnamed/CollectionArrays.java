/*
 * Copies a Collection into an array without trusting size(). It preallocates from size(), keeps
 * going while the iterator has more, grows the array when it fills and trims it if fewer elements
 * arrive. The two-argument form reuses the caller's array when it is large enough, otherwise
 * allocating one of the same element type.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class CollectionArrays {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public static final Object[] toArray(Collection collection) {
        int size = collection.size();
        // Empty collections share one zero-length array instead of allocating a new one.
        if (size == 0) {
            return EMPTY_ARRAY;
        }
        Iterator iterator = collection.iterator();
        if (!iterator.hasNext()) {
            return EMPTY_ARRAY;
        }
        Object[] objArr = new Object[size];
        int i = 0;
        while (true) {
            int i2 = i + 1;
            objArr[i] = iterator.next();
            if (i2 >= objArr.length) {
                if (!iterator.hasNext()) {
                    return objArr;
                }
                // grow by half, capped just below Integer.MAX_VALUE
                int i3 = i2 * 3 + 1 >>> 1;
                // Example: 4 filled slots give (4 * 3 + 1) >>> 1 = 6. If the arithmetic overflows
                // so the result is not larger, the length jumps to the cap, and an array already
                // at the cap cannot grow.
                if (i3 <= i2) {
                    i3 = 2147483645;
                    if (i2 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                }
                objArr = Arrays.copyOf(objArr, i3);
            } else if (!iterator.hasNext()) {
                // Fewer elements arrived than size() reported, so the result is trimmed to the i2
                // actually written.
                return Arrays.copyOf(objArr, i2);
            }
            i = i2;
        }
    }

    public static final Object[] toArray(Collection collection, Object[] objArr) {
        int size = collection.size();
        int i = 0;
        if (size == 0) {
            if (objArr.length > 0) {
                // An empty collection still writes null into slot 0 of a non-empty destination.
                objArr[0] = null;
                return objArr;
            }
        } else {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] array;
                if (size <= objArr.length) {
                    array = objArr;
                } else {
                    // The new array takes the destination's runtime component type, so the caller
                    // gets back an array of its own element type.
                    array = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size);
                }
                while (true) {
                    int i2 = i + 1;
                    array[i] = iterator.next();
                    if (i2 >= array.length) {
                        if (!iterator.hasNext()) {
                            return array;
                        }
                        // grow by half, capped just below Integer.MAX_VALUE
                        int i3 = i2 * 3 + 1 >>> 1;
                        if (i3 <= i2) {
                            i3 = 2147483645;
                            if (i2 >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        array = Arrays.copyOf(array, i3);
                    } else if (!iterator.hasNext()) {
                        if (array == objArr) {
                            // mark the end of the copied elements in the caller's array
                            objArr[i2] = null;
                            return objArr;
                        }
                        // The elements were written into a newly allocated array, so it is trimmed
                        // to the count actually written.
                        return Arrays.copyOf(array, i2);
                    }
                    i = i2;
                }
            }
            if (objArr.length > 0) {
                objArr[0] = null;
            }
        }
        return objArr;
    }
}
