/*
 * Carries only a message and keeps no cause, unlike StorageFullException.
 */
package unnamed;

/**
 * The app storage cannot be reached (not mounted). Unchecked.
 */
public class StorageAccessException extends RuntimeException {

    public StorageAccessException(String message) {
        super(message);
    }
}
