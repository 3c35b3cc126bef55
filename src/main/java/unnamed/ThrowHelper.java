/*
 * Throws a RuntimeException whose message is the given text followed by four parts, each appended
 * in its String form, with the given cause.
 */
package unnamed;

public final class ThrowHelper {
    public static void throwRuntime(String message, Object part1, Object part2, Object part3, Object part4, Throwable cause) {
        // The call always throws and never returns normally.
        throw new RuntimeException(
                new StringBuilder(message)
                    .append(part1)
                    .append(part2)
                    .append(part3)
                    .append(part4).toString(),
                cause
        );
    }
}
