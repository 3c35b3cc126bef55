/*
 * Keeps the latest Context and a set of listeners. Each setContext calls every listener with the
 * new context. A listener added while a context is present is also called right away.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds a {@link Context} and notifies listeners when it is set.
 */
public final class ContextHolder {

    public volatile Context appContext;
    /**
     * Copy-on-write, so setContext iterates a snapshot and listeners can be added during
     * notification. Adding the same listener twice keeps one entry.
     */
    public final Set listeners = new CopyOnWriteArraySet();

    public final void addListener(OnContextAvailableListener listener) {
        Objects.requireNonNull(listener);
        Context context = this.appContext;
        // The listener is also stored, so it is called again on every later setContext.
        if (context != null) {
            listener.onContextAvailable(context);
        }

        this.listeners.add(listener);
    }

    public final void clearContext() {
        // Listeners stay registered; only the context is dropped, so addListener stops firing
        // immediately until the next setContext.
        this.appContext = null;
    }

    public final void setContext(Context context) {
        Objects.requireNonNull(context);
        this.appContext = context;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            OnContextAvailableListener listener = (OnContextAvailableListener) iterator.next();
            listener.onContextAvailable(context);
        }

    }
}
