package unnamed;

public class ViewRegistry {
}
