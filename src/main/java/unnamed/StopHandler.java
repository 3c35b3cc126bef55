package unnamed;

/** Called when playback stopped (mStoppedHandlers). */
public class StopHandler {
}
