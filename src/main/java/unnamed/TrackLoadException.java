/*
 * Wraps the RuntimeException raised while reading a track, keeping a message and that cause.
 */
package unnamed;

/**
 * One track of a song could not be read; the loader skips it and goes on. Unchecked.
 */
public class TrackLoadException extends RuntimeException {

    public TrackLoadException(String message, RuntimeException cause) {
        super(message, cause);
    }
}
