package unnamed;

/**
 * Tuning constants and note helpers. Notes are MIDI numbers (69 is A4 at 440 Hz); the second
 * argument of the note functions is a detune in cents.
 */
public final class Defaults {

    public static final int noteCount = 128;
    /** One semitone, the step of a glide. */
    public static final double GLIDE_BASE = Math.pow(2.0, 1.0 / 12.0);
    public static final double GLIDE_BASE_LOG = Math.log(GLIDE_BASE);
    /** One cent. */
    public static final double baseValue = Math.pow(2.0, 1.0 / 1200.0);
    public static final double logDivisor = Math.log(baseValue);
    /** Semitone step of the pitch slide. */
    public static final double powBaseDefault = GLIDE_BASE;
    /** Lowest and highest note frequency; the slide is kept within a quarter and 4 times them. */
    public static final float maxGainDefault = noteFrequency(0, 0);
    public static final float minGainDefault = noteFrequency(noteCount - 1, 0);
    /** Envelope curve factor of the default decay time and release level. */
    public static final float DEFAULT_FACTOR = timeFactor((byte) 0) / levelFactor((byte) 0);

    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private Defaults() {
    }

    /** Frequency in Hz of note, detuned by cents. */
    public static float noteFrequency(int note, int cents) {
        return (float) (440.0 * Math.pow(2.0, (note - 69 + cents / 100.0) / 12.0));
    }

    public static float getValue(int note, int cents) {
        return noteFrequency(note, cents);
    }

    public static float lookup(int note, int cents) {
        return noteFrequency(note, cents);
    }

    public static float shapeValue(int note, int cents) {
        return noteFrequency(note, cents);
    }

    public static float levelOf(int note, int cents) {
        return noteFrequency(note, cents);
    }

    /** The interval numerator / denominator, 5:4 gives 1.25. */
    public static float ratio(int numerator, int denominator) {
        return (float) numerator / denominator;
    }

    /** Nearest note of a frequency. */
    public static int quantizeIndex(float frequency) {
        if (frequency <= 0f) {
            return 0;
        }
        return (int) Math.round(69.0 + 12.0 * Math.log(frequency / 440.0) / Math.log(2.0));
    }

    /** Note name with octave, 60 gives "C4". */
    public static String formatMidiValue(int note) {
        return NOTE_NAMES[((note % 12) + 12) % 12] + (Math.floorDiv(note, 12) - 1);
    }

    /** Knob curve over 0..1, x squared. */
    public static float curve(float value) {
        return value * value;
    }

    /** A 0..127 time setting as seconds along the knob curve, at least 1 ms (127 gives 10 s). */
    public static float timeFactor(byte value) {
        float x = (value < 0 ? 0 : value) / 127f;
        return 0.001f + 10f * x * x;
    }

    /** A 0..127 level setting as a factor from 1 to 2. */
    public static float levelFactor(byte value) {
        return 1f + (value < 0 ? 0 : value) / 127f;
    }
}
