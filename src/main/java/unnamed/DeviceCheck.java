/*
 * Answers two platform questions by comparing the running SDK level with fixed thresholds; the
 * answers do not change while the process runs.
 */
package unnamed;

import android.os.Build;

/**
 * Platform facts the sample editor's file dialogs ask about.
 */
public abstract class DeviceCheck {
    /**
     * The system document picker (ACTION_OPEN_DOCUMENT) exists from API 19, so the browser can
     * offer to open it.
     */
    public static boolean hasExternalBrowser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * From API 29 apps get scoped storage and a denied storage permission needs other advice.
     */
    public static boolean usesScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
