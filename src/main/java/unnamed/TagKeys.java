/*
 * Holds two fixed integer ids and exposes R.id.VIEW_TAG as a constant.
 */
package unnamed;

/**
 * Resource ids.
 */
public abstract class TagKeys {

    public static int titleResId = 2131166757;
    public static int summaryResId = 2131167454;

    public static final int VIEW_TAG = R.id.VIEW_TAG;
}
