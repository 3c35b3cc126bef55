/*
 * Builds a message from prefix, location and ")" and throws it as a ValidationException, passed
 * through sneakyThrow so it propagates unchecked.
 */
package unnamed;

public final class ThrowUtil {
    /**
     * Never returns normally; prefix "at (" with location 7 gives "at (7)".
     */
    public static void throwIndexed(String prefix, int location) {
        try {
            throw new ValidationException(new StringBuilder(prefix).append(location).append(")").toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
