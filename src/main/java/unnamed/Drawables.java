/*
 * Serves the mixer strips' skin images and margin by forwarding each call unchanged to
 * ButtonDrawables. The two state methods differ only in passing null or a name for the disabled
 * image.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Skin drawables for the mixer strips, through ButtonDrawables.
 */
public class Drawables {
    public static Drawable drawable(String name) { return ButtonDrawables.load(name, false); }
    public static Drawable stateDrawable(String on, String off, boolean scaled) { return ButtonDrawables.states(on, off, null, scaled); }
    public static Drawable stateDrawableWithDisabled(String on, String off, String disabled, boolean scaled) { return ButtonDrawables.states(on, off, disabled, scaled); }
    public static int defaultMargin() { return ButtonDrawables.getMargin(); }
}
