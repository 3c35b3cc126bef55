package unnamed;

/** A bank of stored values (getBank). */
public class ValueBank {
}
