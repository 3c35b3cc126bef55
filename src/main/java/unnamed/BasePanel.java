package unnamed;

/**
 * Base of the view holders of the screens: plain objects that keep the views of one panel
 * together.
 */
public abstract class BasePanel {
}
