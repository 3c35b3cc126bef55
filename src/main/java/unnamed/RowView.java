package unnamed;

/**
 * One row view (rowViews). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class RowView {
}
