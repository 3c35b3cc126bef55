/*
 * Keeps one slot's state: a marker byte array, level and flag fields, and up to capacity entries
 * held as five parallel arrays indexed together, plus a pending queue with the same layout. insert
 * appends and, when full, drops the entry at index 0, optionally pushing it onto the pending
 * queue; flushPending and flushKey move queued entries back. The active arrays are allocated
 * lazily and set to null when the last entry is removed, so callers must not index them while size
 * is 0. resetPart and the copyFrom methods split work into part 1 (state and entries) and part 2
 * (markers), with part 0 doing both.
 */
package unnamed;

// Per-note state with a bounded entry buffer (at most 12 entries) and a pending queue.
public class NoteSlot {
    public boolean flagged = false;
    public boolean locked;
    public boolean marked = false;
    public boolean dirty;

    public byte[] markers;
    public byte maxLevel = Byte.MAX_VALUE;
    public byte minLevel = 0;
    public byte midLevel = 0;
    public byte floorLevel = Byte.MIN_VALUE;
    public byte level;
    public byte cycle;
    public byte phase;
    public boolean done;
    public boolean paused = false;
    public boolean muted = false;

    // Active entries
    public int size;
    public short[] weights;          // per-entry weight (clamped to 1..128 when adjusted)
    public byte[] keys;              // per-entry keys
    public byte[] levels;            // per-entry levels (clamped to 1..127 when adjusted)
    public byte[] times;             // per-entry time bytes (0..31)
    public boolean[] flags;          // selection flags

    // Pending entries, moved back into the active buffer by flushPending() or flushKey()
    public int pendingSize;
    public short[] pendingWeights;
    public byte[] pendingKeys;
    public byte[] pendingLevels;
    public byte[] pendingTimes;

    public final byte capacity;

    /**
     * Capacity is capped at 12; init then sets every marker to Byte.MIN_VALUE and resets all
     * state, so a new slot starts empty with level 127.
     */
    public NoteSlot(int markerCount, int maxEntries) {
        this.markers = new byte[markerCount];
        this.capacity = (byte) (maxEntries > 12 ? 12 : maxEntries);
        init();
    }

    /**
     * Each pass removes the last active entry with this key; the loop ends once countActive
     * reports at most one match.
     */
    public void removeDuplicates(byte key) {
        while (countActive(key) > 1) {
            removeFirst(key);
        }
    }

