package unnamed;

import java.util.Iterator;

/**
 * Minimal collection interface that provides iteration.
 *
 * @param <E> element type.
 */
public interface ItemCollection<E>{
    /**
     * This is the only operation; implementers supply iteration over their elements.
     */
    Iterator<E> iterator();
}
