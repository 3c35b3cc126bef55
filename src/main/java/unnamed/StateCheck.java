/*
 * Throws IllegalStateException whose message is the text followed by the object's string form.
 */
package unnamed;

public final class StateCheck {
    public static void fail(String message, Object o) {
        throw new IllegalStateException(new StringBuilder(message).append(o).toString());
    }
}
