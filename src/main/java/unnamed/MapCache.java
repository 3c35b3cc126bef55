/*
 * Adds a HashMap from key to node on top of LinkedEntryMap, so lookups by key skip the linked
 * structure; puts and removals update both together.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class MapCache extends LinkedEntryMap {
    public final HashMap<Object, Node> map;

    public MapCache() {
        this.map = new HashMap<Object, Node>();
    }

    @Override
    public Node getEntryValue(Object k) {
        return map.get(k);
    }

    public boolean contains(Object k) {
        return map.containsKey(k);
    }

    @Override
    public Object putValue(Object k, Object v) {
        // An existing key keeps its node: its stored value is returned and v is dropped.
        Node entryValue = getEntryValue(k);
        if (entryValue != null) {
            return entryValue.value;
        }
        map.put(k, putEntry(k, v));
        return null;
    }

    @Override
    public Object removeValue(Object k) {
        Object removed = super.removeValue(k);
        this.map.remove(k);
        return removed;
    }

    public Map.Entry getEntry(Object obj) {
        if (contains(obj)) {
            // Returns the previous link of the key's node; an absent key gives null.
            return this.map.get(obj).previous;
        }
        return null;
    }
}
