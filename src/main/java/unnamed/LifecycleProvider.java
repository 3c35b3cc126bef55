package unnamed;

/**
 * Implementers hand out their Lifecycle through getLifecycle().
 */
public interface LifecycleProvider {
    androidx.lifecycle.Lifecycle getLifecycle();
}
