/*
 * Fixed list of up to 999 PendingState entries, with a count and a dirty flag that each change
 * sets and clear resets.
 */
package unnamed;

public class RecordBuffer
{
    public boolean dirty;
    public int count;
    public long timestamp;
    public PendingState[] states;
    
    public RecordBuffer()
    {
        this.dirty = false;
        this.timestamp = 0L;
        this.states = new PendingState[999];
        for (int i = 0; i < 999; ++i)
            this.states[i] = new PendingState();
        this.clear();
    }
    
    public boolean add(final PendingState pendingState)
    {
        // Full at 999 entries: returns false and stores nothing.
        if (this.count >= 999)
            return false;
        // Stores the given object itself, replacing the slot's preallocated one.
        this.states[this.count++] = pendingState;
        this.dirty = true;
        return true;
    }
    
    // Shifts the entries above n up by one slot and grows the count
    public boolean insertAt(final int n)
    {
        if (this.count >= 999)
            return false;
        // Copies fields from the top down, e.g. count 3 and n 1 copy slot 2 into 3, then 1 into 2.
        // Slot n keeps its old values, and an n below 0 moves nothing but still grows the count.
        if (n > -1)
            for (int i = this.count; i > n; --i)
            {
                final PendingState pendingState = this.states[i];
                final PendingState pendingState2 = this.states[i - 1];
                pendingState.index = pendingState2.index;
                pendingState.pending = pendingState2.pending;
                pendingState.dirty = pendingState2.dirty;
            }
        ++this.count;
        this.dirty = true;
        return true;
    }
    
    public void clear()
    {
        this.count = 0;
        this.timestamp = 0L;
        this.dirty = false;
        for (int i = 0; i < 999; ++i)
        {
        	this.states[i].reset();
        }
    }
    
    public void markDirty()
    {
        this.dirty = true;
    }
}
