package unnamed;

/**
 * An item of a track whose parameters are edited: its patch values.
 */
public class TrackItem {

    public PatchValues values;
}
