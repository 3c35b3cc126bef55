package unnamed;

public final class Failures
{
    /** Throws for a value that should not be there. */
    public static void raise()
    {
        throw new IllegalStateException();
    }

    public static void fail(String message)
    {
        // Unchecked exception, so callers need no throws clause.
        throw new IllegalStateException(message);
    }
}
