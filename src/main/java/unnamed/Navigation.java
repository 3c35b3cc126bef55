package unnamed;

/**
 * What a navigation entry stands for (a screen or page); held by transitions and the history.
 */
public abstract class Navigation {
}
