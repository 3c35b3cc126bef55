/*
 * Unchecked, so code that throws it while reading a file needs no throws clause.
 */
package unnamed;

/**
 * The file was written by a newer version of the app. Unchecked.
 */
public class VersionTooNewException extends RuntimeException {

    public VersionTooNewException(String message) {
        super(message);
    }
}
