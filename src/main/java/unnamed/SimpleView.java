/*
 * An abstract BasePanel subtype that declares no members of its own.
 */
package unnamed;

public abstract class SimpleView extends BasePanel {
}
