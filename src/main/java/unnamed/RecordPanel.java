package unnamed;

/** The record panel (recordPanel). */
public class RecordPanel {
}
