package unnamed;

import android.view.WindowInsets;

// Helper used to create a WindowInsets.Builder
public abstract class WindowInsetsBuilders {
    public static WindowInsets.Builder newBuilder() {
        // Each call returns a new, empty builder; no instance is shared.
        return new WindowInsets.Builder();
    }
}
