/*
 * CloseableCache holding its entries in a LinkedHashMap, so iteration follows insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OrderedEntryMap extends CloseableCache {
    public final Map entries = new LinkedHashMap();

    public final Map getEntries() {
        return this.entries;
    }
}
