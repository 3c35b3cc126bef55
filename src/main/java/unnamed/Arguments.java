/*
 * Provides a helper that always throws IllegalArgumentException, whatever value is passed.
 */
package unnamed;

public abstract class Arguments {
    public static void reject(Object value) {
        throw new IllegalArgumentException();
    }
}
