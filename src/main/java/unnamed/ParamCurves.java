/*
 * Squares a knob value and divides by the top of its range, so the top maps to itself and lower
 * values fall off faster; the int overload only widens to float before the same curve.
 */
package unnamed;

/**
 * Knob curves of the sample player: square curves that keep the top of the range fixed, so the
 * lower part of the travel gives finer steps.
 */
public final class ParamCurves {

    private ParamCurves() {
    }

    /** Volume 0..100 onto 0..100 percent: 100 stays 100, 50 gives 25. */
    public static float volumeCurve(float volume) {
        return volume * volume / 100f;
    }

    public static float volumeCurve(int volume) {
        return volumeCurve((float) volume);
    }

    /** Fade 0..125 onto 0..125: 125 stays 125 (a full fade), 20 gives 3.2. */
    public static float fadeCurve(byte fade) {
        return fade * (float) fade / 125f;
    }
}
