package unnamed;

/**
 * A load stopped because the user cancelled it; the song loader passes it on instead of skipping
 * the track.
 */
public class LoadCancelledException extends RuntimeException {
}
