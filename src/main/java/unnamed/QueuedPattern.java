/*
 * Pending pattern switch; index -1 means none, and reset restores that with a switch at the loop
 * end.
 */
package unnamed;

/** A pattern change waiting for its bar: the pattern index and how to switch to it. */
public class QueuedPattern {
    public int index = -1;
    public boolean keepPosition;
    public boolean switchImmediately;

    public void reset() {
        index = -1;
        keepPosition = false;
        switchImmediately = false;
    }
}
