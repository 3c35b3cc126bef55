/*
 * It carries a message plus the RuntimeException that caused it, which getCause returns.
 */
package unnamed;

/**
 * An SFZ instrument could not be loaded. Unchecked.
 */
public class SfzException extends RuntimeException {

    public SfzException(String message, RuntimeException cause) {
        super(message, cause);
    }
}
