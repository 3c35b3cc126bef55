/*
 * Gives view position 0 as the start and restarts an activity by recreating it, which rebuilds its
 * layout.
 */
package unnamed;

import android.app.Activity;

/**
 * The portrait main view position the Phone layout starts with, and its relaunch after
 * the layout settings change.
 */
public abstract class PhoneLayout
{
    public static int defaultViewPos() {
        return 0;
    }

    public static void relaunch(Activity activity) {
        activity.recreate();
    }
}
