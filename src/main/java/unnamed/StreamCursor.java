/*
 * Marks a position in an ObjectArrayList source as an index plus a long offset, both starting at
 * zero.
 */
package unnamed;

public final class StreamCursor {
    public final ObjectArrayList  source;
    public int    index;
    public long   offset;


    public StreamCursor(ObjectArrayList source) {
        this.source=source;
        this.index=0;
        this.offset=0L;
    }
}
