/*
 * A list that refuses duplicates by running a linear contains check before each append, letting it
 * serve as a Set that keeps insertion order; positional insert and replace throw instead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class ArraySet extends ArrayList implements Set {

    @Override
    public void add(int i, Object obj) {
        throw new UnsupportedOperationException("ArraySet.add(int index, Object element) unsupported");
    }

    @Override
    public boolean add(Object obj) {
        if (contains(obj)) {
            return false;
        }
        super.add(obj);
        return true;
    }

    @Override
    public boolean addAll(Collection c) {
        boolean changed = false;
        for (Object obj : c) {
            // Reports true if any single add appended; a value repeated within c is kept only
            // once.
            changed |= add(obj);
        }
        return changed;
    }

    @Override
    public Object set(int i, Object obj) {
        throw new UnsupportedOperationException("ArraySet.set(int index, Object element) unsupported");
    }
}
