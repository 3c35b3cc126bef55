/*
 * It adds nothing beyond a constructor that calls the superclass's no-argument constructor.
 */
package unnamed;

/**
 * The int-keyed slots that SlotArrays compacts: SparseArrayCompat's keys, values, size and
 * garbage flag.
 */
public class SparseSlotArray extends SparseArrayCompat {

    public SparseSlotArray() {
        super();
    }
}
