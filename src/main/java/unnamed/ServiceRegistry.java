/*
 * Keeps CloseableCache objects by string key in registration order and closes each as it leaves,
 * either when register replaces it or when releaseAll empties the map; find returns null for an
 * unknown key.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ServiceRegistry {

    public final Map entries = new LinkedHashMap();

    public final void releaseAll() {
        Collection entries = this.entries.values();
        for (Object entry : entries) {
            ((CloseableCache) entry).closeAll();
        }
        this.entries.clear();
    }

    public final CloseableCache find(String name) {
        return (CloseableCache) entries.get(name);
    }

    /**
     * Returns a copy, so callers may iterate while entries change.
     */
    public final Set keys() {
        return new HashSet(entries.keySet());
    }

    public final void register(String key, CloseableCache value) {
        CloseableCache prev = (CloseableCache) this.entries.put(key, value);
        // A replaced value gets onClose, while releaseAll calls closeAll instead.
        if (prev != null) {
            prev.onClose();
        }
    }
}
