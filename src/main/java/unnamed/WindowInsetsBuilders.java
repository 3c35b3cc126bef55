package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
    /**
     * Copies the given insets into a new builder. WindowInsets.Builder requires API 29.
     */
    public static WindowInsets.Builder newBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
