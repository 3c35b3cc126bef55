package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment lifecycle bridge.
 */
public class LifecycleDelegate implements androidx.lifecycle.c, SavedStateOwner, ProfileProvider {

    public final Fragment fragment;
    public final ServiceRegistry viewModelStore;
    public androidx.lifecycle.f lifecycleRegistry = null;
    public aw savedStateController = null;
    public final Runnable onInitialized;

    public LifecycleDelegate(Fragment fragment, ServiceRegistry closable, Runnable initializer) {
        this.fragment = fragment;
        this.viewModelStore = closable;
        this.onInitialized = initializer;
    }

    public void handleLifecycleEvent(androidx.lifecycle.d.a event) {
        this.lifecycleRegistry.h(event);
    }

    @Override
    public androidx.savedstate.a c() {
        this.ensureInitialized();
        return this.savedStateController.b();
    }

    public void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new androidx.lifecycle.f(this);
            this.savedStateController = aw.a(this);
            this.savedStateController.c();
            this.onInitialized.run();
        }
    }

    public boolean isInitialized() {
        return this.lifecycleRegistry != null;
    }

    public void performRestore(Bundle savedStateBundle) {
        this.savedStateController.d(savedStateBundle);
    }

    public void performSave(Bundle outBundle) {
        this.savedStateController.e(outBundle);
    }

    public void setMinState(androidx.lifecycle.d.b minState) {
        this.lifecycleRegistry.m(minState);
    }

    @Override
    public Registry getDefaultCreationExtras() {
        Application application = null;
        Context context = this.fragment.n1().getApplicationContext();

        while (context instanceof ContextWrapper) {
            if (context instanceof Application) {
                application = (Application) context;
                break;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        hn extras = new hn();
        if (application != null) {
            extras.c(androidx.lifecycle.m.a.h, application);
        }

        extras.c(androidx.lifecycle.k.a, fragment);
        extras.c(androidx.lifecycle.k.b_3, this);
        if (this.fragment.s() != null) {
            extras.c(androidx.lifecycle.k.c_3, this.fragment.s());
        }

        return extras;
    }

    @Override
    public ServiceRegistry getProfile() {
        this.ensureInitialized();
        return this.viewModelStore;
    }

    @Override
    public androidx.lifecycle.d r() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }
}
