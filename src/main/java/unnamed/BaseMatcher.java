/*
 * Element filter whose default accepts everything; subclasses override matches to narrow it.
 */
package unnamed;

/**
 * Decides whether an element matches. The default matcher accepts every element.
 */
public abstract class BaseMatcher {

    public boolean matches(Object element) {
        return true;
    }
}
