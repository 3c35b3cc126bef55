/*
 * Wraps an array as a fixed-size collection. size and iteration read the array itself, so later
 * changes to the array show through.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A read-only collection view of an array. When the array was passed as varargs it is the
 * caller's own copy and toArray may hand it out as it is.
 */
public final class ArrayBackedCollection extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayBackedCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Iterator iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public Object[] toArray() {
        // The class check matters because a String[] handed in as Object[] would produce an array
        // that rejects other element types. Only a plain Object[] from varargs is returned as it
        // is.
        if (isVarargs && values.getClass() == Object[].class) {
            return values;
        }
        // Any other array is copied into a new Object[], so the caller cannot change the backing
        // array through the result.
        return Arrays.copyOf(values, values.length, Object[].class);
    }
}
