package unnamed;

/**
 * Marks the int-backed value types (BaseIntValue).
 */
public interface Tagged {
}
