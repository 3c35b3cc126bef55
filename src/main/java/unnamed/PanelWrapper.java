package unnamed;

/**
 * The engine of the panel's host as the meter code sees it: its effect tracks.
 */
public class PanelWrapper {

    public EffectTrack[] effectTracks;
}
