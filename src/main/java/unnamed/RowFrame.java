package unnamed;

/** Frame around the rows (rowFrame). */
public class RowFrame {
}
