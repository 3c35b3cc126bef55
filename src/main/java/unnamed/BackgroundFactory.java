/*
 * Builds button backgrounds and icons from a few primitives: combine lays an overlay on a base,
 * icon loads an asset at the foreground alpha, sized pads an icon by its size step, and the
 * int-colour icon tints the padded result. Every other method is an alias that forwards to one of
 * these, so changing a primitive changes all of its aliases. setButtonColors and setPanelColor
 * fill the colour tables, which are read here and by BackgroundProvider.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Button backgrounds with an icon on top. Icons are skin assets; kind is the icon size step
 * (2 is the normal size, each step adds getInset() around the icon), and an int colour argument
 * picks one of the five button colours of level 0 (fill, stroke, text, border, shadow) to tint it.
 */
public class BackgroundFactory {
    /**
     * Rows are levels 0 to 2 and columns are the five colours in setButtonColors order; the
     * tinting icons read only row 0.
     */
    public static int[][] buttonColors = new int[3][5];
    /**
     * BackgroundProvider reads index 0 as the panel colour and index 1 as the dialog colour.
     */
    public static int[] panelColors = new int[3];

    public static void setButtonColors(int level, int fill, int stroke, int text, int border, int shadow) {
        // Replaces the whole row with a new array; level must be 0 to 2.
        buttonColors[level] = new int[] { fill, stroke, text, border, shadow };
    }

    public static void setPanelColor(int level, int color) {
        panelColors[level] = color;
    }

    /** base with overlay centred on top; a null overlay leaves base alone. */
    public static Drawable combine(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable create(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable layer(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable layered(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable stack(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }
    public static Drawable createBackground(Drawable base, Drawable overlay) { return ButtonDrawables.create(base, overlay); }

    /** The selection mask drawn over the background. */
    public static Drawable applyMask(Drawable background, Drawable mask) { return ButtonDrawables.create(background, mask); }

    /** An icon at the foreground alpha. */
    public static Drawable icon(String name, boolean scaled) {
        Drawable d = ButtonDrawables.load(name, scaled);
        // Every icon path goes through here, so all icons share the foreground alpha.
        d.setAlpha(ButtonDrawables.fgAlpha);
        return d;
    }

    public static Drawable overlay(String name, boolean scaled) { return icon(name, scaled); }
    public static Drawable createIcon(String name, boolean scaled) { return icon(name, scaled); }
    public static Drawable smallIcon(String name, boolean scaled) { return icon(name, scaled); }
    public static Drawable edgeBackground(String name, boolean scaled) { return icon(name, scaled); }

    /** An icon padded by its size step. */
    public static Drawable sized(int kind, String name, boolean scaled) {
        // Example: kind 2 or less gives no inset and returns the icon itself; kind 4 pads it by
        // two insets on every side.
        int inset = Math.max(0, kind - 2) * ButtonDrawables.getInset();
        Drawable d = icon(name, scaled);
        return inset == 0 ? d : new InsetDrawable(d, inset);
    }

    public static Drawable scaledIcon(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable stateIcon(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable imageBackground(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable overlayInset(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable sideBackground(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable loadIcon(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }
    public static Drawable createTintedIcon(int kind, String name, boolean scaled) { return sized(kind, name, scaled); }

    /** An icon tinted with button colour number color (0 to 4) of level 0. */
    public static Drawable icon(int kind, String name, int color) {
        // Always loaded unscaled and padded by kind before tinting.
        Drawable d = sized(kind, name, false);
        // SRC_ATOP keeps the icon's shape and alpha and replaces its colours with the chosen one;
        // a color outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        d.setColorFilter(buttonColors[0][color], PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    public static Drawable createIconBackground(int kind, String name, int color) { return icon(kind, name, color); }
    public static Drawable loadStateIcon(int kind, String name, int color) { return icon(kind, name, color); }
    public static Drawable overlayIndexed(int kind, String name, int color) { return icon(kind, name, color); }
    public static Drawable paddedIcon(int kind, String name, int color) { return icon(kind, name, color); }
    public static Drawable disabledIcon(int kind, String name, int color) { return icon(kind, name, color); }
    /**
     * Fixed at kind 2, so these tinted icons get no padding.
     */
    public static Drawable overlayTinted(String name, int color) { return icon(2, name, color); }
    public static Drawable disabledIcon(String name, int color) { return icon(2, name, color); }

    public static Drawable createInsetDrawable(int kind, Drawable d) {
        // Unlike sized, the step count starts at zero here, so kind 1 already adds one inset.
        return new InsetDrawable(d, kind * ButtonDrawables.getInset());
    }

    /** Height of a seek bar track in pixels. */
    public static int getBarSize() {
        // Example: a density of 2 gives 48 pixels and 1.5 gives 36.
        return Math.round(24 * ButtonDrawables.density);
    }
}
