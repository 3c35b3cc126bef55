/*
 * Wraps another ValueProvider2 and returns whatever that delegate returns on every getValue call.
 */
package unnamed;

public final class ForwardingValue implements ValueProvider2 {

    public final ValueProvider2 delegate;

    public ForwardingValue(ValueProvider2 delegate, CancelReason reason) {
        this.delegate = delegate;
    }

    @Override
    public Object getValue() {
        return delegate.getValue();
    }
}
