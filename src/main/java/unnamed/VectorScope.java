package unnamed;

public class VectorScope {
}
