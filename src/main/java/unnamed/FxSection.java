package unnamed;

public class FxSection {
}
