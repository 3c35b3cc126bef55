package unnamed;

/** Throws an {@link IllegalStateException} built from the supplied message pieces. */
public final class StateThrower {
    /**
     * Always throws. The message is the prefix followed by the string forms of both arguments.
     */
    public static void fail(String prefix, Object arg1, Object arg2) {
        throw new IllegalStateException(
                new StringBuilder(prefix).append(arg1).append(arg2).toString());
    }
}
