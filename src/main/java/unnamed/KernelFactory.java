/*
 * Each builder fills a fresh float array of size samples and wraps it in a WaveTable. Nothing is
 * normalised, so peaks are just the sum of the given amplitudes.
 */
package unnamed;

/**
 * Builds one-cycle wave tables: from harmonic amplitudes (a sine series), from single partials
 * with their own frequency, amplitude and phase, or from straight line segments.
 */
public final class KernelFactory {

    private KernelFactory() {
    }

    /** Sum of amplitudes[k] * sin(2 pi (k + 1) i / size): entry k is harmonic k + 1. */
    public static WaveTable fromHarmonics(int size, float[] amplitudes) {
        float[] samples = new float[size];
        for (int k = 0; k < amplitudes.length; k++) {
            float a = amplitudes[k];
            // A zero amplitude skips a whole pass over the table.
            if (a == 0f) {
                continue;
            }
            // Harmonic k + 1 completes k + 1 cycles over size samples. With size 8 and k = 1 the
            // step is pi/2, so samples 0, 2, 4 and 6 are 0.
            double step = 2 * Math.PI * (k + 1) / size;
            for (int i = 0; i < size; i++) {
                samples[i] += (float) (a * Math.sin(step * i));
            }
        }
        return new WaveTable(samples);
    }

    /** Sum of amplitudes[k] * sin(2 pi frequencies[k] i / size + phases[k]). */
    public static WaveTable fromPartials(int size, float[] frequencies, float[] amplitudes, float[] phases) {
        float[] samples = new float[size];
        // frequencies sets the loop bound, so amplitudes and phases need at least as many entries.
        // A fractional frequency leaves a cycle unfinished at the table's end.
        for (int k = 0; k < frequencies.length; k++) {
            double step = 2 * Math.PI * frequencies[k] / size;
            for (int i = 0; i < size; i++) {
                samples[i] += (float) (amplitudes[k] * Math.sin(step * i + phases[k]));
            }
        }
        return new WaveTable(samples);
    }

    /**
     * Straight lines: segment j runs from levels[j] to levels[j + 1] over counts[j] samples (a count
     * of 0 is a jump). The counts should add up to size; the rest stays 0.
     */
    public static WaveTable fromSegments(int size, float[] levels, int[] counts) {
        float[] samples = new float[size];
        int pos = 0;
        // The loop stops at whichever runs out first: the counts, or the levels that give each
        // segment its end.
        for (int j = 0; j < counts.length && j + 1 < levels.length; j++) {
            int n = counts[j];
            float from = levels[j];
            float to = levels[j + 1];
            // pos carries across segments and is capped at size, so counts beyond size are cut
            // off.
            for (int i = 0; i < n && pos < size; i++, pos++) {
                // A segment's end level is never written, because the next segment starts there.
                // With levels {0, 1} and counts {4} the samples are 0, 0.25, 0.5 and 0.75.
                samples[pos] = from + (to - from) * i / n;
            }
        }
        return new WaveTable(samples);
    }
}
