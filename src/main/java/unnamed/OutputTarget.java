package unnamed;

public class OutputTarget {
}
