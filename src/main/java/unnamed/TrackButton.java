package unnamed;

public class TrackButton {
}
