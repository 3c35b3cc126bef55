/*
 * Holds the main layout's resource id in a mutable static field.
 */
package unnamed;

public abstract class LayoutIds2 {
    public static int mainLayoutId = R.layout.main;
}
