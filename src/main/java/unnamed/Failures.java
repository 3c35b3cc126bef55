package unnamed;

public final class Failures
{
    public static void fail(String message)
    {
        // Unchecked exception, so callers need no throws clause.
        throw new IllegalStateException(message);
    }
}
