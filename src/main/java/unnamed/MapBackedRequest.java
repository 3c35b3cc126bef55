/*
 * Subclass of MapBackedSettings that passes all five constructor arguments on unchanged and adds
 * nothing.
 */
package unnamed;

import java.util.Map;

public class MapBackedRequest extends MapBackedSettings {
	
	public MapBackedRequest(DecodedFormat.CacheKey key, BaseMetadata metadata, int width, int height, Map settings) {
		super(key, metadata, width, height, settings);
	}
}
