package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A sequence that returns the values from its base sequence and can be iterated only once.
 *
 * @param [sequence] A base sequence that will be consumed only one time.
 */
public final class OnceSequence
implements ItemCollection {

    public final AtomicReference<ItemCollection> sourceRef;

    public OnceSequence(ItemCollection sequence) {
        this.sourceRef = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        // getAndSet makes the hand-off atomic. Exactly one caller, even among concurrent ones,
        // gets the base iterator, and every later call fails.
        ItemCollection sourceSequence = this.sourceRef.getAndSet(null);
        if (sourceSequence != null) {
            return sourceSequence.iterator();
        } else {
            Failures.fail("This sequence can be consumed only once.");
            return null;
        }
    }

}
