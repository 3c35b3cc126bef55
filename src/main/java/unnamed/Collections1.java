/*
 * Single static helper that builds a one-element list through kotlin-stdlib.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Base of CollectionUtils (kotlin-stdlib's JVM collection helpers).
 */
public abstract class Collections1 {

    public static List singletonList(Object element) {
        // The returned list is read-only, so adding to it throws UnsupportedOperationException.
        return CollectionsKt.listOf(element);
    }
}
