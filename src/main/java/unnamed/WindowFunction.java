/*
 * Subclasses define only value; apply then weights a whole array in place, passing the array
 * length as the window length. The static helpers forward to Math.
 */
package unnamed;

/**
 * Window applied to a block before its FFT. A subclass gives the weight of sample index in a
 * window of length samples.
 */
public abstract class WindowFunction {

    /** Weight of sample index in a window of length samples. */
    public abstract float value(int length, int index);

    /** Multiplies every sample by its weight. */
    public void apply(float[] samples) {
        int length = samples.length;
        for (int i = 0; i < length; i++) {
            // A weight of 0.5 turns a sample of 0.8 into 0.4; the array itself is changed, not
            // copied.
            samples[i] *= value(length, i);
        }
    }

    public static double cos(double x) {
        return Math.cos(x);
    }

    public static double cosine(double x) {
        return Math.cos(x);
    }

    public static double sin(double x) {
        return Math.sin(x);
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }
}
