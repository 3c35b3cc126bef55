/*
 * Builds all tables except fourthCurve in the static initializer when the class loads; fourthCurve
 * stays null until prepare is called. randomCurve, mixCurves and scaleCurve derive further curves,
 * and curveInput maps a curve index to its input value.
 */
package unnamed;

import java.util.Random;

/**
 * Shared wave data: one-cycle tables of 1024 samples for the LFO shapes, and transfer curves for
 * the waveshaper. A transfer curve spans inputs -1..1 over its length and gives outputs in -1..1.
 */
public final class WaveTables {

    /**
     * Table index i stands for phase i / 1024 of a cycle, so index 256 is a quarter cycle.
     */
    public static final int TABLE_LENGTH = 1024;
    public static final int CURVE_LENGTH = 400;

    /** One cycle of a periodic shape. */
    public static final class Table {
        public final float[] data = new float[TABLE_LENGTH];

        public float[] getTable() {
            return data;
        }
    }

    public static final Table SINE = new Table();
    public static final Table TRIANGLE = new Table();
    public static final Table SAW = new Table();
    public static final Table PULSE = new Table();
    /** Three rounded peaks per cycle. */
    public static final Table TRIPLE_PEAK = new Table();

    /** Shared generator for the noise curves and the noise oscillators' users. */
    public static final Random random = new Random(0x5eed);

    /** Straight line: the input itself. */
    public static final float[] firstCurve = new float[CURVE_LENGTH];
    /** Soft clip, tanh(3x) scaled to reach 1. */
    public static final float[] secondCurve = new float[CURVE_LENGTH];
    /** Fold-over: sin(pi x). */
    public static final float[] thirdCurve = new float[CURVE_LENGTH];
    /** Hard knee: x cubed pushed outwards, built by prepare(). */
    public static float[] fourthCurve;

    static {
        for (int i = 0; i < TABLE_LENGTH; i++) {
            double t = i / (double) TABLE_LENGTH; // 0..1 over one cycle
            SINE.data[i] = (float) Math.sin(2 * Math.PI * t);
            TRIANGLE.data[i] = (float) (t < 0.25 ? 4 * t : t < 0.75 ? 2 - 4 * t : 4 * t - 4);
            SAW.data[i] = (float) (2 * t - 1);
            PULSE.data[i] = t < 0.5 ? 1f : -1f;
            // |sin(3πt)| has three humps over one cycle, and 2·|..| - 1 maps its 0..1 range onto
            // -1..1.
            TRIPLE_PEAK.data[i] = (float) (2 * Math.abs(Math.sin(3 * Math.PI * t)) - 1);
        }
        // Dividing by tanh(3) makes the soft clip reach exactly ±1 at x = ±1 instead of about
        // ±0.995.
        double norm = Math.tanh(3.0);
        for (int i = 0; i < CURVE_LENGTH; i++) {
            double x = curveInput(i);
            firstCurve[i] = (float) x;
            secondCurve[i] = (float) (Math.tanh(3 * x) / norm);
            thirdCurve[i] = (float) Math.sin(Math.PI * x);
        }
    }

    private WaveTables() {
    }

    static double curveInput(int i) {
        // Index 0 gives -1 and index 399 gives 1. With 400 points the step is 2/399, so no index
        // lands exactly on 0; index 199 gives about -0.0025.
        return 2.0 * i / (CURVE_LENGTH - 1) - 1.0;
    }

    /** Builds fourthCurve once. */
    public static synchronized void prepare() {
        // Being synchronized with this early return means the curve is built at most once, and the
        // array is filled fully before it is published.
        if (fourthCurve != null) {
            return;
        }
        float[] curve = new float[CURVE_LENGTH];
        for (int i = 0; i < CURVE_LENGTH; i++) {
            double x = curveInput(i);
            double a = Math.abs(x);
            // At x = 0.5 this is 1 - 0.125 = 0.875; copySign keeps the curve odd, so -0.5 gives
            // -0.875.
            curve[i] = (float) Math.copySign(1 - (1 - a) * (1 - a) * (1 - a), x);
        }
        fourthCurve = curve;
    }

    /** length random values in -1..1 from the shared generator. */
    public static float[] randomCurve(int length) {
        float[] curve = new float[length];
        for (int i = 0; i < length; i++) {
            // The generator has a fixed seed, so the same order of calls gives the same values on
            // each run; any other use of random shifts them.
            curve[i] = random.nextFloat() * 2f - 1f;
        }
        return curve;
    }

    /** Sum of curves[k] * weights[k]; the result has the length of the shortest curve. */
    public static float[] mixCurves(float[] weights, float[][] curves) {
        // weights must have an entry for each curve, and extra entries are ignored. Mixing a
        // 400-point curve with a 1024-point curve gives 400 points.
        int length = Integer.MAX_VALUE;
        for (float[] c : curves) {
            length = Math.min(length, c.length);
        }
        float[] mix = new float[length];
        for (int k = 0; k < curves.length; k++) {
            float w = weights[k];
            float[] c = curves[k];
            for (int i = 0; i < length; i++) {
                mix[i] += w * c[i];
            }
        }
        return mix;
    }

    /** Scales the curve so its largest magnitude becomes peak; changes and returns it. */
    public static float[] scaleCurve(float peak, float[] curve) {
        float max = 0f;
        for (float v : curve) {
            max = Math.max(max, Math.abs(v));
        }
        // An all-zero curve has max 0 and comes back unchanged. Otherwise a peak of 1 on a curve
        // that peaks at 0.5 doubles every value.
        if (max > 0f) {
            float k = peak / max;
            for (int i = 0; i < curve.length; i++) {
                curve[i] *= k;
            }
        }
        return curve;
    }
}
