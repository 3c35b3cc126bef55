/*
 * Static guards that throw NullPointerException for null values or IllegalStateException on
 * demand. The checks return normally when the condition holds.
 */
package unnamed;

/**
 * Argument checks that throw on failure.
 */
public final class Checks {

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** Returns value, or throws with message when it is null. */
    public static <T> T b(T value, String message) {
        checkNotNull(value, message);
        return value;
    }

    public static void fail(String message) {
        // Always throws, so a call never returns normally.
        throw new IllegalStateException(message);
    }
}
