package unnamed;

/**
 * The note keypad (keypad). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class Keypad {
}
