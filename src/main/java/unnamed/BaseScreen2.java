/*
 * Abstract type that adds no members to CloseableCache, so subclasses get its behaviour unchanged.
 */
package unnamed;

public abstract class BaseScreen2 extends CloseableCache {
}
