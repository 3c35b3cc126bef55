package unnamed;

/**
 * The panel layout (layout). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class PanelLayout {
}
