package unnamed;

/**
 * The record panel (recordPanel). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class RecordPanel {
}
