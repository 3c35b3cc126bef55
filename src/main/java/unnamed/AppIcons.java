/*
 * Holds the two drawable resource ids used for the app's icon.
 */
package unnamed;

/**
 * Drawable resource ids of the app icon.
 */
public abstract class AppIcons {

    public static final int appIcon = R.drawable.app_icon;
    public static final int icon = R.drawable.icon;
}
