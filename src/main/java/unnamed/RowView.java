package unnamed;

/** One row view (rowViews). */
public class RowView {
}
