/*
 * Static helper that turns an unusable argument into an IllegalArgumentException.
 */
package unnamed;

public final class FailStrategies {

    /** Always throws; used for arguments that cannot be handled. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
