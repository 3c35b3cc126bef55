/*
 * Always throws IllegalStateException whose text is message followed by obj's string form, or
 * null.
 */
package unnamed;

public final class StateErrors {
    public static void fail(String message, Object obj) {
        StringBuilder builder = new StringBuilder(message);
        String text = builder.append(obj).toString();
        throw new IllegalStateException(text);
    }
}
