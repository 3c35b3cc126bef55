/*
 * Tears down the shared engine2: stops it and releases its tracks if ready, releases the base
 * AudioEngine, then clears track handles and drops the reference.
 */
package unnamed;

public abstract class ServiceHolder2 extends AudioEngine {
    public static SequencerBase engine2;

    public static void release() {
        if (engine2!=null)
            if (engine2.ready) {
                engine2.stopWithFlags(false, false, false);
                engine2.releaseTracks();
            }
        AudioEngine.release();
        if (engine2!=null) {
            engine2.clearTrackHandles();
            engine2=null;
        }
    }
}
