package unnamed;

/**
 * The side panel (sidePanel). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class SidePanel {
}
