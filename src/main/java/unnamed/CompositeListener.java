/*
 * Fans every ControlListener callback out to a growable array of SyncFlags listeners, kept in
 * registration order in slots 0 to count-1. Each on* method walks those slots in index order,
 * skips null entries and forwards its arguments unchanged. addListener, removeAt, remove and clear
 * maintain the array, and grow enlarges it when it is full. Because removeAt shifts later entries
 * left, an index returned by addListener stays valid only until an earlier entry is removed.
 */
package unnamed;

/**
 * Aggregator that forwards every event to all registered {@link ControlListener}s.
 */
public class CompositeListener implements ControlListener {
    /**
     * Backing array whose first count slots are live; it starts with room for 8 listeners before
     * grow is needed. Its element type is assignable to ControlListener, which the dispatch loops
     * rely on.
     */
    public SyncFlags[] listeners = new SyncFlags[8];
    public int count = 0;

    @Override
    public void onTick(int pageIndex, int slotIndex, int buttonId, int value, long hiResTimestamp) {
        // Dispatch runs in registration order. Null slots, which addListener(null) can create, are
        // skipped rather than called.
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onTick(pageIndex, slotIndex, buttonId, value, hiResTimestamp);
            }
        }
    }
    @Override
    public void onPitchChange(int pageIndex, int slotIndex, int buttonId) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onPitchChange(pageIndex, slotIndex, buttonId);
            }
        }
    }
    @Override
    public void onLevelChange(int pageIndex, int slotIndex, int buttonId, int value) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onLevelChange(pageIndex, slotIndex, buttonId, value);
            }
        }
    }

    @Override
    public void onSelect(int pageIndex, int buttonId) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onSelect(pageIndex, buttonId);
            }
        }
    }
    @Override
    public void onRangeChange(int pageIndex, int slotIndex, int buttonId, int value) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onRangeChange(pageIndex, slotIndex, buttonId, value);
            }
        }
    }
    @Override
    public void onToggle(int pageIndex, int slotIndex, int buttonId) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onToggle(pageIndex, slotIndex, buttonId);
            }
        }
    }

    @Override
    public void onReset(int pageIndex, int slotIndex, int buttonId, int value) {
        for (int i = 0; i < count; ++i) {
            ControlListener pendingState = listeners[i];
            if (pendingState != null) {
                pendingState.onReset(pageIndex, slotIndex, buttonId, value);
            }
        }
    }

    /**
     * Appends a listener and returns its index.
     *
     * @param state new listener to append.
     */
    public int addListener(SyncFlags state) {
        // When the array is full it grows first, so the write at index count stays in bounds.
        if (count >= listeners.length) {
            grow();
        }
        int index = count;
        listeners[index] = state;
        count = index + 1;
        return index;
    }

    /**
     * Removes all listeners.
     */
    public void clear() {
        final SyncFlags[] arr = listeners;
        final int n = count;
        count = 0;
        // count is reset first, then the loop nulls the old n slots so the array no longer
        // references removed listeners.
        for (int i = 0; i < n; ++i) {
            arr[i] = null;
        }
    }

    public SyncFlags get(int index) {
        return listeners[index];
    }

    public final void grow() {
        SyncFlags[] oldListener = listeners;
        // Grows by a factor of 1.8, truncated: 8 becomes 14 and 14 becomes 25. A length of 1
        // truncates to 1 and a length of 0 stays 0, each equal to count when full, so the check
        // below adds one.
        int newCapacity = (int) (1.8f * (float) oldListener.length);
        if (newCapacity == count) {
            newCapacity += 1;
        }
        SyncFlags[] newListener = new SyncFlags[newCapacity];
        for (int i = 0; i < count; ++i) {
            newListener[i] = oldListener[i];
        }
        listeners = newListener;
    }

    public void removeAt(int index) {
        // Shifts every later entry one slot left, so removing index 1 from [a, b, c] gives [a, c]
        // and every entry after index gets a new index.
        for (int i = index; i < count - 1; ++i) {
            listeners[i] = listeners[i + 1];
        }
        --count;
        // The vacated last slot is nulled so it no longer holds the listener that moved down.
        listeners[count] = null;
    }

    public void remove(SyncFlags state) {
        for (int i = 0, n = count; i < n; ++i) {
            // Matches by reference identity rather than equals, and removes only the first
            // occurrence of a listener that was added more than once.
            if (listeners[i] == state) {
                removeAt(i);
                return;
            }
        }
    }

    public int size() {
        return count;
    }
}
