/*
 * Holds a spectrum array filled from outside and condenses it into log-spaced band averages.
 * setLogAverages must run first to size the bands. After each new spectrum, update recomputes
 * averages, which getBandValue and getBandFrequency then read by band index. Band edges come from
 * octaveLow and octaveHigh and are mapped to bin indices by freqToIndex.
 */
package unnamed;

/**
 * Spectrum of one block grouped into bands of equal width on a log scale: each octave below
 * Nyquist (down to the minimum bandwidth) is split into the same number of bands, and a band's
 * value is the mean of the spectrum bins it covers.
 */
public abstract class Filter {

    public static final WindowFunction DEFAULT_WINDOW = new HannWindow();

    public final int timeSize;
    public final int sampleRate;
    /** Width of one spectrum bin in Hz. */
    public final float bandWidth;
    /** Magnitude of each spectrum bin, 0 to timeSize / 2. */
    public final float[] spectrum;
    /**
     * Empty until setLogAverages runs, so before then update does nothing and getBandCount is 0.
     */
    public float[] averages = new float[0];
    public int octaves;
    public int bandsPerOctave;

    public Filter(int timeSize, int sampleRate) {
        this.timeSize = timeSize;
        this.sampleRate = sampleRate;
        // Example: 44100 Hz with a timeSize of 1024 gives bins about 43.07 Hz wide, and spectrum
        // then has 513 entries.
        this.bandWidth = (float) sampleRate / timeSize;
        this.spectrum = new float[timeSize / 2 + 1];
    }

    /** Octaves from Nyquist down to minBandwidth Hz, each split into bandsPerOctave bands. */
    public void setLogAverages(int minBandwidth, int bandsPerOctave) {
        float nyquist = sampleRate / 2f;
        int count = 1;
        // Halves from Nyquist while the result is still above minBandwidth. At 44100 Hz with
        // minBandwidth 22, the halves 11025 down to 43.07 Hz (nine of them) give 10 octaves, and
        // the lowest octave then spans 0 to 43.07 Hz.
        while ((nyquist /= 2) > minBandwidth) {
            count++;
        }
        this.octaves = count;
        this.bandsPerOctave = bandsPerOctave;
        this.averages = new float[count * bandsPerOctave];
    }

    /**
     * Both getters return the live spectrum array, not a copy; writes through them feed the next
     * update.
     */
    public float[] getBins() {
        return spectrum;
    }

    public float[] getOutput() {
        return spectrum;
    }

    /** Copies source into target (as far as both reach), e.g. another spectrum into this one. */
    public void setValues(float[] target, float[] source) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }

    public int getBandCount() {
        return averages.length;
    }

    public float getBandValue(int band) {
        return averages[band];
    }

    /** Centre frequency of a band in Hz. */
    public float getBandFrequency(int band) {
        int octave = band / bandsPerOctave;
        int offset = band % bandsPerOctave;
        float low = octaveLow(octave);
        float step = (octaveHigh(octave) - low) / bandsPerOctave;
        // Example with bandsPerOctave 3 and 10 octaves at 44100 Hz: band 29 is octave 9, offset 2,
        // with low 11025 and step 3675, so its centre is 11025 + 7350 + 1837.5 = 20212.5 Hz.
        return low + offset * step + step / 2;
    }

    final float octaveLow(int octave) {
        // Octave 0 starts at 0 Hz rather than at half its top, so it also takes in everything
        // below the lowest octave boundary.
        return octave == 0 ? 0 : (sampleRate / 2f) / (float) Math.pow(2, octaves - octave);
    }

    final float octaveHigh(int octave) {
        return (sampleRate / 2f) / (float) Math.pow(2, octaves - octave - 1);
    }

    final int freqToIndex(float freq) {
        // Frequencies below half a bin map to bin 0, and those within half a bin of Nyquist map to
        // the last bin. Others round to the nearest bin, e.g. 1000 Hz at 44100/1024 gives
        // round(23.22) = 23.
        if (freq < bandWidth / 2) {
            return 0;
        }
        if (freq > sampleRate / 2f - bandWidth / 2) {
            return spectrum.length - 1;
        }
        return Math.round(timeSize * freq / sampleRate);
    }

    /** Recomputes the band values from the spectrum. */
    public void update() {
        for (int octave = 0; octave < octaves; octave++) {
            float low = octaveLow(octave);
            float step = (octaveHigh(octave) - low) / bandsPerOctave;
            for (int j = 0; j < bandsPerOctave; j++) {
                int from = freqToIndex(low + j * step);
                int to = freqToIndex(low + (j + 1) * step);
                float sum = 0;
                // Both ends are inclusive, so neighbouring bands share their boundary bin. A band
                // narrower than a bin still averages one bin, since to is never below from.
                for (int i = from; i <= to; i++) {
                    sum += spectrum[i];
                }
                averages[octave * bandsPerOctave + j] = sum / (to - from + 1);
            }
        }
    }
}
