/*
 * Single-method interface that returns an untyped value; usable as a lambda target.
 */
package unnamed;

/**
 * Provides a value.
 */
public interface ValueSource {

    Object getValue();
}
