/*
 * Stores two values, fixed at construction, for its subclasses to read.
 */
package unnamed;

/**
 * Base holding the two values its subclasses pass up.
 */
public abstract class BaseSpec {
    public final Object first;
    public final Object second;

    public BaseSpec(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
