/*
 * Holds an enabled flag and a raw offset; getOffset reports the raw value plus 4, so 10 reads as
 * 14.
 */
package unnamed;

public abstract class Offsettable {
    public boolean enabled;
    public int offset;

    public Offsettable(boolean enabled, int offset) {
        this.enabled = enabled;
        this.offset = offset;
    }

    public int getOffset() {
        return offset + 4;
    }


    public boolean isEnabled() {
        return enabled;
    }
}
