/*
 * Window function whose value at each of N points is the normalized sinc of a position spread from
 * -π to π.
 */
package unnamed;

public class LanczosWindow extends WindowFunction {
    @Override
    public float value(int N, int n) {
        // Maps n = 0..N-1 onto -π..π; with N = 5, n = 2 gives x = 0, which returns 1 to avoid
        // dividing zero by zero.
        double x = ((float) (n * 2) / (N - 1) - 1.0f) * 3.1415927f;
        return x == 0.0 ? 1.0f : (float) (WindowFunction.sin(x) / x);
    }

    @Override
    public String toString() {
        return "Lanczos Window";
    }
}
