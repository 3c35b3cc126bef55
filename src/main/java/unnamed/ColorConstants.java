/*
 * Holds one shared colour filter, built from the accent colour, for grid skins.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * The accent colour as a filter for grid skins; null until an accent colour is set.
 */
public class ColorConstants {
    public static ColorFilter gridColorFilter;

    public static void setAccentColor(int color) {
        // MULTIPLY scales each channel by the accent, so white parts take the accent and black
        // stays black. Each call replaces the object; drawables given the old filter keep it.
        gridColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
