package unnamed;

/**
 * Holds temporary flags and values for a pending action.
 *
 * <p>Setting any pending action first resets all others, so only one of them is active at a time.
 * The flag {@link #pendingFlag} is set together with {@link #pendingIndex}.
 */
public class PendingState2 {

    /**
     * -1 means inactive. hasPendingAction treats any value of 0 or more as pending, so 0 is a
     * valid position.
     */
    public int pendingValue; // -1 = inactive (pending INTEGER value)
    // EXCLUSIVE action! If set, guarantees that other exclusive actions in this set are not active.
    public boolean hasFlag; // pending BOOLEAN flag

    // EXCLUSIVE action! If set, guarantees that other exclusive actions in this set are not active.
    public int pendingIndex; // -1 = inactive (pending INTEGER value)

    // NON-exclusive flag, set together with pendingIndex
    public boolean pendingFlag;

    /**
     * Constructs a new instance with all pending values reset to inactive state.
     *
     * <p>This ensures that the object starts with all actions disabled, as if {@link #reset()} had just been called.
     */
    public PendingState2() {
        reset();
    }

    public boolean hasPendingAction() {
        // pendingFlag alone never counts; only the three exclusive fields do.
        return hasFlag || pendingValue >= 0 || pendingIndex >= 0;
    }

    /**
     * Schedules an exclusive pending value.
     * Clears any other pending flags.
     */
    public void setPendingValue(int pos) {
        // Resetting first keeps the actions exclusive. A negative pos leaves nothing pending.
        reset();
        pendingValue = pos;
    }

    /**
     * Schedules the exclusive pending flag, clearing all other actions.
     */
    public void setFlagged() {
        reset();
        hasFlag = true;
    }

    /**
     * Schedules a pending index together with a flag, clearing all other actions.
     */
    public void setPendingIndexAndFlag(int pos, boolean flag) {
        // pendingFlag is set even when flag is false, which overwrites the cleared value with the
        // same value.
        reset();
        pendingIndex = pos;
        pendingFlag = flag;
    }

    /**
     * Resets all pending states to their default inactive values.
     */
    public void reset() {
        hasFlag = false;
        pendingValue = -1;
        pendingIndex = -1;
        pendingFlag = false;
    }
}
