/*
 * Wraps a Computation in a SynchronizedLazy and returns it as a ValueSource.
 */
package unnamed;

public abstract class FactoryKt {

    public static ValueSource create(Computation receiver) {
        return new SynchronizedLazy(receiver, null, 2, null);
    }
}
