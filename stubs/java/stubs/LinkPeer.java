package stubs;

/**
 * Stand-in for another peer of the app's Link session (the session itself is the stand-in
 * stubs/jni/abl-link-facade.c, in whose library these natives live): it sets the session's tempo
 * and start/stop as a peer on the network would, and reads the ones the session holds.
 */
public final class LinkPeer {
    static {
        System.loadLibrary("abl-link-facade");
    }

    private LinkPeer() {
    }

    public static native void setTempo(double bpm);

    public static native double getTempo();

    /** Starts or stops the session as another peer; the app hears it with start/stop sync on. */
    public static native void setPlaying(boolean playing);

    public static native boolean isPlaying();
}
