/*
 * Static helpers. format prints through String.format with the US locale, so the separator is
 * always a point. round works on the double value and narrows the result to float.
 */
package unnamed;

import java.util.Locale;

/**
 * Rounds and prints floats to a given number of decimals.
 */
public final class FloatFormat {

    private FloatFormat() {
    }

    /** Text with exactly decimals digits after the point: format(2.345f, 1) gives "2.3". */
    public static String format(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** Rounds half away from zero to decimals digits: round(2.345, 2) gives 2.35. */
    public static float round(double value, int decimals) {
        double scale = Math.pow(10.0, decimals);
        // Rounds the magnitude and then restores the sign: round(-1.25, 1) gives floor(12.5 + 0.5)
        // / 10 = 1.3, then -1.3.
        return (float) (Math.signum(value) * Math.floor(Math.abs(value) * scale + 0.5) / scale);
    }

    /**
     * Widens the float to double before rounding.
     */
    public static float roundTo(float value, int decimals) {
        return round(value, decimals);
    }
}
