/*
 * Collects observers with their owners' classes and hands them all to a ViewModelFactory.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObserverRegistry {
    public final List entries = new ArrayList();

    public final void addObserver(LifecycleOwner owner, Observer observer) {
        // getClass on each argument throws NullPointerException for null before anything is
        // stored.
        owner.getClass();
        observer.getClass();
        entries.add(new ObserverWrapper(ClassMappingKt.javaClassOf(owner), observer));
    }

    public final androidx.lifecycle.m.b buildObservers() {
        ObserverWrapper observers[] = (ObserverWrapper[]) entries.toArray(new ObserverWrapper[0]);
        return new ViewModelFactory(Arrays.copyOf(observers, observers.length));
    }
}
