/*
 * Each check gathers samples through SampleCollector (from a whole pattern, a pattern set or one
 * synth part) and hands the list to hasEmbedded. hasEmbedded stops at the first id SamplePool
 * reports as embedded. An empty list yields false, so data without samples never leads to the
 * embed prompt.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Checks run before a pattern, pattern set or preset is saved without its samples. Each is true
 * when the data uses an embedded sample (an id holding "::"): such a sample lives only inside the
 * file it came from, so the editor asks to save with samples embedded instead.
 */
public abstract class OverwriteChecks {

    public static boolean patternExists(Mixer pattern) {
        return hasEmbedded(SampleCollector.collectSamples(pattern));
    }

    public static boolean patternSetExists(ProgramData patternSet) {
        return hasEmbedded(SampleCollector.collectProgramSamples(patternSet));
    }

    public static boolean presetExists(PlayerPart part) {
        return hasEmbedded(SampleCollector.collectChannelSamples(part));
    }

    public static boolean hasEmbedded(ArrayList<SampleEntry> samples) {
        for (SampleEntry sample : samples) {
            if (SamplePool.isEmbeddedPath(sample.sampleId)) {
                return true;
            }
        }
        return false;
    }
}
