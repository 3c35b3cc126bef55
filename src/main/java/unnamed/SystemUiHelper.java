/*
 * Keeps a window's status and navigation bars hidden. create builds the helper and installs
 * listeners on the decor view. From API 30, an insets listener hides the system bars whenever
 * either one becomes visible. Below API 34, a visibility listener posts hideRunnable, which
 * reapplies the legacy immersive flags. Both paths act on the window stored by the constructor.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class SystemUiHelper {
    public Runnable hideRunnable;
    public Window window;

    public SystemUiHelper(Window window) {
        hideRunnable = null;
        this.window = window;
        // Built once, so every post reuses the same runnable.
        hideRunnable = new Runnable() {
            public final void run() {
                SystemUiHelper.this.applyImmersiveMode();
            }
        };
    }

    public static SystemUiHelper create(Window window, Handler handler) {
        SystemUiHelper systemUiHelper = new SystemUiHelper(window);
        systemUiHelper.setupListeners(window, handler);
        return systemUiHelper;
    }

    public void scheduleHide(Handler handler) {
        // On API 34 and above nothing is posted, and only the insets listener hides the bars.
        if (Build.VERSION.SDK_INT < 34) {
            handler.post(hideRunnable);
        }
    }

    public void applyImmersiveMode() {
        Window window = this.window;
        if (window != null && Build.VERSION.SDK_INT < 34) {
            // A fixed legacy flag value for setSystemUiVisibility, applied only below API 34.
            window.getDecorView().setSystemUiVisibility(5894);
        }
    }

    public void setupListeners(Window window, Handler handler) {
        Window currentWindow = this.window;
        // Listeners attach to the window stored at construction, and a null window leaves nothing
        // installed.
        if (currentWindow != null) {
            final View decorView = currentWindow.getDecorView();
            if (Build.VERSION.SDK_INT >= 30) {
                final WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
                // Bars swiped into view are shown only transiently.
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        if (windowInsets.isVisible(WindowInsets.Type.navigationBars()) || windowInsets.isVisible(WindowInsets.Type.statusBars())) {
                            windowInsetsController.hide(WindowInsets.Type.systemBars());
                        }
                        // The insets are passed on to the view's default handling, so layout still
                        // receives them.
                        return view.onApplyWindowInsets(windowInsets);
                    }
                });
            }
            if (Build.VERSION.SDK_INT < 34) {
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When bit 4 of the new visibility is clear, a re-hide is posted to the
                        // handler.
                        if ((visibility & 4) == 0) {
                            SystemUiHelper.this.scheduleHide(handler);
                        }
                    }
                });
            }
        }
    }
}
