package unnamed;

/**
 * A channel section's track as the panel edits it: its patch values, the accent, the mode byte,
 * the locked flag and the note slots of each voice.
 */
public class TrackItem {

    public PatchValues values;
    public byte accent;
    public byte mode;
    public boolean locked;
    public NoteSlot[][] slots;
}
