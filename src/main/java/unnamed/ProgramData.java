package unnamed;

/**
 * Data bundle that stores pattern contents, pending state snapshots and
 * mode flags so they can be copied to a {@link PlaybackEngine}.
 */
public class ProgramData {
    public Mixer[] patterns;
    public PendingState[] entries;
    public String sourceName;
    public String sourceId;
    public boolean pitchBend;
    public boolean sustainOn;
    public boolean dirty;

    /**
     * Creates a fresh program data packet with no recorded material.
     */
    public ProgramData() {
        sourceName = null;
        sourceId = null;
        dirty = false;
    }

    /**
     * Applies the stored patterns, arrangement, and mode flags to the supplied player.
     *
     * @param player   target playback engine to populate
     * @param callback notified after each step; may be null
     */
    public void writeTo(PlaybackEngine player, ValueListener callback) {
        // patterns must be set, for example by readFrom, before calling this.
        int patternCount = patterns.length;
        // The callback fires once per pattern and once more after the flags: 4 patterns give 5
        // calls.
        for (int p = 0; p < patternCount; ++p) {
            // Copy each pattern into its slot in the player.
            player.replacePatternSlot(patterns[p], p);
            if (callback != null) {
                callback.onComplete();
            }
        }

        PendingState[] entries = this.entries;
        if ((entries != null) && (entries.length != 0)) {
            // The player is reset in both branches, so stale takes never remain.
            player.resetAndFlush();

            for (PendingState state : entries) {
                // Entries whose index is at or above AppLimits.indexLimit are skipped.
                if (state.index < AppLimits.indexLimit) {
                    player.enqueueTake(state);
                }
            }

            player.selectFirstPattern(player.isRecordArmed());
        } else {
            player.resetAndFlush();
        }
        player.setRecordMode(pitchBend, true);
        player.setStopAtEnd(sustainOn);
        if (callback != null) {
            callback.onComplete();
        }
        player.sourceName = sourceName;
        player.sourceId = sourceId;
    }

    /**
     * Extracts the player's current musical state into this snapshot.
     *
     * @param player player instance whose data should be copied
     */
    public void readFrom(PlaybackEngine player) {
        player.resetPatternFlags();
        Mixer[] patterns1 = player.getPatterns();

        RecordBuffer arrangement1 = player.arrangement;
        patterns = patterns1;

        int size = arrangement1.count;
        PendingState[] entries1 = new PendingState[size];
        {
            for (int i = 0; i < size; ++i) {
                // The array is new, but its PendingState objects are the same references as in the
                // player's arrangement.
                entries1[i] = arrangement1.states[i];
            }
        }
        entries = entries1;

        // Capture the player's mode flags only when there are entries.
        pitchBend = size > 0 ? player.isRecordArmed() : false;
        sustainOn = size > 0 ? player.stopAtEnd : false;
    }
}
