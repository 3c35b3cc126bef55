/*
 * Any code may assign the public static instance; release only drops the reference, and
 * isInitialized tests for null.
 */
package unnamed;

/** Holds the running engine; set by the init activity, cleared when the app releases it. */
public class MidiHost {

    public static PlaybackEngine instance;

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void release() {
        instance = null;
    }
}
