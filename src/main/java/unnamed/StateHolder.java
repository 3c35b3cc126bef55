/*
 * Offers NONE and PENDING tag markers and wraps a value in an AtomicStateHolder, storing
 * Sentinels.NULL in place of null.
 */
package unnamed;

public abstract class StateHolder {
    public static final Tag noneMarker = new Tag("NONE");
    public static final Tag pendingMarker = new Tag("PENDING");

    public static final ValueHolder wrapNullable(Object obj) {
        if (obj == null) {
            obj = Sentinels.NULL;
        }
        return new AtomicStateHolder(obj);
    }
}
