package unnamed;

/**
 * A bank of stored values (getBank). ControlPanel2 reads no member of it in this commit.
 */
public class ValueBank {
}
