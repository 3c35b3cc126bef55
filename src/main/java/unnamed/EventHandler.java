/*
 * Keeps two objects, fixed at construction, for subclasses to hand out through b() and c().
 */
package unnamed;

/**
 * A pair of values handed to an event; b() is the first, c() the second.
 */
public abstract class EventHandler {
    public final Object first;
    public final Object second;

    public EventHandler(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object b() {
        return first;
    }

    public Object c() {
        return second;
    }
}
