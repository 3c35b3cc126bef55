package unnamed;

/** The side panel (sidePanel). */
public class SidePanel {
}
