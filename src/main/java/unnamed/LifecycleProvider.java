package unnamed;

/**
 * Implementers hand out their androidx.lifecycle.d through getLifecycle().
 */
public interface LifecycleProvider {
    androidx.lifecycle.d getLifecycle();
}
