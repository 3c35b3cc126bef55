/*
 * Holds one shared DefaultComponent instance, created when the class loads.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final ComponentBase DEFAULT = new DefaultComponent();
}
