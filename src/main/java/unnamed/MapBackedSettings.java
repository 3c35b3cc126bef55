/*
 * Stores the raw settings map for a DecodedFormat subclass. The other values go to the parent
 * constructor in the order key, channels, meta, bits.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base settings object that keeps a copy of the source map and an unmodifiable view of it.
 */
public abstract class MapBackedSettings extends DecodedFormat {

    public Map backingMap;
    public Map readOnlyMap;

    public MapBackedSettings(DecodedFormat.CacheKey key, BaseMetadata meta, int bits, int channels, Map raw) {
        super(key, channels, meta, bits);
        this.copyMap(raw);
    }

    public final void copyMap(Map raw) {
        // A fresh HashMap is made on each call, so later changes to the caller's map do not show
        // here. readOnlyMap is a live view of backingMap. A null map throws from putAll.
        this.backingMap = new HashMap();
        this.backingMap.putAll(raw);
        this.readOnlyMap = Collections.unmodifiableMap(this.backingMap);
    }
}
