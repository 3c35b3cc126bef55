/*
 * Applies a text appearance style resource to a TextView through the single-argument
 * setTextAppearance.
 */
package unnamed;

import android.widget.TextView;

public abstract class TextAppearanceHelper {
    public static void applyTextAppearance(TextView view, int resId) {
        view.setTextAppearance(resId);
    }
}
