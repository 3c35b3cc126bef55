package unnamed;

import kotlin.ranges.IntProgression;

/**
 * Provides utility functions for integer range operations.
 */
public abstract class MathUtils {
    /**
     * Returns the larger of two integers.
     *
     * Args:
     *   a: First integer to compare.
     *   b: Second integer to compare.
     *
     * Returns:
     *   The maximum of a and b.
     *
     * Postconditions:
     *   No state changes occur.
    */
    public static int max(int a, int b) {
        // On a tie a is returned, which for ints is the same value as b.
        if (a >= b) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Returns the smaller of two integers.
     *
     * Args:
     *   a: First integer to compare.
     *   b: Second integer to compare.
     *
     * Returns:
     *   The smaller value between a and b.
     *
     * Postconditions:
     *   No state is modified.
     */
    public static int min(int a, int b) {
        // On a tie a is returned. Because these are ints, either argument would give the same
        // result.
        if (a <= b) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Constructs a Span from start to endInclusive with a step of -1.
     *
     * Args:
     *   start: The start value of the range.
     *   endInclusive: The inclusive end value of the range.
     *
     * Returns:
     *   Span: A new Span instance with the given start and endInclusive values.
     */
    public static IntProgression newSpan(int start, int endInclusive) {
        // The step is always -1, so callers choose only the two ends.
        return IntProgression.Companion.fromClosedRange(start, endInclusive, -1);
    }

    /** Linear gain of a level in dB, -6 gives about 0.5. */
    public static float decibelsToGain(int db) {
        return MathTables2.dbToGain(db);
    }
}
