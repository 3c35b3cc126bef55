package unnamed;

/**
 * Events about a sequencer's slots.
 */
public class SlotEvents {

    // What changed in a slot
    public static class Change {
    }
}
