/*
 * It only adds a constructor that passes the initial capacity to the superclass.
 */
package unnamed;

/**
 * A SparseArrayCompat: objects stored under int keys.
 */
public class SparseObjectArray extends SparseArrayCompat {

    public SparseObjectArray(int initialCapacity) {
        super(initialCapacity);
    }
}
