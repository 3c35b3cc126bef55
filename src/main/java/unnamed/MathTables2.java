/*
 * Precomputes four 1001-entry tables once, when the class loads, and offers the knob curves as
 * plain arithmetic. Many methods are aliases of curve, and several arrays have a second name, so a
 * change to one curve or table reaches every alias.
 */
package unnamed;

/**
 * Knob curves and level tables. The knob curves map a 0..100 control value onto 0..100 so that
 * the lower half of the travel gives finer steps. The tables have 1001 entries over 0..1 in steps
 * of 1/1000 and are read as table[(int) (x * 1000)].
 */
public final class MathTables2 {

    public static final int TABLE_SIZE = 1001;

    /** x squared: the knob curve as a table. */
    public static final float[] CURVE_VALUES = new float[TABLE_SIZE];
    /**
     * The same array object as CURVE_VALUES, not a copy: writing an element through either name
     * changes both, and gainTable and levelToPercent alias their arrays in the same way.
     */
    public static final float[] curve = CURVE_VALUES;
    /** Fade shape of a loop crossfade, from 0 to 1 (a quarter sine). */
    public static final float[] fadeCurve = new float[TABLE_SIZE];
    /**
     * Frequency sweep: base + freqCurve[i] * range moves on a log scale, (14000^x - 1) / 13999, so
     * 1 + 13999 * freqCurve[i] runs from 1 Hz to 14 kHz.
     */
    public static final float[] freqCurve = new float[TABLE_SIZE];
    public static final float[] gainTable = freqCurve;
    /** A linear level 0..1 shown as 0..100 on a -60..0 dB meter scale. */
    public static final float[] levelCurve = new float[TABLE_SIZE];
    public static final float[] levelToPercent = levelCurve;

    static {
        for (int i = 0; i < TABLE_SIZE; i++) {
            double x = i / 1000.0;
            CURVE_VALUES[i] = (float) (x * x);
            fadeCurve[i] = (float) Math.sin(x * Math.PI / 2);
            freqCurve[i] = (float) ((Math.pow(14000.0, x) - 1.0) / 13999.0);
            // log10(0) is negative infinity, so index 0 is forced to the -60 dB floor. Example: i
            // 500 gives about -6.02 dB and a level of about 89.97.
            double db = i == 0 ? -60.0 : 20.0 * Math.log10(x);
            levelCurve[i] = db <= -60.0 ? 0f : (float) ((db + 60.0) * 100.0 / 60.0);
        }
    }

    private MathTables2() {
    }

    /** 0..100 to 0..100 along x squared: 50 gives 25. */
    public static float curve(int value) {
        // The square is an int product, then divided as a float: 7 gives 49 / 100 = 0.49.
        return value * value / 100f;
    }

    /** The same curve over 0..1: 0.5 gives 0.25. */
    public static float curve(float value) {
        return value * value;
    }

    /** Inverse of curve over 0..1. */
    public static float inverseCurve(float value) {
        // Negative inputs give 0 instead of the NaN that sqrt would return.
        return value <= 0f ? 0f : (float) Math.sqrt(value);
    }

    public static float scaleCurve(int value) {
        return curve(value);
    }

    public static float applyCurve(int value) {
        return curve(value);
    }

    public static float applyCurve(float value) {
        // Unlike curve(float), this overload works on the 0..100 scale: 50f gives 25, not 0.25.
        return value * value / 100f;
    }

    public static float curvedPercent(int value) {
        return curve(value);
    }

    public static float rateCurve(int value) {
        return curve(value);
    }

    public static float rateCurve(float value) {
        return value * value / 100f;
    }

    public static float depthCurve(int value) {
        return curve(value);
    }

    /** Steeper knob curve, x cubed: 50 gives 12.5. */
    public static float scaleCurveSteep(int value) {
        return value * (float) value * value / 10000f;
    }

    public static float scaleCurveSteep(float value) {
        return value * value * value / 10000f;
    }

    /** Curved level in percent for a 0..100 control, clamped to that range. */
    public static float lookup(int value) {
        // The clamp keeps the result within 0..100: 150 reads as 100 and -5 as 0.
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        return curve(value);
    }

    public static float dbToLinear(float db) {
        // -20 dB gives 0.1, 0 dB gives 1 and -6 dB about 0.501.
        return (float) Math.pow(10.0, db / 20.0);
    }

    public static float dbToGain(float db) {
        return dbToLinear(db);
    }

    /** A stored 0..127 volume byte as a gain percent along the knob curve (100 gives 100). */
    public static float byteToGain(byte value) {
        // Negative bytes count as 0; 127 gives 161.29.
        int v = value < 0 ? 0 : value;
        return v * v / 100f;
    }

    public static int round(float value) {
        // Math.round rounds halves upward, so -2.5 gives -2.
        return Math.round(value);
    }
}
