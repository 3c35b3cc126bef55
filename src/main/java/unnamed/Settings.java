/*
 * The fields are plain static and not final, so any code may reassign them; the values below hold
 * only until then.
 */
package unnamed;

/**
 * Panel options read when it attaches: which threads start, how banks are selected, and the
 * count of pending changes.
 */
public class Settings {

    public static boolean animationEnabled = true;
    public static boolean timerEnabled = true;
    public static boolean useFlaggedBanks = false;
    public static int pendingCount = 0;
}
