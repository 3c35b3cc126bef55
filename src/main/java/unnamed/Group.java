/*
 * Contract a transition uses to check whether its group is enabled, reach its Refresher and detach
 * itself.
 */
package unnamed;

/**
 * The group a transition belongs to: it can be disabled as a whole, refreshes itself through its
 * Refresher and lets a transition leave it.
 */
public interface Group {

    boolean isEnabled();

    Refresher getRefresher();

    void removeHandler(AbstractTransition transition);
}
