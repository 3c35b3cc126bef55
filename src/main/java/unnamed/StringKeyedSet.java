/*
 * Maps each tag's name to the tag under the object's lock. Adding a tag whose name is already
 * present replaces the earlier one.
 */
package unnamed;

import java.util.HashMap;

/**
 * Named tags kept one per name.
 */
public class StringKeyedSet {
    public final HashMap<String, BaseMetadata.NamedTag> tags = new HashMap<>();

    public synchronized void add(BaseMetadata.NamedTag tag) {
        tags.put(tag.name, tag);
    }

    /** The tag with this name, or null. */
    public synchronized BaseMetadata.NamedTag get(String name) {
        return tags.get(name);
    }
}
