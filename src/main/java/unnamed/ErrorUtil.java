/*
 * Helper that turns a failure message into an unchecked RuntimeException.
 */
package unnamed;

public final class ErrorUtil {
    
    public static void fail(String msg) {
        throw new RuntimeException(msg);
    }
}
