/*
 * Lets the grid screen load skin images under its own method names; every method hands its
 * arguments unchanged to ButtonDrawables.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Skin drawables for the grid screen, through ButtonDrawables.
 */
public class DrawableLoader {
    public static Drawable load(String name) { return ButtonDrawables.load(name, false); }
    public static Drawable loadCached(String name, boolean scaled) { return ButtonDrawables.load(name, scaled); }
    /**
     * The pair passes null as the disabled image, while the triple passes its third name.
     */
    public static Drawable loadStatePair(String on, String off, boolean scaled) { return ButtonDrawables.states(on, off, null, scaled); }
    public static Drawable loadStateTriple(String on, String off, String disabled, boolean scaled) { return ButtonDrawables.states(on, off, disabled, scaled); }
    public static Drawable loadById(int resId) { return ButtonDrawables.getDrawable(resId); }
}
