/*
 * Circular-array deque of non-null objects whose array length is always a power of two, so indices
 * wrap by masking with length - 1. head is the first occupied slot and tail the next free one, and
 * equal values mean empty. addLast grows the array as soon as tail meets head, so the array never
 * stays full. Empty slots are always null, and getFirst, getLast, removeFirst and the iterators
 * rely on that. Each iterator is one shared instance that iterator() or descendingIterator()
 * resets, so a second call restarts any walk in progress. The iterators' remove goes through
 * removeAt.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ObjectRingDeque {
    /**
     * The length is at least 8 from allocate and is doubled by grow.
     */
    public transient Object[] elements;
    public transient int head;
    public transient int tail;
    public ForwardIterator forwardIterator = new ForwardIterator();
    public ReverseIterator reverseIterator = new ReverseIterator();

    public class ForwardIterator implements Iterator {
        public int nextIndex;
        public int endIndex;
        /**
         * -1 means no element is available to remove.
         */
        public int lastReturned;

        public ForwardIterator() {
            this.nextIndex = head;
            this.endIndex = tail;
            this.lastReturned = -1;
        }

        public void reset() {
            this.nextIndex = head;
            this.endIndex = tail;
            this.lastReturned = -1;
        }

        @Override
        public boolean hasNext() {
            return this.nextIndex != this.endIndex;
        }

        @Override
        public Object next() {
            int index = this.nextIndex;
            int end = this.endIndex;
            if (index != end) {
                Object[] items = elements;
                Object element = items[index];
                // tail must still equal the end captured at reset and the slot must be non-null;
                // otherwise the deque changed during iteration.
                if (tail == end && element != null) {
                    this.lastReturned = index;
                    // With length 8, index 7 wraps to (8 & 7) = 0.
                    this.nextIndex = (index + 1) & (items.length - 1);
                    return element;
                }
                throw new ConcurrentModificationException();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            int last = this.lastReturned;
            if (last >= 0) {
                if (removeIndex(ObjectRingDeque.this, last)) {
                    // true means the elements after the removed slot moved back one, so the next
                    // element now sits one slot earlier, and tail moved too.
                    this.nextIndex = (this.nextIndex - 1) & (elements.length - 1);
                    this.endIndex = tail;
                }
                this.lastReturned = -1;
                return;
            }
            throw new IllegalStateException();
        }
    }

    public class ReverseIterator implements Iterator {
        public int nextIndex;
        public int endIndex;
        public int lastReturned;

        public ReverseIterator() {
            this.nextIndex = tail;
            this.endIndex = head;
            this.lastReturned = -1;
        }

        public void reset() {
            this.nextIndex = tail;
            this.endIndex = head;
            this.lastReturned = -1;
        }

        @Override
        public boolean hasNext() {
            return this.nextIndex != this.endIndex;
        }

        @Override
        public Object next() {
            int index = this.nextIndex;
            int end = this.endIndex;
            if (index != end) {
                // nextIndex is one past the element to return, so it is decremented first; with
                // length 8, index 0 wraps to 7.
                int previous = (index - 1) & (elements.length - 1);
                this.nextIndex = previous;
                Object element = elements[previous];
                if (head == end && element != null) {
                    this.lastReturned = previous;
                    return element;
                }
                throw new ConcurrentModificationException();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            int last = this.lastReturned;
            if (last >= 0) {
                // false means the front side moved up one slot, so the next element now sits one
                // slot later and head has changed.
                if (!removeIndex(ObjectRingDeque.this, last)) {
                    this.nextIndex = (this.nextIndex + 1) & (elements.length - 1);
                    this.endIndex = head;
                }
                this.lastReturned = -1;
                return;
            }
            throw new IllegalStateException();
        }
    }

    public ObjectRingDeque(int capacity) {
        allocate(capacity);
    }

    public final void checkForComodification() {
    }

    /**
     * Lets the inner iterators call removeAt on the enclosing deque.
     */
    public static boolean removeIndex(ObjectRingDeque deque, int index) {
        return deque.removeAt(index);
    }

    public final void allocate(int capacity) {
        int size;
        if (capacity < 8) {
            size = 8;
        } else {
            // round up to the next power of two
            int bits = capacity | (capacity >>> 1);
            bits |= bits >>> 2;
            bits |= bits >>> 4;
            bits |= bits >>> 8;
            // With 10, bits becomes 15 and size 16; an exact power such as 16 gives 32. If adding
            // 1 overflows to negative, the unsigned shift halves it to 2^30.
            size = (bits | (bits >>> 16)) + 1;
            if (size < 0) {
                size >>>= 1;
            }
        }
        this.elements = new Object[size];
    }

    /**
     * Removes the element at the given slot, shifting whichever side is shorter.
     * Returns true when the elements after the slot were moved back.
     */
    public final boolean removeAt(int i) {
        checkForComodification();
        Object[] items = this.elements;
        int mask = items.length - 1;
        int h = this.head;
        int t = this.tail;
        // front counts the elements between head and i, and (t - i) & mask counts the rest. The
        // shorter side is shifted. Example with length 8, head 6, tail 3 and i 1: front is 3 and
        // the back side is 2, so the tail side moves and tail becomes 2.
        int front = (i - h) & mask;
        if (front < ((t - i) & mask)) {
            // An i outside the occupied range cannot be removed, so it is treated as a concurrent
            // change.
            if (front >= ((t - h) & mask)) {
                throw new ConcurrentModificationException();
            } else if (h <= i) {
                System.arraycopy(items, h, items, h + 1, front);
            } else {
                // In the wrapped case, slots 0..i-1 move up one, the last slot carries into 0, and
                // head..mask-1 move up one.
                System.arraycopy(items, 0, items, 1, i);
                this.elements[0] = this.elements[mask];
                Object[] array = this.elements;
                System.arraycopy(array, h, array, h + 1, mask - h);
            }
            // Nulls the vacated head slot so empty slots stay null.
            this.elements[h] = null;
            this.head = (h + 1) & mask;
            return false;
        } else if (front < ((t - h) & mask)) {
            if (i < t) {
                // Copies t - i slots, including the empty one at tail, so the vacated slot t - 1
                // ends up null; i < t keeps t - 1 non-negative.
                System.arraycopy(items, i + 1, items, i, t - i);
                this.tail = t - 1;
            } else {
                System.arraycopy(items, i + 1, items, i, mask - i);
                this.elements[mask] = this.elements[0];
                Object[] array = this.elements;
                // Copies slots 1..t down one, including the empty tail slot, which leaves the new
                // tail slot null.
                System.arraycopy(array, 1, array, 0, t);
                this.tail = (t - 1) & mask;
            }
            return true;
        } else {
            throw new ConcurrentModificationException();
        }
    }

    public boolean add(Object obj) {
        addLast(obj);
        return true;
    }

    public void addLast(Object obj) {
        if (obj != null) {
            Object[] items = this.elements;
            int t = this.tail;
            items[t] = obj;
            int nextTail = (t + 1) & (items.length - 1);
            this.tail = nextTail;
            // Equal indices would read as empty, so a full array is doubled at once.
            if (nextTail == this.head) {
                grow();
                return;
            }
            return;
        }
        throw new NullPointerException();
    }

    public void clear() {
        int index = this.head;
        int t = this.tail;
        // Nulls only the occupied slots, walking from head to the old tail.
        if (index != t) {
            this.tail = 0;
            this.head = 0;
            int mask = this.elements.length - 1;
            do {
                this.elements[index] = null;
                index = (index + 1) & mask;
            } while (index != t);
        }
    }

    public Iterator descendingIterator() {
        ReverseIterator it = this.reverseIterator;
        it.reset();
        return it;
    }

    public final void grow() {
        int h = this.head;
        Object[] items = this.elements;
        int length = items.length;
        int rightCount = length - h;
        int newLength = length << 1;
        // Doubling past 2^30 overflows to negative, which reaches the failure path.
        if (newLength >= 0) {
            Object[] grown = new Object[newLength];
            // Unrolls the ring so elements start at 0. Example with length 8 and head 5: slots 5-7
            // go to 0-2 and 0-4 go to 3-7, leaving tail 8 in a 16-slot array.
            System.arraycopy(items, h, grown, 0, rightCount);
            System.arraycopy(this.elements, 0, grown, rightCount, h);
            this.elements = grown;
            this.head = 0;
            this.tail = length;
            return;
        }
        Checks.fail("Sorry, deque too big");
    }

    public Object getFirst() {
        Object obj = this.elements[this.head];
        if (obj != null) {
            return obj;
        }
        throw new NoSuchElementException();
    }

    public Object getLast() {
        Object[] items = this.elements;
        // On an empty deque this reads a null slot and throws.
        Object obj = items[(this.tail - 1) & (items.length - 1)];
        if (obj != null) {
            return obj;
        }
        throw new NoSuchElementException();
    }

    public boolean isEmpty() {
        return this.head == this.tail;
    }

    /**
     * Returns the shared forward iterator after resetting it to the current head and tail.
     */
    public Iterator iterator() {
        ForwardIterator it = this.forwardIterator;
        it.reset();
        return it;
    }

    public Object removeFirst() {
        int h = this.head;
        Object[] items = this.elements;
        Object obj = items[h];
        if (obj != null) {
            items[h] = null;
            this.head = (h + 1) & (items.length - 1);
            return obj;
        }
        throw new NoSuchElementException();
    }

    public int size() {
        // With length 8, head 6 and tail 2: (2 - 6) & 7 = 4, for slots 6, 7, 0 and 1.
        return (this.tail - this.head) & (this.elements.length - 1);
    }
}
