/*
 * Stores a property map seeded from optional defaults beside a read-only view of it, after passing
 * the audio settings to BaseMetadata.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class MappedBase extends BaseMetadata {
    public Map properties;
    public Map immutableProps;

    public MappedBase(AudioFormat2.Endianness endianness, float bits, int pan, int reverb, int aux, float sampleRate, boolean b, Map defaults) {
        super(endianness, bits, pan, reverb, aux, sampleRate, b);
        initProperties(defaults);
    }

    public final void initProperties(Map defaults) {
        this.properties = new HashMap();
        if (defaults != null) {
            this.properties.putAll(defaults);
        }
        // The view wraps the live map, so later writes to properties show through immutableProps.
        this.immutableProps = Collections.unmodifiableMap(this.properties);
    }
}
