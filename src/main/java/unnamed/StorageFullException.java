/*
 * An unchecked wrapper of an IOException; getCause() returns the original I/O error.
 */
package unnamed;

/**
 * A write failed because the device storage is full; keeps the I/O error as its cause.
 */
public class StorageFullException extends RuntimeException {

    public StorageFullException(String message, java.io.IOException cause) {
        super(message, cause);
    }
}
