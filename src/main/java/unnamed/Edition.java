/*
 * Answers which features the running edition has by asking AudioDeviceState for its tier. Every
 * feature check below derives from hasSampler or synthsOnly, so changing a tier rule changes all
 * features built on it.
 */
package unnamed;

/**
 * What the edition running holds, from its tier (AudioDeviceState, set by the launcher): tier 1
 * is the synth edition, tier 2 the drum edition, tiers 0 and 3 have both; tier 3 is the tablet
 * edition.
 */
public abstract class Edition
{
    /** This is the demo edition: its limits and demo notices are in force. */
    public static final boolean demo = true;

    public static boolean synthsOnly() {
        return AudioDeviceState.isTier1();
    }

    public static boolean drumsOnly() {
        return AudioDeviceState.isTier2();
    }

    /**
     * True for tiers 0, 1 and 3.
     */
    public static boolean hasSynth() {
        return AudioDeviceState.isNotTier2();
    }

    /**
     * True for every tier but 1.
     */
    public static boolean hasSampler() {
        return AudioDeviceState.isNotTier1();
    }

    public static boolean usesTabletLayout() {
        return AudioDeviceState.isTier3();
    }

    /** Tempo automation is part of the pattern sequencer of the sampler editions. */
    public static boolean allowsBpmAutomation() {
        return hasSampler();
    }

    /**
     * Kit and pattern program changes follow hasSampler, as tempo automation does.
     */
    public static boolean hasKitProgramChange() {
        return hasSampler();
    }

    public static boolean hasPatternProgramChange() {
        return hasSampler();
    }

    /** The synth edition has no drum sequencer, so its extra sequencer settings are hidden. */
    public static boolean hidesSequencerExtras() {
        return synthsOnly();
    }
}
