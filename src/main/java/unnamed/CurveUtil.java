package unnamed;

/**
 * The knob curve of the engine's rate controls, 0..100 onto 0..100 (see MathTables2.rateCurve).
 */
public final class CurveUtil {

    private CurveUtil() {
    }

    public static float shape(int value) {
        return MathTables2.rateCurve(value);
    }

    public static float shape(float value) {
        return MathTables2.rateCurve(value);
    }
}
