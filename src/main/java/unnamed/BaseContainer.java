/*
 * Abstract BaseRow subclass that declares no members of its own.
 */
package unnamed;

public abstract class BaseContainer extends BaseRow {}
