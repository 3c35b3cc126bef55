package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds a {@link Context} and notifies listeners when it is set.
 */
public final class ContextHolder {

    public volatile Context appContext;
    public final Set listeners = new CopyOnWriteArraySet();

    public final void addListener(sp listener) {
        Objects.requireNonNull(listener);
        Context context = this.appContext;
        if (context != null) {
            listener.a(context);
        }

        this.listeners.add(listener);
    }

    public final void clearContext() {
        this.appContext = null;
    }

    public final void setContext(Context context) {
        Objects.requireNonNull(context);
        this.appContext = context;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            sp listener = (sp) iterator.next();
            listener.a(context);
        }

    }
}
