/*
 * Keeps named resources in a HashMap and other objects in an insertion-ordered set, each guarded
 * by its own lock. closeAll closes every Closeable in both, then runs the onClose hook. After
 * closing, putIfAbsent still stores values but closes the one it returns.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class CloseableCache
{
    public final Map resources;
    public final Set closeables;
    public volatile boolean closed;
    
    public CloseableCache() {
        super();
        this.resources = new HashMap();
        this.closeables = new LinkedHashSet();
        this.closed = false;
    }
    
    public static void closeIfCloseable(final Object o) {
        if (o instanceof Closeable) {
            try {
                ((Closeable)o).close();
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    
    public final void closeAll() {
        // Set first and volatile, so a putIfAbsent that runs during or after closeAll sees it and
        // closes its value itself.
        this.closed = true;
        if (this.resources != null) {
            synchronized (this.resources) {
                for (final Object next : this.resources.values()) {
                    // A failing close comes back as a RuntimeException and ends closeAll early:
                    // later values stay open and onClose is skipped.
                    closeIfCloseable(next);
                }
            }
        }
        if (this.closeables != null) {
            synchronized (this.closeables) {
                for (final Object next2 : this.closeables) {
                    closeIfCloseable(next2);
                }
            }
        }
        this.onClose();
    }
    
    public void onClose() {
    }
    
    public Object getResource(final String s) {
        if (this.resources == null) {
            return null;
        }
        synchronized (this.resources) {
            return this.resources.get(s);
        }
    }
    
    public Object putIfAbsent(final String s, Object o) {
        Object value;
        synchronized (this.resources) {
            value = this.resources.get(s);
            if (value == null) {
                this.resources.put(s, o);
            }
        }
        // Returns the value already stored for s when there is one, otherwise o.
        if (value != null) {
            o = value;
        }
        // values added after closing are closed right away
        if (this.closed) {
            closeIfCloseable(o);
        }
        return o;
    }
}
