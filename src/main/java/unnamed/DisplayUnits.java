/*
 * Converts density-independent units to pixels by multiplying by the shared
 * ButtonDrawables.density: at density 2, 10 dp gives 20.0, unrounded.
 */
package unnamed;

/**
 * Density-independent sizes.
 */
public class DisplayUnits {
    public static float toPixels(float dp) {
        return dp * ButtonDrawables.density;
    }
}