    /**
     * Counts set flags among the first size entries; an empty slot yields 0 because the loop never
     * runs.
     */
    public int countFlagged() {
        int count = 0;
        try {
            for (int i = 0; i < size; i++) {
                if (flags[i]) count++;
            }
            return count;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Shifts capacity - index - 1 slots left, not just the used ones, so the slot at capacity - 1
     * keeps a stale copy that size already excludes. Once the last entry goes, all five arrays are
     * dropped and the next insert reallocates them. If the arrays are null the copy throws before
     * size is decremented, so size stays unchanged.
     */
    public void removeAt(int index) {
        int tail = index + 1;
        int remaining = capacity - tail;
        try {
            System.arraycopy(weights, tail, weights, index, remaining);
            System.arraycopy(keys, tail, keys, index, remaining);
            System.arraycopy(levels, tail, levels, index, remaining);
            System.arraycopy(times, tail, times, index, remaining);
            System.arraycopy(flags, tail, flags, index, remaining);
            size--;
            if (size == 0) {
                weights = null;
                keys = null;
                levels = null;
                times = null;
                flags = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same left shift as removeAt over the four pending arrays; emptying the queue drops them,
     * which indexOfPending and flushPending treat as an empty queue.
     */
    public void removePendingAt(int index) {
        int tail = index + 1;
        int remaining = capacity - tail;
        try {
            System.arraycopy(pendingWeights, tail, pendingWeights, index, remaining);
            System.arraycopy(pendingKeys, tail, pendingKeys, index, remaining);
            System.arraycopy(pendingLevels, tail, pendingLevels, index, remaining);
            System.arraycopy(pendingTimes, tail, pendingTimes, index, remaining);
            pendingSize--;
            if (pendingSize == 0) {
                pendingWeights = null;
                pendingKeys = null;
                pendingLevels = null;
                pendingTimes = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removes the entry found by lastIndexOf, the newest with this key; nothing happens when the
     * key is absent.
     */
    public void removeFirst(byte key) {
        int idx = lastIndexOf(key);
        if (idx == -1) return;
        removeAt(idx);
    }

    /**
     * part 0 runs both blocks, 1 resets state, entries and the pending queue, 2 resets markers,
     * and any other value does nothing. markerIndex means opposite things per block: part 1 clears
     * only that marker, part 2 clears all the others, so part 0 with markerIndex 3 clears every
     * marker. Pass -1 to clear no single marker in part 1 and all markers in part 2.
     */
    public void resetPart(int part, int markerIndex) {
        if (part == 0 || part == 1) {
            resetState(markerIndex);
            clearEntries();
            resetAll();
        }
        if (part == 0 || part == 2) {
            int max = markers.length;
            for (int i = 0; i < max; i++) {
                if (i != markerIndex) {
                    markers[i] = Byte.MIN_VALUE;
                }
            }
        }
    }

    public void init() {
        resetPart(0, -1);
    }

    public void clearFlags() {
        try {
            for (int i = 0; i < size; i++) {
                flags[i] = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes pos and pos + 1, so pos must be below markers.length - 1; this is the same two-byte
     * span writeShort and readShort use.
     */
    public void markPair(int pos) {
        markers[pos] = Byte.MIN_VALUE;
        markers[pos + 1] = Byte.MIN_VALUE;
    }

    public void markSlot(int index) {
        markers[index] = Byte.MIN_VALUE;
    }

    public void resetLevel() {
        setLevel((byte) 127);
    }

    /**
     * Any level change restarts cycle and phase at 0.
     */
    public void setLevel(byte level) {
        this.level = level;
        this.cycle = 0;
        this.phase = 0;
    }

    /**
     * With removeAll, every active entry with the key is deleted first. The first pending match,
     * the most recently queued since pushPending adds at index 0, then leaves the queue; it is
     * re-added unflagged at the tail only when no active entry with that key remains, so after
     * removeAll it is always restored. If the active buffer is full, that re-add drops the entry
     * at index 0 without queueing it.
     */
    public void flushKey(byte key, boolean removeAll) {
        if (removeAll) {
            while (true) {
                int idx = lastIndexOf(key);
                if (idx == -1) break;
                removeAt(idx);
            }
        }
        int pendIdx = indexOfPending(key);
        if (pendIdx == -1) return;
        if (lastIndexOf(key) == -1) {
            insert(pendingWeights[pendIdx], pendingKeys[pendIdx], pendingLevels[pendIdx], pendingTimes[pendIdx], false, false);
            removePendingAt(pendIdx);
        } else {
            removePendingAt(pendIdx);
        }
    }

    /**
     * Each pending entry is shifted in at index 0, moving active entries right; when full the
     * entry at capacity - 1 falls off and size stays at capacity. Because the queue keeps its
     * newest entry at index 0, walking i upward leaves the oldest queued entry first: queue [P0
     * newest, P1, P2] becomes active [P2, P1, P0, earlier entries]. Restored entries are
     * unflagged.
     */
    public void flushPending() {
        if (pendingWeights == null) return;
        for (int i = 0; i < pendingSize; i++) {
            if (weights == null) allocate();
            System.arraycopy(weights, 0, weights, 1, capacity - 1);
            System.arraycopy(keys, 0, keys, 1, capacity - 1);
            System.arraycopy(levels, 0, levels, 1, capacity - 1);
            System.arraycopy(times, 0, times, 1, capacity - 1);
            System.arraycopy(flags, 0, flags, 1, capacity - 1);
            weights[0] = pendingWeights[i];
            keys[0] = pendingKeys[i];
            levels[0] = pendingLevels[i];
            times[0] = pendingTimes[i];
            flags[0] = false;
            if (size < capacity) size++;
        }
        pendingSize = 0;
        pendingWeights = null;
        pendingKeys = null;
        pendingLevels = null;
        pendingTimes = null;
    }

    public void markAll() {
        try {
            for (int i = 0; i < size; i++) {
                flags[i] = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores value little-endian in two marker bytes: 0x1234 gives markers[offset] = 0x34 and
     * markers[offset + 1] = 0x12.
     */
    public void writeShort(int offset, short value) {
        markers[offset] = (byte) (value & 0xFF);
        markers[offset + 1] = (byte) ((value >>> 8) & 0xFF);
    }

    // Swaps element at index with the last entry; returns the last index
    public int swapWithLast(int index) {
        // Needs size of at least 1 and index below size; all five arrays are swapped together so
        // an entry's fields stay aligned, and index equal to the last index changes nothing.
        int last = size - 1;
        short tmpW = weights[last];
        byte tmpK = keys[last];
        byte tmpL = levels[last];
        byte tmpT = times[last];
        boolean tmpF = flags[last];
        weights[last] = weights[index];
        keys[last] = keys[index];
        levels[last] = levels[index];
        times[last] = times[index];
        flags[last] = flags[index];
        weights[index] = tmpW;
        keys[index] = tmpK;
        levels[index] = tmpL;
        times[index] = tmpT;
        flags[index] = tmpF;
        return last;
    }

    /**
     * Flips the flag in place and returns its new value; the arrays must exist, so the slot must
     * not be empty.
     */
    public boolean toggleFlag(int index) {
        return flags[index] ^= true;
    }

    /**
     * Unflagged append with no pending push; returns insert's -1 or dropped key.
     */
    public byte add(short weight, byte key, byte level, byte time) {
        return insert(weight, key, level, time, false, false);
    }

    // Appends an entry and returns -1; when full, drops the entry at index 0
    // (optionally copying it to the pending queue), appends at the tail and returns the dropped key
    public byte insert(short weight, byte key, byte level, byte time, boolean flag, boolean pushOverflow) {
        try {
            if (weights == null) allocate();
            if (size < capacity) {
                weights[size] = weight;
                keys[size] = key;
                levels[size] = level;
                times[size] = time;
                flags[size] = flag;
                size++;
                return -1;
            } else {
                // The dropped entry is queued before the shift overwrites index 0.
                if (pushOverflow) pushPending(0);
                byte previous = keys[0];
                // With capacity 3 and keys [5, 6, 7], inserting 8 returns 5 and leaves [6, 7, 8]
                // with size still 3.
                System.arraycopy(weights, 1, weights, 0, size - 1);
                System.arraycopy(keys, 1, keys, 0, size - 1);
                System.arraycopy(levels, 1, levels, 0, size - 1);
                System.arraycopy(times, 1, times, 0, size - 1);
                System.arraycopy(flags, 1, flags, 0, size - 1);
                weights[size - 1] = weight;
                keys[size - 1] = key;
                levels[size - 1] = level;
                times[size - 1] = time;
                flags[size - 1] = flag;
                return previous;
            }
        } catch (Exception ex) {
            // With capacity 0, reading keys[0] throws, so nothing is stored and -1 is returned.
            return -1;
        }
    }

    /**
     * An empty slot reports false, so it can be told apart from a fully selected one.
     */
    public boolean allFlagged() {
        if (size == 0) return false;
        try {
            for (int i = 0; i < size; i++) {
                if (!flags[i]) return false;
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Copies the entry at index to the front of the pending queue, allocating the queue on first
     * use. Older queued entries shift right; with capacity entries already queued, the one at
     * capacity - 1 is lost and pendingSize stays at capacity. The active entry stays where it is.
     */
    public void pushPending(int index) {
        if (pendingWeights == null) {
            pendingSize = 0;
            pendingWeights = new short[capacity];
            pendingKeys = new byte[capacity];
            pendingLevels = new byte[capacity];
            pendingTimes = new byte[capacity];
        }
        System.arraycopy(pendingWeights, 0, pendingWeights, 1, capacity - 1);
        System.arraycopy(pendingKeys, 0, pendingKeys, 1, capacity - 1);
        System.arraycopy(pendingLevels, 0, pendingLevels, 1, capacity - 1);
        System.arraycopy(pendingTimes, 0, pendingTimes, 1, capacity - 1);
        pendingWeights[0] = weights[index];
        pendingKeys[0] = keys[index];
        pendingLevels[0] = levels[index];
        pendingTimes[0] = times[index];
        if (pendingSize < capacity) pendingSize++;
    }

    /**
     * Only flagged entries change, and the sum is clamped after adding: 120 + 20 stores 128 and 5
     * - 10 stores 1.
     */
    public void adjustWeights(int delta) {
        for (int i = 0; i < size; i++) {
            if (flags[i]) {
                int v = weights[i] + delta;
                if (v > 128) v = 128;
                else if (v < 1) v = 1;
                weights[i] = (short) v;
            }
        }
    }

    /**
     * Same pattern for times, clamped to 0..31: 30 + 5 stores 31.
     */
    public void adjustTimes(int delta) {
        for (int i = 0; i < size; i++) {
            if (flags[i]) {
                int v = times[i] + delta;
                if (v > 31) v = 31;
                else if (v < 0) v = 0;
                times[i] = (byte) v;
            }
        }
    }

    /**
     * Levels clamp to 1..127, so this path never yields 0: 3 - 10 stores 1.
     */
    public void adjustLevels(int delta) {
        for (int i = 0; i < size; i++) {
            if (flags[i]) {
                int v = levels[i] + delta;
                if (v > 127) v = 127;
                else if (v < 1) v = 1;
                levels[i] = (byte) v;
            }
        }
    }

    /**
     * Drops the arrays rather than zeroing them; insert and flushPending allocate fresh ones on
     * the next add.
     */
    public void clearEntries() {
        size = 0;
        weights = null;
        keys = null;
        levels = null;
        times = null;
        flags = null;
    }

    /**
     * markerIndex -1 leaves markers alone; flagged, marked and the pending queue are reset
     * separately by resetAll.
     */
    public final void resetState(int markerIndex) {
        locked = false;
        dirty = false;
        resetLevel();
        done = false;
        if (markerIndex != -1) {
            markers[markerIndex] = Byte.MIN_VALUE;
        }
    }

    /**
     * Part 0 with markerIndex -1 copies the listed state, the entries without their flags, and
     * every marker.
     */
    public void copyFrom(NoteSlot other) {
        copyFromRange(other, 0, -1);
    }

    public void copyFromRange(NoteSlot other, int part, int markerIndex) {
        copyFromExcept(other, part, markerIndex, -1);
    }

    /**
     * Uses resetPart's part values. Part 1 copies locked, dirty, level, cycle and phase plus the
     * single marker at markerIndex, and rebuilds entries through add, so copied entries lose their
     * flags and, if other holds more than this capacity, the earliest are dropped. Part 2 copies
     * every marker except markerIndex and exceptIndex, so other.markers must be at least as long
     * as this one.
     */
    public void copyFromExcept(NoteSlot other, int part, int markerIndex, int exceptIndex) {
        if (part == 0 || part == 1) {
            locked = other.locked;
            dirty = other.dirty;
            level = other.level;
            cycle = other.cycle;
            phase = other.phase;
            if (markerIndex != -1) markers[markerIndex] = other.markers[markerIndex];
            clearEntries();
            for (int i = 0; i < other.size; i++) {
                add(other.weights[i], other.keys[i], other.levels[i], other.times[i]);
            }
        }
        if (part == 0 || part == 2) {
            int max = markers.length;
            for (int i = 0; i < max; i++) {
                if (i != markerIndex) {
                    if (i != exceptIndex) markers[i] = other.markers[i];
                }
            }
        }
    }

    /**
     * Reads and rewrites the same little-endian pair, leaving markers[offset] and markers[offset +
     * 1] identical to other's.
     */
    public void copyShortAt(NoteSlot other, int offset) {
        short v = other.readShort(offset);
        writeShort(offset, v);
    }

    public void copyMarkerAt(NoteSlot other, int offset) {
        markers[offset] = other.markers[offset];
    }

    public void resetAndAdd(NoteSlot other, byte key, short weight, boolean forceFlag) {
        // Entries are cleared even when the early return adds nothing. The single entry takes
        // other's level as its level and other's cycle as its time byte.
        clearEntries();
        // forceFlag overrides the locked check
        if (!other.locked && !forceFlag) return;
        this.add(weight, key, other.level, other.cycle);
    }

    /**
     * Counts matches among the first size entries; an empty slot gives 0.
     */
    public final int countActive(byte key) {
        int count = 0;
        try {
            for (int i = 0; i < size; i++) {
                if (key == keys[i]) count++;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Fields set by the constructor's init are overwritten one by one; paused, muted and the
     * pending queue are not copied, so the result has them at reset values. Entries go through
     * insert with their flags, so the selection is kept, unlike copyFrom.
     */
    public NoteSlot copy() {
        NoteSlot result = new NoteSlot(markers.length, capacity);
        result.locked = this.locked;
        result.dirty = this.dirty;
        result.level = this.level;
        result.cycle = this.cycle;
        result.phase = this.phase;
        result.flagged = this.flagged;
        result.marked = this.marked;
        result.maxLevel = this.maxLevel;
        result.minLevel = this.minLevel;
        result.midLevel = this.midLevel;
        result.floorLevel = this.floorLevel;
        result.done = this.done;
        System.arraycopy(this.markers, 0, result.markers, 0, this.markers.length);
        if (this.size > 0) {
            for (int i = 0; i < this.size; i++) {
                result.insert(weights[i], keys[i], levels[i], times[i], flags[i], false);
            }
        }
        return result;
    }

    /**
     * First match from the front, the oldest entry with the key; lastIndexOf finds the newest.
     */
    public int indexOf(byte key) {
        try {
            for (int i = 0; i < size; i++) {
                if (key == keys[i]) return i;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Restores the four limit bytes to their declared defaults and empties the pending queue;
     * active entries and markers are handled by clearEntries and resetPart.
     */
    public void resetAll() {
        flagged = false;
        marked = false;
        maxLevel = Byte.MAX_VALUE;
        minLevel = 0;
        midLevel = 0;
        floorLevel = Byte.MIN_VALUE;
        muted = false;
        paused = false;
        pendingSize = 0;
        pendingWeights = null;
        pendingKeys = null;
        pendingLevels = null;
        pendingTimes = null;
    }

    /**
     * Inverse of writeShort: the high byte is sign-extended and shifted, the low byte masked, so
     * bytes 0xFE, 0xFF read back as -2.
     */
    public short readShort(int offset) {
        return (short) ((markers[offset + 1] << 8) | (markers[offset] & 0xFF));
    }

    public boolean hasPending() {
        return pendingSize > 0;
    }

    public boolean anyFlagged() {
        try {
            for (int i = 0; i < size; i++) {
                if (flags[i]) return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public int lastIndexOf(byte key) {
        try {
            for (int i = size - 1; i >= 0; i--) {
                if (key == keys[i]) return i;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Index 0 is the most recently queued entry, so this finds the newest pending entry with the
     * key.
     */
    public final int indexOfPending(byte key) {
        if (pendingKeys == null) return -1;
        try {
            for (int i = 0; i < pendingSize; i++) {
                if (key == pendingKeys[i]) return i;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Replaces all five arrays at capacity, discarding any existing entries; both callers here
     * call it only when weights is null.
     */
    public final void allocate() {
        weights = new short[capacity];
        keys = new byte[capacity];
        levels = new byte[capacity];
        times = new byte[capacity];
        flags = new boolean[capacity];
    }

    // Moves the last entry with oldKey to the end and gives it newKey; an existing
    // entry with newKey is first copied to the pending queue.
    public void replace(byte oldKey, byte newKey) {
        int idx = lastIndexOf(oldKey);
        if (idx == -1) return;
        int tailIdx = swapWithLast(idx);
        // When newKey equals oldKey this search finds the moved tail entry itself, so that entry
        // is queued to pending before its key is rewritten to the same value.
        int existingIdx = lastIndexOf(newKey);
        if (existingIdx != -1) pushPending(existingIdx);
        keys[tailIdx] = newKey;
    }
}
