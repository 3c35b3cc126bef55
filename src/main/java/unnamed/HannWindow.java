/*
 * Hann window weight 0.5·(1 − cos(2π·index/(size−1))), which is 0 at both ends and 1 at the
 * centre.
 */
package unnamed;

public class HannWindow extends WindowFunction {
    public HannWindow() {
    }

    @Override
    public float value(int size, int index) {
        return (1.0f - (float) WindowFunction.cos(index * 6.2831855f / (size - 1.0f))) * 0.5f;
    }

    @Override
    public String toString() {
        return "Hann Window";
    }
}
