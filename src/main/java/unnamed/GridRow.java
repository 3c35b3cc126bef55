package unnamed;

public class GridRow {
}
