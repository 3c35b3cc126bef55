/*
 * Walks the entries in index order, so a search costs one comparison per entry up to the first
 * match.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * Storage of ArrayMap: androidx's SimpleArrayMap, with the value search its views need.
 */
public abstract class MapBase extends SimpleArrayMap {

    /** Index of the first entry whose value equals value, or -1. */
    public int indexOfValue(Object value) {
        int n = size();
        for (int i = 0; i < n; i++) {
            Object v = valueAt(i);
            // A null argument matches only a null value; otherwise the argument's equals decides.
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return -1;
    }
}
