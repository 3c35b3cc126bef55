/*
 * Single callback that rebuilds a group's state after a transition changes.
 */
package unnamed;

/**
 * Recomputes a group's state after one of its transitions changed.
 */
public interface Refresher {

    void refresh();
}
