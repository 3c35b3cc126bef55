/*
 * Wraps a ValueHolder in a ForwardingValue, passing null as the second argument.
 */
package unnamed;

public abstract class SessionFactory {
    public static final ValueProvider2 wrap(ValueHolder future) {
        return new ForwardingValue(future, null);
    }
}
