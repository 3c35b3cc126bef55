/*
 * A pool of LinkedNode elements built by reflection and split into a free list and an active list.
 * Handing an element out moves it to the active tail, and releasing moves it back to the free
 * list. freeCount, not the free list's size, decides when capacity is used up. Past that point,
 * obtain recycles the oldest active element by executing it, while the other getters cancel it.
 * reset and the release methods return elements and raise freeCount again.
 */
package unnamed;

import com.jalvilix.audio.objectpool.PoolLinkedList;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ObjectPool {
    public boolean allowGrow;
    public int freeCount;
    public PoolLinkedList freePool;
    public PoolLinkedList activeList;
    public Class elementClass;

    public ObjectPool(int capacity, int factor, Class cls) {
        this(capacity, factor, false, cls);
    }

    public ObjectPool(int capacity, Class cls) {
        this(capacity, 2, cls);
    }

    public ObjectPool(int capacity, int factor, boolean grow, Class cls) {
        this.allowGrow = false;
        this.elementClass = cls;
        this.freePool = new PoolLinkedList();
        // factor elements are made per unit of capacity, plus one when grow is set. Capacity 4
        // with the default factor 2 gives 8 elements, or 9 with grow.
        int total = (factor * capacity) + (grow ? 1 : 0);
        for (int index = 0; index < total; index++) {
            try {
                // The element class needs a public no-argument constructor and must be a
                // LinkedNode type.
                this.freePool.addLast((LinkedNode) cls.getConstructor(null).newInstance(null));
            } catch (Exception e) {
                Log2.error("ERROR: Could not initialize ", cls.getSimpleName(), " objectPool", e);
                throw null;
            }
        }
        // freeCount starts at capacity rather than at the number created, so with capacity 4 and 8
        // built, obtain starts recycling after 4 are out.
        this.freeCount = capacity;
        this.allowGrow = grow;
        this.activeList = new PoolLinkedList();
    }

    public Iterator activeIterator() {
        return this.activeList.sharedListIterator();
    }

    public Iterator freeIterator() {
        return this.freePool.sharedListIterator();
    }

    /**
     * Once the count is used up, the oldest active element is executed and moved to the tail as
     * the result, so the active list stops growing.
     */
    public LinkedNode obtain() {
        LinkedNode linkedNode;
        if (this.freeCount <= 0) {
            linkedNode = this.activeList.removeFirst();
            linkedNode.execute();
        } else {
            linkedNode = this.freePool.removeFirst();
            this.freeCount--;
        }
        this.activeList.addLast(linkedNode);
        return linkedNode;
    }

    /**
     * With grow set and the count at -1 or lower, the oldest active element is executed and
     * reused, and the next oldest is cancelled. At 0 or lower, the oldest is cancelled but a free
     * element is still taken, so the count goes negative. E.g. capacity 2 with grow: calls three
     * and four take the second and third branches.
     */
    public LinkedNode obtainRecycled() {
        LinkedNode linkedNode;
        if (this.allowGrow && this.freeCount <= -1) {
            linkedNode = this.activeList.removeFirst();
            linkedNode.execute();
            this.activeList.getFirst().cancel();
        } else if (this.freeCount <= 0) {
            this.activeList.getFirst().cancel();
            linkedNode = this.freePool.removeFirst();
            this.freeCount--;
        } else {
            linkedNode = this.freePool.removeFirst();
            this.freeCount--;
        }
        this.activeList.addLast(linkedNode);
        return linkedNode;
    }

    /**
     * Past capacity this cancels the oldest active element, if any, yet still hands out a free one
     * while the free list has any, so freeCount can drop below zero. It returns null only when the
     * free list is empty.
     */
    public LinkedNode tryObtain() {
        if (this.freeCount <= 0) {
            PoolLinkedList activeList = this.activeList;
            if (activeList.size > 0) {
                activeList.getFirst().cancel();
            }
        }
        PoolLinkedList poolLinkedList = this.freePool;
        if (poolLinkedList.size <= 0) {
            return null;
        }
        LinkedNode node = poolLinkedList.removeFirst();
        this.activeList.addLast(node);
        this.freeCount--;
        return node;
    }

    /** Takes every active element back: each is executed and returned to the free list. */
    public void reset() {
        PoolLinkedList activeList = this.activeList;
        while (activeList.size > 0) {
            LinkedNode linkedNode = activeList.removeFirst();
            linkedNode.execute();
            this.freePool.addLast(linkedNode);
            this.freeCount++;
        }
    }

    public Iterator activeReverseIterator() {
        return this.activeList.listIterator();
    }

    /**
     * Moves every active element whose isFinished returns false to the free list. An exception
     * during the walk ends the pass quietly, keeping the releases made so far.
     */
    public void releaseFinished() {
        try {
            ListIterator sharedListIterator = this.activeList.sharedListIterator();
            while (sharedListIterator.hasNext()) {
                LinkedNode linkedNode = (LinkedNode) sharedListIterator.next();
                if (!linkedNode.isFinished()) {
                    sharedListIterator.remove();
                    this.freePool.addLast(linkedNode);
                    this.freeCount++;
                }
            }
        } catch (IndexOutOfBoundsException | NoSuchElementException | NullPointerException ignored) {
        }
    }

    /**
     * The same pass as releaseFinished, walked through listIterator instead of the shared
     * iterator.
     */
    public void releaseFinishedReverse() {
        try {
            ListIterator listIterator = this.activeList.listIterator();
            while (listIterator.hasNext()) {
                LinkedNode linkedNode = (LinkedNode) listIterator.next();
                if (!linkedNode.isFinished()) {
                    listIterator.remove();
                    this.freePool.addLast(linkedNode);
                    this.freeCount++;
                }
            }
        } catch (IndexOutOfBoundsException | NoSuchElementException | NullPointerException ignored) {
        }
    }
}
