/*
 * Gets a display's rounded corner at a position as a RoundedCornerValue, or null below API 31,
 * where Display.getRoundedCorner does not exist.
 */
package unnamed;

import android.os.Build;
import android.view.Display;

public abstract class RoundedCornerHelper {
    public static RoundedCornerValue roundedCornerOf(Display display, int position) {
        if (Build.VERSION.SDK_INT < 31) {
            return null;
        }
        return RoundedCornerValue.fromPlatform(display.getRoundedCorner(position));
    }
}
