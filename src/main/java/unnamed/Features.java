/*
 * Static queries that turn the current edition and audio tier into yes/no answers. Each one
 * delegates to a single Edition or AudioDeviceState check, so callers branch on a feature instead
 * of on an edition.
 */
package unnamed;

/**
 * Edition switches of the kit import and the document pickers, from the edition's tier (see
 * Edition). The document provider of an edition lists that edition's own folders: the synth
 * edition's lists synth patterns and synth presets, a sampler edition's its sound sets.
 */
public abstract class Features {

    /** Tier 0 holds the numbered pattern slots that a kit import clears and fills again. */
    public static boolean supportsPatterns() {
        return AudioDeviceState.isTier0();
    }

    /** Sound sets (folder 2) are listed by this app's own provider only in the sampler editions. */
    public static boolean hasOwnDocumentProvider() {
        return Edition.hasSampler();
    }

    /** Synth presets (folder 3) are served by the synth edition's provider in the synth edition. */
    public static boolean usesAlternateProvider() {
        return Edition.synthsOnly();
    }

    /**
     * The single-instrument editions (synth, drums) have a provider for their patterns (folders 6
     * and 7), so the picker can start inside it.
     */
    public static boolean hasCompanionDocumentProvider() {
        // Unlike the other switches this one combines two edition checks, so it is true whenever
        // either of them holds.
        return Edition.synthsOnly() || Edition.drumsOnly();
    }
}
