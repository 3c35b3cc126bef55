/*
 * Static forwards: createWithOverlay goes to ButtonDrawables.create and createOverlay to
 * BackgroundFactory.sized, with arguments unchanged.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Dialog buttons: a background with an optional icon on top.
 */
public class LayeredDrawables {
    public static Drawable createWithOverlay(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable createOverlay(int kind, String name, boolean scaled) { return BackgroundFactory.sized(kind, name, scaled); }
}
