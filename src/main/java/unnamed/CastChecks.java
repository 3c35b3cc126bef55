/*
 * Casts objects to Map: objects that carry KMappedMarker are refused, and each ClassCastException
 * is rethrown after GeneralUtils.trimStackTrace is given this class's name.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CastChecks {
    public static Map asMutableMap(final Object o) {
        // A read-only (KMappedMarker) object is refused even if it implements Map.
        if (o instanceof KMappedMarker) {
            throwCastError(o, "kotlin.collections.MutableMap");
        }
        return castMap(o);
    }
    
    public static Map castMap(final Object o) {
        try {
            // A null argument casts without error and comes back as null, so asMutableMap(null)
            // also returns null.
            return (Map)o;
        }
        catch (ClassCastException ex) {
            throw rethrowCastError(ex);
        }
    }
    
    public static Throwable wrapThrowable(final Throwable t) {
        return GeneralUtils.trimStackTrace(t, CastChecks.class.getName());
    }
    
    public static ClassCastException rethrowCastError(final ClassCastException ex) {
        // Declared to return a ClassCastException but always throws, which lets callers write
        // throw rethrowCastError(...).
        throw (ClassCastException)wrapThrowable(ex);
    }
    
    public static void throwCastError(final Object o, final String str) {
        String name;
        if (o == null) {
            name = "null";
        }
        else {
            name = o.getClass().getName();
        }
        throwClassCast(name + " cannot be cast to " + str);
    }
    
    public static void throwClassCast(final String s) {
        throw rethrowCastError(new ClassCastException(s));
    }
}
