/*
 * Gives the dialog and grid screens one entry point for skin images. Each drawable method forwards
 * its arguments unchanged to ButtonDrawables or BackgroundFactory. getBitmap and getSpacing apply
 * the shared ButtonDrawables.density themselves.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Skin drawables for the dialog and grid screens, through ButtonDrawables and BackgroundFactory.
 */
public class DrawableFactory {
    /** Selects the dark variant of frames and label boxes. */
    public static boolean darkTheme;

    public static Drawable getDrawable(String name) { return ButtonDrawables.load(name, false); }
    public static Drawable getDrawable(int resId) { return ButtonDrawables.getDrawable(resId); }
    public static Drawable getScaledDrawable(String name, boolean scaled) { return ButtonDrawables.load(name, scaled); }
    /**
     * The pair has no disabled state: null is passed as the third image.
     */
    public static Drawable getToggleDrawable(String on, String off, boolean scaled) { return ButtonDrawables.states(on, off, null, scaled); }
    public static Drawable layered(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable loadOverlay(String name, boolean scaled) { return BackgroundFactory.icon(name, scaled); }
    public static Drawable iconOverlay(int kind, String name, int color) { return BackgroundFactory.icon(kind, name, color); }
    public static Drawable iconOverlayPlain(int kind, String name, boolean scaled) { return BackgroundFactory.sized(kind, name, scaled); }

    /** The skin image as a bitmap; a nine-patch keeps its marker border. */
    public static Bitmap getBitmap(String name, boolean scaled) {
        Bitmap b = ButtonDrawables.bitmap(name);
        // With no scaling asked, or at density 1, the bitmap from ButtonDrawables.bitmap is
        // returned as is.
        if (!scaled || ButtonDrawables.density == 1f) return b;
        // Both sides are multiplied by density, rounded and bilinear-filtered: a 24 by 24 image at
        // density 1.5 becomes 36 by 36.
        return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * ButtonDrawables.density),
            Math.round(b.getHeight() * ButtonDrawables.density), true);
    }

    /** Space between controls in pixels. */
    public static int getSpacing() {
        // Two units are scaled and rounded: density 1.5 gives 3 pixels, and density 0.75 gives 2
        // because 1.5 rounds up.
        return Math.round(2 * ButtonDrawables.density);
    }
}
