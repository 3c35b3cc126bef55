package unnamed;

public class PadEngine {
}
