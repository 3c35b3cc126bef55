/*
 * Modular helpers whose results fall in [0, mod) for a positive mod, plus stepToward, which moves
 * a value by whole steps to sit next to a target.
 */
package unnamed;

/**
 * Integer modulo helpers that stay non-negative.
 */
public abstract class ModMath {

    public static final int wrappedDelta(int value, int other, int mod) {
        return floorMod(floorMod(value, mod) - floorMod(other, mod), mod);
    }

    /**
     * Returns the number congruent to value modulo the step's size that lies nearest to other
     * without passing it. Example: value 3, other 10, step 4 gives wrappedDelta(10, 3, 4) = 3, so
     * the result is 7. With step -4, value 10 and other 3, the result is 6. In all other cases
     * other itself is returned.
     */
    public static final int stepToward(int value, int other, int step) {
        if (step > 0) {
            if (value < other) {
                return other - wrappedDelta(other, value, step);
            }
        } else {
            if (step >= 0) {
                FailStrategies.fail("Step is zero.");
                return 0;
            }
            if (value > other) {
                return other + wrappedDelta(value, other, -step);
            }
        }
        return other;
    }

    public static final int floorMod(int value, int mod) {
        // Java's % keeps the dividend's sign: -3 % 5 is -3, so 5 is added to give 2. A mod of 0
        // throws ArithmeticException.
        int rem = value % mod;
        return rem >= 0 ? rem : rem + mod;
    }
}
