/*
 * Holds two object references that never change after construction; the fields and the accessor
 * methods give the same values.
 */
package unnamed;

/**
 * A key and its value.
 */
public class ValuePair {
    public final Object first;
    public final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object first() {
        return first;
    }

    public Object second() {
        return second;
    }
}
