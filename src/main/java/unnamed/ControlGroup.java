package unnamed;

/** A group of the panel's controls (mainControls, sideControls). */
public class ControlGroup {
}
