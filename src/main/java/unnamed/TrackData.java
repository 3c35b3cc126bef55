package unnamed;

/**
 * The data of a track, shown under its name.
 */
public class TrackData {

    public String name;

    public String getDisplayName() {
        return name;
    }
}
