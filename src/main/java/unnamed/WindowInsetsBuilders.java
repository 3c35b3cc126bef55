/*
 * Static wrappers for the two WindowInsets.Builder constructors: one starts from the given insets'
 * values, the other from empty insets.
 */
package unnamed;

import android.view.WindowInsets;

// Helper used to create a WindowInsets.Builder
public abstract class WindowInsetsBuilders {
    public static WindowInsets.Builder newBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }
}
