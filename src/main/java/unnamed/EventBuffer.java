package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/** A fixed array of preallocated events; count says how many are in use. */
public class EventBuffer {
    public final SequencerEvent[] items;
    public int count;

    public EventBuffer(Class<SequencerEvent> type, int capacity) {
        items = new SequencerEvent[capacity];
        for (int i = 0; i < capacity; i++) {
            items[i] = new SequencerEvent();
        }
    }

    /** The next free event, reset, or null when all are in use. */
    public SequencerEvent obtain() {
        if (count >= items.length) return null;
        SequencerEvent e = items[count++];
        e.execute();
        return e;
    }

    public void clear() {
        count = 0;
    }
}
