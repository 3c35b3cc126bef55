package unnamed;

public class Keymap {
}
