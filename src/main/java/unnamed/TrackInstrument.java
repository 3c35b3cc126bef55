package unnamed;

public class TrackInstrument {
}
