/*
 * Nodes keep prev and next links; unlink only clears both, and subclasses supply execute, finish
 * check and cancel.
 */
package unnamed;

// Base class for doubly-linked list nodes
public abstract class LinkedNode {
    public LinkedNode prev;
    public LinkedNode next;

    public void unlink() {
        prev = null;
        next = null;
    }

    public abstract void execute();
    public abstract boolean isFinished();
    public abstract void cancel();
}
