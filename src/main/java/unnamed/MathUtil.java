/*
 * Adds no logic of its own: round passes both arguments unchanged to FloatFormat.round.
 */
package unnamed;

/**
 * Rounding for displayed values (see FloatFormat.round).
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** Rounds half away from zero to decimals digits. */
    public static float round(float value, int decimals) {
        return FloatFormat.round(value, decimals);
    }
}
