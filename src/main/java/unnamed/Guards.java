/*
 * Returns without action for null and calls Failures.raise for any non-null value.
 */
package unnamed;

public abstract class Guards {
    public static void checkNonNull(Object value) {
        if (value == null) {
            return;
        }
        Failures.raise();
    }
}
