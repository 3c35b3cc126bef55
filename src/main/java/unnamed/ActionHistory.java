package unnamed;

/**
 * The panel's undo history holder (actionHistory). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class ActionHistory {
}
