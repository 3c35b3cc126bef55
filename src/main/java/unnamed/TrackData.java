package unnamed;

public class TrackData {
}
