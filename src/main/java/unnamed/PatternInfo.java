/*
 * Summarises a Sequence's tracks: initialize reads the track array and fills parallel per-track
 * arrays of name, note-on count and channel, plus a fresh PendingState2 per track. count is the
 * track count and bounds every loop, so the arrays and count must be replaced together, as
 * initialize does. The three has methods scan the slots for any pending action, flag or looped
 * state.
 */
package unnamed;

public class PatternInfo {
    public Sequence source;
    public PatternEvent[] sections;
    public PendingState2[] slots;
    public String encodedName;
    public String label;
    public String[] names;
    public int[] values;
    public int[] flags;
    public Mixer settings;
    public DataBundle owner;
    public int count;

    public PatternInfo(Sequence sequence, String source, boolean preserveLoops) {
        // label must be set first because initialize derives encodedName from it.
        this.label = source;
        this.initialize(sequence, preserveLoops);
    }

    public boolean hasActiveSteps() {
        for (int i = 0; i < this.count; i++) {
            if (this.slots[i].hasPendingAction()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasSelectedSteps() {
        for (int i = 0; i < this.count; i++) {
            if (this.slots[i].hasFlag) {
                return true;
            }
        }

        return false;
    }

    public boolean hasLoopedSteps() {
        for (int i = 0; i < this.count; i++) {
            PendingState2 slot = this.slots[i];
            // A slot counts as looped only with a non-negative pendingIndex and pendingFlag set;
            // an index of -1 never counts.
            if ((slot.pendingIndex >= 0) && slot.pendingFlag) {
                return true;
            }
        }

        return false;
    }

    public final void initialize(Sequence sequence, boolean preserveLoops) {
        this.encodedName = SampleFiles.getNameWithoutExtension(this.label);
        this.source = sequence;
        this.sections = sequence.getTrackArray();
        this.count = this.sections.length;
        this.slots = new PendingState2[this.count];
        this.names = new String[this.count];
        this.values = new int[this.count];
        this.flags = new int[this.count];

        for (int i = 0; i < this.count; i++) {
            this.slots[i] = new PendingState2();
            PatternEvent track = this.sections[i];
            this.names[i] = MidiUtils.getTrackName(track);
            this.values[i] = MidiUtils.countNoteOns(track);
            this.flags[i] = MidiUtils.findChannel(track);
            // With preserveLoops, tracks whose findChannel result is 9 have their slot flagged;
            // otherwise every slot starts unflagged.
            if (preserveLoops) {
                if (this.flags[i] == 9) {
                    this.slots[i].setFlagged();
                }
            }
        }

    }
}
