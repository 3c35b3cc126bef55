/*
 * Unchecked exception built from either a wrapped cause or a plain message.
 */
package unnamed;

public final class SequencerException extends RuntimeException {
    public SequencerException(Throwable cause) {
        super(cause);
    }

    public SequencerException(String message) {
        super(message);
    }
}
