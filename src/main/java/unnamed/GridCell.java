package unnamed;

public class GridCell {
}
