package unnamed;

/**
 * An entry held by a LayoutListener.
 */
public class Item {
}
