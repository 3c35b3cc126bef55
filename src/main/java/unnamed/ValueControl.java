/*
 * Interface for a float value with three operations: reset it, read it, and test whether a
 * candidate value is accepted.
 */
package unnamed;

public interface ValueControl {
    void reset();
    float getValue();
    boolean accepts(float value);
}
