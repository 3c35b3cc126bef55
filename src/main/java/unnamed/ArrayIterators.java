/*
 * Returns an ArrayIterator over the given array; array.getClass() makes a null array fail at once
 * with NullPointerException.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIterators {
    public static final Iterator iteratorOf(final Object[] array) {
        array.getClass();
        return new ArrayIterator(array);
    }
}
