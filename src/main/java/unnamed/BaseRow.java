package unnamed;

/**
 * Base of the row holders of the screens: plain objects that keep the views of one row together.
 */
public abstract class BaseRow {
}
