package unnamed;

public class OctaveView {
}
