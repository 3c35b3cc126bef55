/*
 * A named tag whose shared INSTANCE carries the name FLAC.
 */
package unnamed;

public class FlacFormat extends BaseMetadata.NamedTag {
    public static final FlacFormat INSTANCE = new FlacFormat("FLAC");

    public FlacFormat(String name) {
        super(name);
    }
}
