/*
 * Compacts a SparseSlotArray in place. Entries whose value is the REMOVED sentinel are dropped,
 * and the rest keep their order.
 */
package unnamed;

public abstract class SlotArrays {
    /**
     * Removed entries are recognised by identity with this one instance, so no real value can be
     * mistaken for it.
     */
    public static final Object REMOVED = new Object();

    public static final void compact(SparseSlotArray slots) {
        compactSlots(slots);
    }

    // Moves all entries that are not marked REMOVED to the front and updates the size.
    public static final void compactSlots(SparseSlotArray slots) {
        int size = slots.size;
        int index = 0;
        int kept = 0;
        int[] keys = slots.keys;
        Object[] values = slots.values;
        while (index < size) {
            Object object = values[index];
            if (object != REMOVED) {
                // An entry already in its final place is left untouched.
                if (index != kept) {
                    keys[kept] = keys[index];
                    values[kept] = object;
                    // The old slot is cleared so a moved value isn't held twice and the tail past
                    // the new size holds no stale objects. For example, values [a, REMOVED, b]
                    // become [a, b, null] with size 2.
                    values[index] = null;
                }
                ++kept;
            }
            ++index;
        }
        // Clearing garbage records that the array no longer holds REMOVED entries.
        slots.garbage = false;
        slots.size = kept;
    }
}
