/*
 * Defines a DecodedFormat.CacheKey subclass and one shared instance of it for the FLAC type.
 */
package unnamed;

public class FlacFormat2 extends DecodedFormat.CacheKey {
    
    public static final DecodedFormat.CacheKey FLAC_FORMAT=new FlacFormat2("FLAC", "flac");

    public FlacFormat2(String typeName, String name) {
        super(typeName, name);
    }

}
