package unnamed;

/**
 * The model of a synth track: the item its settings are read from.
 */
public class SynthVoiceBase {

    public TileGrid settingsItem;
}
