/*
 * Gives a Fragment-bound object its own Lifecycle, SavedStateRegistry and view-model store, all
 * created lazily. ensureInitialized builds the LifecycleRegistry and the saved-state controller
 * once, then runs the supplied callback. getLifecycle, getSavedStateRegistry and getProfile
 * trigger it. handleLifecycleEvent, setMinState, performRestore and performSave do not, so one of
 * the first three must run before them or they throw NullPointerException.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;

/**
 * Fragment lifecycle bridge.
 */
public class LifecycleDelegate implements SavedStateOwner, ProfileProvider {

    public final Fragment fragment;
    public final ServiceRegistry viewModelStore;
    /**
     * Null until ensureInitialized runs; isInitialized reports exactly this.
     */
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;
    public final Runnable onInitialized;

    public LifecycleDelegate(Fragment fragment, ServiceRegistry closable, Runnable initializer) {
        this.fragment = fragment;
        this.viewModelStore = closable;
        this.onInitialized = initializer;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        this.ensureInitialized();
        return this.savedStateController.getSavedStateRegistry();
    }

    public void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            // The registry is assigned before the saved-state controller attaches. Any
            // getLifecycle call made while attaching therefore finds it set and does not start
            // initialization again.
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = SavedStateRegistryController.create(this);
            this.savedStateController.performAttach();
            // Runs exactly once, after both objects exist.
            this.onInitialized.run();
        }
    }

    public boolean isInitialized() {
        return this.lifecycleRegistry != null;
    }

    public void performRestore(Bundle savedStateBundle) {
        this.savedStateController.performRestore(savedStateBundle);
    }

    public void performSave(Bundle outBundle) {
        this.savedStateController.performSave(outBundle);
    }

    public void setMinState(Lifecycle.State minState) {
        this.lifecycleRegistry.setCurrentState(minState);
    }

    @Override
    public CreationExtras getDefaultCreationExtras() {
        Application application = null;
        // Walks the wrapper chain from the application context until it reaches an Application. If
        // none is found, the application key is left out.
        Context context = this.fragment.requireContext().getApplicationContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Application) {
                application = (Application) context;
                break;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        MutableCreationExtras extras = new MutableCreationExtras();
        if (application != null) {
            extras.set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, application);
        }

        // The fragment is the saved-state owner here, while this object is the view-model store
        // owner.
        extras.set(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, fragment);
        extras.set(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, this);
        // Default arguments are added only when the fragment has any.
        if (this.fragment.getArguments() != null) {
            extras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, this.fragment.getArguments());
        }

        return extras;
    }

    @Override
    public ServiceRegistry getProfile() {
        this.ensureInitialized();
        // Returns the registry passed in at construction. Initialization is still forced first, so
        // the lifecycle exists.
        return this.viewModelStore;
    }

    @Override
    public Lifecycle getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }
}
