package unnamed;

/**
 * The list panel (listPanel). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class ListPanel {
}
