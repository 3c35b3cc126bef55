package unnamed;

public class PadTrack {
}
