/*
 * An AudioInputStream that carries a map and a read-only view of it, starting with an empty
 * HashMap.
 */
package unnamed;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class MapBackedReader extends AudioInputStream {
    public Map map;
    public Map unmodifiableMap;

    public MapBackedReader(InputStream input, BaseMetadata metadata, long headerOffset) {
        super(input, metadata, headerOffset);

        setMap(new HashMap());
    }

    public final void setMap(Map map) {
        this.map = map;
        // The view is rebuilt here so that it wraps the map just set.
        this.unmodifiableMap = Collections.unmodifiableMap(this.map);
    }
}
