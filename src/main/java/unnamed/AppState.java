/*
 * Splits engine state into static start-up flags shared by the whole app and per-instance
 * transport flags. It also declares the transport and MIDI send operations that each engine
 * subclass implements. The static flags and getPatternCount are therefore the same for every
 * engine, while engineActive and the record flags belong to one instance.
 */
package unnamed;

/**
 * The transport and MIDI side of the running engine as the activities, the controller binding
 * and the patch snapshots see it. The engine (PlaybackEngine) extends it; MidiHost.instance and
 * GstBaseActivity.song are the instance in use.
 */
public abstract class AppState
{
    // Set at start-up from the performance tier (GstBaseInitActivity).
    public static boolean partialInit;
    public static boolean fullInit;
    public static boolean exportMode;
    public static boolean autoRestore;

    public boolean engineActive;
    public boolean recordEnabled;
    public boolean recording;
    public boolean stepPending;

    /** The number of patterns of the song (16 a bank). */
    public static int getPatternCount() {
        // Reads the shared AppLimits value on each call, so it follows any later change to
        // patternCount there.
        return AppLimits.patternCount;
    }

    public abstract boolean isPlayingIdle();

    public abstract boolean isPlayingOnly();

    public abstract boolean isStopped();

    public abstract void startPlayback(boolean fromStart, boolean fromUser, boolean sync);

    public abstract void stopPlayback(boolean fromUser);

    public abstract void refreshPlayback(boolean fromStart, boolean fromUser, boolean sync);

    public abstract void toggleRecord();

    public abstract void sendControl(int control, byte value, int x, int y, boolean fromUser);

    public abstract void sendPitchBend(int index, int value, int x, int y);

    public abstract void sendAftertouch(int index, int value, int x, int y);
}
