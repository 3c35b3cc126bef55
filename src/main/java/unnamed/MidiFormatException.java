/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package unnamed;

public class MidiFormatException extends RuntimeException {
    public MidiFormatException(String message) {
        super(message);
    }
}
