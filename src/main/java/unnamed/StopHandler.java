package unnamed;

/**
 * Called when playback stopped (mStoppedHandlers). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class StopHandler {
}
