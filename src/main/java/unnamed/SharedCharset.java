/*
 * Keeps one NamedTag per name in a registry. The four built-in tags are registered at class load,
 * and lookupOrCreate adds a SharedCharset for any name not yet present.
 */
package unnamed;

/**
 * Named tag type that keeps one shared instance per name.
 */
public class SharedCharset extends BaseMetadata.NamedTag {

    public static StringKeyedSet registry = new StringKeyedSet();

    static {
        registry.add(BaseMetadata.NamedTag.b);
        registry.add(BaseMetadata.NamedTag.c);
        registry.add(BaseMetadata.NamedTag.e);
        registry.add(BaseMetadata.NamedTag.f);
    }

    public SharedCharset(String type) {
        super(type);
    }

    public static BaseMetadata.NamedTag lookupOrCreate(String id) {
        BaseMetadata.NamedTag charset = (BaseMetadata.NamedTag) registry.get(id);
        // An unknown id creates and registers a new tag, so later lookups of that id return the
        // same instance.
        if (charset == null) {
            charset = new SharedCharset(id);
            registry.add(charset);
        }

        return charset;
    }
}
