package unnamed;

/**
 * Provides a resource ID value used by the application.
 */
public abstract class ThemeIds {
    /** Resource ID value. */
    public static int themeResId = 2131167452;
}
