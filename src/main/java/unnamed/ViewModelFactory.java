/*
 * Creates a CloseableCache for a requested class by running the initializer registered for that
 * class.
 */
package unnamed;

/**
 * Factory that creates instances through initializers matched by class.
 */
public final class ViewModelFactory implements androidx.lifecycle.m.b {
    public final ObserverWrapper[] initializers;

    /**
     * Both arguments are null-checked through getClass. Every initializer is scanned, so the last
     * match decides, and a match whose result is not a CloseableCache leaves null. A null result
     * is reported through Check.fail.
     */
    @Override
    public CloseableCache b(Class cls, Registry Registry) {
        cls.getClass();
        Registry.getClass();
        ObserverWrapper[] viewModelInitializers = this.initializers;
        CloseableCache result = null;

        for (ObserverWrapper viewModelInitializer : viewModelInitializers) {
            if (GeneralUtils.equalsNullSafe(viewModelInitializer.getModelClass(), cls)) {

                Object invoke = viewModelInitializer.getInitializer().create(Registry);
                if (invoke instanceof CloseableCache) {
                    result = (CloseableCache) invoke;
                } else {
                    result = null;
                }
            }
        }

        if (result != null) {
            return  result;
        }

        Check.fail("No initializer set for given class ".concat(cls.getName()));
        return null;

    }

    public ViewModelFactory(ObserverWrapper... initializers) {
        super();
        initializers.getClass();
        this.initializers = initializers;
    }
}
