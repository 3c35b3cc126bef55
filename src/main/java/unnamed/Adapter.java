package unnamed;

/**
 * Base of a copied kotlin-stdlib helper class; the members it holds there are reached through
 * kotlin-stdlib itself.
 */
public abstract class Adapter {
}
