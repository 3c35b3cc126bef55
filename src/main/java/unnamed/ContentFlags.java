package unnamed;

/**
 * Which parts a loaded sound set file holds. The sound set import dialog offers, and shows the
 * sections of, only the parts that are set.
 */
public class ContentFlags {
    public boolean hasSamples;
    public boolean hasSampleSettings;
    public boolean hasSampleMutes;
    public boolean hasSampleSolos;
    public boolean hasChannelSettings;
    public boolean hasChannelMutes;
    public boolean hasChannelSolos;
    public boolean hasEffects;
    public boolean hasMasterEffects;
    public boolean hasGlobals;
}
