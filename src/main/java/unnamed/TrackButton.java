package unnamed;

/**
 * A track button (trackButtons). ControlPanel2 reads no member of it in this commit.
 */
public class TrackButton {
}
