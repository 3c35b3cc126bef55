/*
 * Keeps a track's events sorted by timestamp; add scans back from the end, which is cheap when
 * events arrive mostly in order.
 */
package unnamed;

import java.util.ArrayList;

/** One track of a MIDI sequence: its events in tick order. */
public class PatternEvent {

    public final ArrayList<TimestampedValue> events = new ArrayList<>();

    /** Inserts after every event with the same or an earlier tick, so equal ticks keep file order. */
    public boolean add(TimestampedValue event) {
        int i = events.size();
        // Example: ticks [0, 10, 10, 20] and a new 10 stop at index 3, after both existing tens.
        while (i > 0 && events.get(i - 1).timestamp > event.timestamp) {
            i--;
        }
        events.add(i, event);
        return true;
    }

    public TimestampedValue get(int index) {
        return events.get(index);
    }

    public int size() {
        return events.size();
    }
}
