package unnamed;

/**
 * A key of a control panel keyboard row (12 to a page).
 */
public class KeyView {
}
