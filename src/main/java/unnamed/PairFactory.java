/*
 * Builds a Pair holding the two values in the given order.
 */
package unnamed;

public abstract class PairFactory {
    public static final Pair of(Object first, Object second) {
        return new Pair(first, second);
    }
}
