package unnamed;

public class KeyboardView {
}
