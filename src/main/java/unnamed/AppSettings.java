/*
 * Static options that the control panels read and write. limitedMode is fixed from Edition.demo
 * when the class loads; every other option can change at run time.
 */
package unnamed;

/**
 * Display and recording options of the control panels. limitedMode is the demo restriction of
 * the parameter select and reset lists.
 */
public abstract class AppSettings
{
    public static final boolean limitedMode = Edition.demo;
    public static boolean compactLayout = false;
    public static int recordMode = 0;
    public static int writeMode = 0;
    public static int refreshMode = 1;
    public static boolean syncSegments = false;
    public static boolean keepPage = false;
    public static boolean showActivity = true;
    public static boolean showLevels = true;
}
