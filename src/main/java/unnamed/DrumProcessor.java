package unnamed;

/**
 * The processor of a drum track, playing its instrument.
 */
public class DrumProcessor {

    public TrackInstrument instrument;
}
