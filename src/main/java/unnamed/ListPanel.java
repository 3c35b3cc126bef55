package unnamed;

/** The list panel (listPanel). */
public class ListPanel {
}
