/*
 * A checked exception, so every method that can throw it must catch or declare it.
 */
package unnamed;

/**
 * A MIDI file or message that cannot be read (bad data, unsupported division type).
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
