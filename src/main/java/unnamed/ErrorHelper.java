package unnamed;

/**
 * Provides utility methods for exception creation with formatted messages.
 */
public final class ErrorHelper
{
    /**
     * Throws a MessageException with the given message and a numeric suffix.
     *
     * Args:
     *   message base message text.
     *   value numeric value appended to the message.
     *
     * Returns:
     *   None.
     *
     * Preconditions:
     *   message is not null.
     *
     * Postconditions:
     *   Exception is thrown.
     *
     * Invariants:
     *   Does not modify internal state.
     */
    /**
     * Always throws an unchecked exception with the given message.
     */
    public static void fail(String message)
    {
        throw new RuntimeException(message);
    }

    public static void throwWithIndex(String message, int value) throws MessageException
    {
        // Always throws. No separator is added, so ("Bad index ", 7) gives "Bad index 7".
        throw new MessageException(new StringBuilder(message).append(value).toString());
    }
}
