/*
 * Enumerates item-count kinds, each carrying a fixed long code from 0 to 4 in declaration order.
 */
package unnamed;

public enum ItemCountType {
    DEX_FILES(0x00000000),
    EXTRA_DESCRIPTORS(0x00000001),
    CLASSES(0x00000002),
    METHODS(0x00000003),
    AGGREGATION_COUNT(0x00000004);
    public final long value;
    ItemCountType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
