/*
 * Static helpers only: a fixed starting view position of 1, and a relaunch that recreates the
 * activity so the changed settings take effect.
 */
package unnamed;

import android.app.Activity;

/**
 * The portrait main view position the Tablet layout starts with, and its relaunch after
 * the layout settings change.
 */
public abstract class TabletLayout
{
    public static int defaultViewPos() {
        return 1;
    }

    public static void relaunch(Activity activity) {
        activity.recreate();
    }
}
