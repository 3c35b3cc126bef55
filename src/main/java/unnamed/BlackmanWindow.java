package unnamed;

/**
 * Implementation of the Blackman window.
 */
public class BlackmanWindow extends WindowFunction {
    public float alpha;

    /**
     * Create a {@code BlackmanWindow} with an alpha
     * argument of 0.16.
     */
    public BlackmanWindow() {
        this(0.16f);
    }

    /**
     * Create a {@code BlackmanWindow} with provided value
     * of alpha.
     *
     * @param alpha alpha argument of the window.
     */
    public BlackmanWindow(float alpha) {
        this.alpha = alpha;
    }


    @Override
    public float value(int windowSize, int i) {
        // Requires windowSize of at least 2, as windowSize - 1 divides. Weights are 0 at both ends
        // and 1 mid-window; alpha 0.16 gives 0.42, 0.5, 0.08.
        float a0 = (1 - alpha) / 2, a1 = 0.5F, a2 = alpha / 2;
        return a0 - (float) WindowFunction.cos(6.2831855F * i / (windowSize - 1)) * a1
                + a2 * (float) WindowFunction.cos(i * 12.566371F / (windowSize - 1));
    }

    public String toString() {
        return "Blackman Window";
    }
}
