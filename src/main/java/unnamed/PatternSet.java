package unnamed;

public class PatternSet {
}
