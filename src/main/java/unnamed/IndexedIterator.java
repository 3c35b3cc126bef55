/*
 * Iterates over positions 0 to size-1 through the elementAt and removeAt hooks a subclass
 * supplies.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.markers.KMutableIterator;

public abstract class IndexedIterator implements Iterator, KMutableIterator {

    public int index;
    public int size;
    public boolean removable;

    public IndexedIterator(int s) {
        size = s;
    }

    public abstract Object elementAt(int i);

    public abstract void removeAt(int i);

    @Override
    public boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        Object element = elementAt(index);
        ++index;

        removable = true;
        return element;
    }

    /**
     * Remove works once per next(): it steps index back and shrinks size so the element shifted
     * into the gap comes next, e.g. size 3 and index 2 become removeAt(1), index 1, size 2.
     */
    @Override
    public void remove() {
        if (!removable) {
            Failures.fail("Call next() before removing an element.");
        } else {
            removeAt(--index);
            --size;
            removable = false;
        }
    }
}
