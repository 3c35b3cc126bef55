/*
 * Unchecked exception carrying a message and its cause.
 */
package unnamed;

public class LoadException extends RuntimeException {
    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
