/*
 * Holds mutable static layout options for the effect page. Each padding sits in a one-element
 * array, so any code holding that array sees later writes to it.
 */
package unnamed;

/**
 * Effect page options: padding factors (share of the height) of its buttons and toggles, and
 * whether the effects are left out.
 */
public abstract class DisplaySettings
{
    public static boolean effectsDisabled = false;
    public static float[] buttonPadding = {0.117f};
    public static float[] togglePadding = {0.117f};
    public static float[] paddingTop = {0.0f};
    public static float[] paddingBottom = {0.155f};
}
