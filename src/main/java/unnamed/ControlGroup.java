package unnamed;

/**
 * A group of the panel's controls (mainControls, sideControls). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class ControlGroup {
}
