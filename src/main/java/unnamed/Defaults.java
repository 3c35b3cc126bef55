/*
 * Converts between notes and frequencies with 440 Hz at MIDI 69 and twelve equal semitones per
 * octave, and builds tuning constants from that conversion. A note is given as octave and
 * semitone, which combine into octave * 12 + semitone. getValue, lookup, shapeValue, levelOf and
 * ratio all return the same result as noteFrequency. The constants depend on these methods, so
 * they are evaluated when the class loads.
 */
package unnamed;

/**
 * Tuning constants and note helpers. A note is given as (octave, semitone): octave 5 semitone 0 is
 * middle C (MIDI 60), so octave 0 with a MIDI number as semitone gives that MIDI note.
 */
public final class Defaults {

    /** Octaves of the band-limited wave tables, one per octave above the lowest note. */
    public static final int noteCount = 11;
    /** One semitone, the step of a glide. */
    public static final double GLIDE_BASE = Math.pow(2.0, 1.0 / 12.0);
    /**
     * About 0.0578. Dividing a natural log of a frequency ratio by it gives semitones.
     */
    public static final double GLIDE_BASE_LOG = Math.log(GLIDE_BASE);
    /** One semitone: PitchScale's step for semitones, cents (a fraction of it) and pitch offsets. */
    public static final double baseValue = Math.pow(2.0, 1.0 / 12.0);
    public static final double logDivisor = Math.log(baseValue);
    /** Semitone step of the pitch slide. */
    public static final double powBaseDefault = GLIDE_BASE;
    /** Lowest and highest note frequency; the slide is kept within a quarter and 4 times them. */
    public static final float maxGainDefault = noteFrequency(0, 0);
    /**
     * About 12543.85 Hz for MIDI 127, against about 8.18 Hz for MIDI 0 above.
     */
    public static final float minGainDefault = noteFrequency(0, 127);
    /** Root frequency of a sample with the default root note 60 and no fine tune. */
    public static final float DEFAULT_FACTOR = timeFactor((byte) 60) / levelFactor((byte) 0);

    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private Defaults() {
    }

    /** Frequency in Hz of a semitone in an octave: (5, 0) is middle C, 261.63 Hz. */
    public static float noteFrequency(int octave, int semitone) {
        // MIDI number minus 69, in twelfths of an octave, relative to 440 Hz. For example, (4, 9)
        // is 57 + 9 = 69, which gives 440 Hz.
        return (float) (440.0 * Math.pow(2.0, (octave * 12 + semitone - 69) / 12.0));
    }

    public static float getValue(int octave, int semitone) {
        // Same result as noteFrequency, as are lookup, shapeValue and levelOf below.
        return noteFrequency(octave, semitone);
    }

    public static float lookup(int octave, int semitone) {
        return noteFrequency(octave, semitone);
    }

    public static float shapeValue(int octave, int semitone) {
        return noteFrequency(octave, semitone);
    }

    public static float levelOf(int octave, int semitone) {
        return noteFrequency(octave, semitone);
    }

    /** (5, 4) is E above middle C, 329.63 Hz. */
    public static float ratio(int octave, int semitone) {
        return noteFrequency(octave, semitone);
    }

    /** Nearest note of a frequency. */
    public static int quantizeIndex(float frequency) {
        // Zero and negative frequencies have no logarithm, so they map to note 0.
        if (frequency <= 0f) {
            return 0;
        }
        // 440 Hz gives 69, and 261.63 Hz rounds to 60.
        return (int) Math.round(69.0 + 12.0 * Math.log(frequency / 440.0) / Math.log(2.0));
    }

    /** Note name with octave, 60 gives "C4". */
    public static String formatMidiValue(int note) {
        // The double modulo and floorDiv keep negative notes valid: -1 gives "B-2".
        return NOTE_NAMES[((note % 12) + 12) % 12] + (Math.floorDiv(note, 12) - 1);
    }

    /** Knob curve over 0..1, x squared. */
    public static float curve(float value) {
        // For example, 0.5 gives 0.25, so the low half of the knob covers a quarter of the range.
        return value * value;
    }

    /** Frequency of a sample's root note, a MIDI number (decayTime holds the root note). */
    public static float timeFactor(byte rootNote) {
        // Octave 0 makes the semitone equal to the MIDI number: 69 gives 440 Hz.
        return noteFrequency(0, rootNote);
    }

    /** Factor undoing a sample's fine tune in cents (releaseLevel holds the fine tune). */
    public static float levelFactor(byte cents) {
        // The byte range is -128 to 127 cents. +100 gives about 0.9439, and dividing a frequency
        // by that raises it by one semitone.
        return (float) Math.pow(2.0, -cents / 1200.0);
    }
}
