package unnamed;

/** The note keypad (keypad). */
public class Keypad {
}
