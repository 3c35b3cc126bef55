/*
 * Redeclares all seven SyncFlags callbacks as abstract, so each output class implements every one
 * of them. By their parameters, onToggle carries a program, onReset a controller and a value,
 * onSelect a bare status and onPitchChange a bend value; onTick alone also gets a delay in
 * milliseconds. The two static flags are shared by every output.
 */
package unnamed;

/**
 * A MIDI output the app plays into (MidiOutputSender for MidiManager ports, OutputPortHandle for
 * USB): note on/off, pitch bend, program change, control change and single status bytes, each for
 * a port (or cable) and channel.
 */
public abstract class MidiOutputBase extends SyncFlags {
    // send threads run at audio priority when set
    public static boolean boostPriority;
    public static boolean checkReadyState;

    @Override public abstract void onTick(int port, int channel, int note, int level, long delayMillis);
    @Override public abstract void onPitchChange(int port, int channel, int value);
    @Override public abstract void onLevelChange(int port, int channel, int note, int level);
    @Override public abstract void onSelect(int port, int status);
    @Override public abstract void onRangeChange(int port, int channel, int note, int level);
    @Override public abstract void onToggle(int port, int channel, int program);
    @Override public abstract void onReset(int port, int channel, int controller, int value);
}
