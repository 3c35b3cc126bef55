package unnamed;

/**
 * Something shown over the panel: one popup or a group of them.
 */
public abstract class Overlay {
}
