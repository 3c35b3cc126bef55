/*
 * Holds the primary and secondary container view ids in mutable static fields.
 */
package unnamed;

public abstract class ResourceIds4 {
    public static int primaryResId = R.id.primary_container;
    public static int secondaryResId = R.id.secondary_container;
}
