/*
 * Wraps one object, null included, in an immutable one-element set.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public abstract class SingletonSets {
    public static final Set singletonSet(Object obj) {
        Set singleton = Collections.singleton(obj);
        return singleton;
    }
}
