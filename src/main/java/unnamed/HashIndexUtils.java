/*
 * Hash-indexed lookup over a HashedKeyArray whose hashes array is kept sorted, with keys in the
 * parallel array. findSlot binary-searches the hashes, and indexOf scans the run of equal hashes
 * around that slot to find the exact key. When the key is absent, indexOf returns a negative
 * insertion point.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public abstract class HashIndexUtils {
    public static final void allocate(HashedKeyArray array, int n) {
        array.getClass();
        // Both arrays get length n, but the array's size is not changed here.
        array.setHashes(new int[n]);
        array.setKeys(new Object[n]);
    }

    /**
     * Only the first getSize() hashes are searched.
     */
    public static final int findSlot(HashedKeyArray array, int n) {
        array.getClass();

        int result;
        try {
            int[] hashes = array.getHashes();
            result = array.getSize();
            result = IntArrayUtil.binarySearch(hashes, result, n);
        } catch (IndexOutOfBoundsException e) {
            // An index past the array while searching means hashes and size disagree, and this is
            // reported as a concurrent modification.
            throw new ConcurrentModificationException();
        }

        return result;
    }

    public static final int indexOf(HashedKeyArray array, Object entry, int hashCode) {
        array.getClass();

        int size = array.getSize();
        // An empty array returns -1 without searching.
        if (size == 0) {
            return -1;
        } else {
            int slot = findSlot(array, hashCode);
            // A negative slot from the search is passed through unchanged; otherwise the key at
            // the found slot is tried first.
            if (slot < 0 || GeneralUtils.equalsNullSafe(entry, array.getKeys()[slot]) ) {
                return slot;
            } else {
                int i;
                // Several keys can share one hash, so the search scans forward through the run of
                // equal hashes.
                for (i = slot + 1; i < size && array.getHashes()[i] == hashCode; ++i) {
                    if (GeneralUtils.equalsNullSafe(entry, array.getKeys()[i])) {
                        return i;
                    }
                }
                --slot;
                // The scan then goes backward from just before the first probe.
                while (slot >= 0 && array.getHashes()[slot] == hashCode) {
                    if (GeneralUtils.equalsNullSafe(entry, array.getKeys()[slot])) {
                        return slot;
                    }
                    --slot;
                }
                // not found: encode the insertion point
                return ~i;
            }
        }
    }

    public static final int indexOfNull(HashedKeyArray array) {
        array.getClass();
        // A null key is looked up under hash 0.
        return indexOf(array, null, 0);
    }
}
