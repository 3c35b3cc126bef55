package unnamed;

public class Pad {
}
