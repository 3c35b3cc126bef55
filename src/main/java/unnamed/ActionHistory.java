package unnamed;

/** The panel's undo history holder (actionHistory). */
public class ActionHistory {
}
