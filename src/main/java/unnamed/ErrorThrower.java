package unnamed;

/** Throws a {@link RuntimeException} built from the supplied message pieces. */
public final class ErrorThrower {
    /**
     * Always throws. The message is the prefix followed by the string forms of both arguments.
     */
    public static void fail(String prefix, Object arg1, Object arg2) {
        throw new RuntimeException(
                new StringBuilder(prefix).append(arg1).append(arg2).toString());
    }
}
