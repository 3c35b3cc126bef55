/*
 * Carries only a message; no cause is chained, since the sole constructor takes none.
 */
package unnamed;

/**
 * Thrown when a sample does not fit in the memory left for samples. Unchecked.
 */
public class MemoryException extends RuntimeException {

    public MemoryException(String message) {
        super(message);
    }
}
