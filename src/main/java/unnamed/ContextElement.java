/*
 * Defines a coroutine context element type whose key, Default, exists as one instance created when
 * the class is first loaded.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextElement extends CoroutineContext.Element {
    /**
     * Aliases the single instance made in Default's static block.
     */
    static final Default DEFAULT = Default.instance;

    /**
     * The class declares no members, so keys compare by identity and only the one instance
     * matches.
     */
    final static class Default implements CoroutineContext.Key {
        public static final Default instance;

        static {
            instance = new Default();
        }
    }
}
