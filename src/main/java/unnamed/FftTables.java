/*
 * Prepares the tables a mixed-radix FFT of a given size needs. configure allocates a float array
 * three times the size and a 32-slot factor array, then initTwiddles fills them. factorize splits
 * the size into factors, trying 4, 2, 3 and 5 first and then 7, 9, 11 and so on. It writes
 * cosine/sine pairs starting at index size, leaving the first size slots untouched.
 */
package unnamed;

/**
 * FFT factorization and precomputed twiddle factors.
 */
public class FftTables {

    /**
     * Trial divisors tried first; after them factorize goes up through the odd numbers from 7. Odd
     * composites such as 9 never divide, because their prime factors were already removed.
     */
    public static int[] factorPrimes = new int[]{4, 2, 3, 5};
    /**
     * One full turn in radians, split into size equal angle steps below.
     */
    public static float twoPi = 6.2831855F;
    public static float sqrtHalf = 0.70710677F;
    public static float sqrtThreeHalves = 0.8660254F;
    public static float negHalf = -0.5F;
    public static float sqrtTwo = 1.4142135F;
    public int size;
    public float[] twiddleReal;
    public int[] factors;

    /**
     * The factors array is laid out as [0] = size, [1] = factor count, [2..] = the factors, so the
     * 32-slot array holds at most 30 factors. Example, size 12: 4 divides (leaving 3), 4 and 2
     * fail on 3, then 3 divides (leaving 1), giving [12, 2, 4, 3].
     */
    public static void factorize(int size, float[] twiddle, int offset, int[] factors) {
        int primeIndex = -1;
        int remaining = size;
        int divisor = 0;
        int factorCount = 0;

        search:
        while (true) {
            if (++primeIndex < 4) {
                divisor = factorPrimes[primeIndex];
            } else {
                divisor += 2;
            }

            // Divide out the current divisor as often as it fits.
            while (true) {
                int quotient = remaining / divisor;
                if (remaining - divisor * quotient != 0) {
                    continue search;
                }

                int newCount = factorCount + 1;
                factors[factorCount + 2] = divisor;
                // Example, size 8: 4 is stored, then 2, giving 4, 2. The shift moves 4 right and
                // puts 2 first, so the array becomes [8, 2, 2, 4].
                if (divisor == 2 && newCount != 1) {
                    // Move the factor 2 to the front of the list.
                    for (int k = 1; k < newCount; ++k) {
                        int index = newCount - k;
                        factors[index + 2] = factors[index + 1];
                    }

                    factors[2] = 2;
                }

                factorCount = newCount;
                remaining = quotient;
                if (remaining == 1) {
                    break search;
                }
            }
        }

        factors[0] = size;
        factors[1] = factorCount;
        float angleStep = twoPi / (float) size;
        int lastFactor = factorCount - 1;
        // With a single factor no twiddles are written.
        if (lastFactor == 0) {
            return;
        }

        int position = 0;
        int stride = 1;
        // The last factor is skipped. For each earlier factor, each of its factor-1 rotations
        // writes cos/sin pairs at angles multiplier*step*twoPi/size for k = 2, 4, ... below span.
        // position then advances by span for each rotation. Example, size 12 with factor 4: span
        // is 3, so each of the 3 rotations writes one pair.
        for (int factorIndex = 0; factorIndex < lastFactor; ++factorIndex) {
            int factor = factors[factorIndex + 2];
            int nextStride = stride * factor;
            int span = size / nextStride;
            int repeats = factor - 1;
            int step = 0;

            for (int r = 0; r < repeats; ++r) {
                step += stride;
                float baseAngle = (float) step * angleStep;
                float multiplier = 0.0F;
                int index = position;

                for (int k = 2; k < span; k += 2) {
                    ++multiplier;
                    double angle = multiplier * baseAngle;
                    twiddle[offset + index] = (float) Math.cos(angle);
                    twiddle[offset + index + 1] = (float) Math.sin(angle);
                    index += 2;
                }

                position += span;
            }

            stride = nextStride;
        }
    }

    public static void initTwiddles(int size, float[] twiddle, int[] factors) {
        // Size 1 needs no factors or twiddles, so the factor array stays all zero.
        if (size == 1) {
            return;
        }
        // Passing size as the offset places the twiddles after the first size slots.
        factorize(size, twiddle, size, factors);
    }

    public void configure(int size) {
        this.size = size;
        this.twiddleReal = new float[size * 3];
        this.factors = new int[32];
        initTwiddles(size, this.twiddleReal, this.factors);
    }
}
