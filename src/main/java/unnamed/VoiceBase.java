package unnamed;

/**
 * A voice patch: its step buffers, one list per slot.
 */
public class VoiceBase {

    public ObjectArrayList[] buffers;
}
