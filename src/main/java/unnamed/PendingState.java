/*
 * Mutable index and two flags; reset restores the initial state: index -1, both false.
 */
package unnamed;

public class PendingState {
    public int index = -1;
    public boolean pending = false;
    public boolean dirty = false;

    public void reset() {
        index = -1;
        pending = false;
        dirty = false;
    }
}
