/*
 * Holds a bundle of restored state and the handles map built by HandlesProviderFactory.
 * restoreIfNeeded merges the registry's bundle into it once, and consumeBundle takes out one key's
 * entry. a() writes whatever entries remain plus each handle's own state. a() also clears
 * restored, so the next consumeBundle merges from the registry again.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class SavedStateHandleHolder implements androidx.savedstate.a.c {
    public final androidx.savedstate.a savedStateRegistry;
    public Bundle restoredBundle;
    public boolean restored;
    public final ValueSource handlesProvider;

    public SavedStateHandleHolder(androidx.savedstate.a registry, ProfileProvider owner) {
        super();
        // These calls throw NullPointerException on a null registry or owner.
        registry.getClass();
        owner.getClass();
        this.savedStateRegistry = registry;
        this.handlesProvider = FactoryKt.create(new HandlesProviderFactory(owner));
    }

    // Saves the restored state together with the state of every handle that is not empty.
    @Override
    public Bundle a() {
        Bundle bundle = new Bundle();
        Bundle bundle1 = this.restoredBundle;
        if (bundle1 != null) {
            // Restored entries are added first, so a handle's state under the same key replaces
            // them.
            bundle.putAll(bundle1);
        }

        for (Object item : this.getHandles().getEntries().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            Bundle handleState = ((androidx.lifecycle.j) entry.getValue()).c().a();
            if (!GeneralUtils.equalsNullSafe(handleState, Bundle.EMPTY)) {
                bundle.putBundle(key, handleState);
            }
        }

        this.restored = false;
        return bundle;
    }

    public final Bundle consumeBundle(String key) {
        key.getClass();
        this.restoreIfNeeded();
        Object bundle = this.restoredBundle;
        Bundle returnedBundle;
        if (bundle != null) {
            // Gives null when nothing is restored or the key is absent. Either way the key is then
            // removed, so each entry can be read only once.
            returnedBundle = ((Bundle) bundle).getBundle(key);
        } else {
            returnedBundle = null;
        }

        bundle = this.restoredBundle;
        if (bundle != null) {
            ((Bundle) bundle).remove(key);
        }

        bundle = this.restoredBundle;
        // Once every key has been taken, the bundle becomes null, so a() adds no restored entries.
        if (bundle != null) {
            boolean isBundleEmpty = ((Bundle) bundle).isEmpty();
            if (isBundleEmpty) {
                this.restoredBundle = null;
            }
        }

        return returnedBundle;
    }

    public final OrderedEntryMap getHandles() {
        return (OrderedEntryMap) this.handlesProvider.getValue();
    }

    public final void restoreIfNeeded() {
        if (!this.restored) {
            Bundle registryBundle = this.savedStateRegistry.b("androidx.lifecycle.internal.SavedStateHandlesProvider");

            Bundle merged = new Bundle();
            Bundle previous = this.restoredBundle;
            if (previous != null) {
                merged.putAll(previous);
            }

            // Registry entries are added after the previous ones, so on a shared key the
            // registry's value wins.
            if (registryBundle != null) {
                merged.putAll(registryBundle);
            }

            this.restoredBundle = merged;
            this.restored = true;
            // Forces the handles map to be built during restoration.
            this.getHandles();
        }
    }
}
