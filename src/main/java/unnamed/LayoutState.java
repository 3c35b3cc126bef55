package unnamed;

/**
 * Saved layout of the panel (layoutState). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class LayoutState {
}
