package unnamed;

/** A queued jump target of a track: the entry (pattern or slot) index to play next. */
public class Cue {
    public int index;

    public Cue(int index) {
        this.index = index;
    }
}
