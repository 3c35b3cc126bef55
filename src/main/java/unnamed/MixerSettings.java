/*
 * Passes the grid size and source mixer unchanged to PatchSnapshot and adds no state or behavior.
 */
package unnamed;

/** The song's master sequencer snapshot: a PatchSnapshot kept with the song it belongs to. */
public class MixerSettings extends PatchSnapshot {

    public MixerSettings(int rowCount, int columnCount, Mixer source) {
        super(rowCount, columnCount, source);
    }
}
