/*
 * Adds a peek at the head slot of ObjectRingDeque's array, reading elements[head] directly without
 * removing it.
 */
package unnamed;

/**
 * An ObjectRingDeque used as a first-in first-out queue.
 */
public class ObjectQueue extends ObjectRingDeque {

    public ObjectQueue(int capacity) {
        super(capacity);
    }

    /** The first element, or null when the queue is empty. */
    public Object peekFirst() {
        return this.elements[this.head];
    }
}
