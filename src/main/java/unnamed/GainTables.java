/*
 * Static wrappers over Defaults.noteFrequency.
 */
package unnamed;

/**
 * Note frequencies used as playback ratios: a ratio is the frequency of a note over that of middle
 * C (see Defaults).
 */
public final class GainTables {

    private GainTables() {
    }

    /** Frequency of a semitone in an octave, (5, 0) is middle C. */
    public static float gainAt(int octave, int semitone) {
        return Defaults.noteFrequency(octave, semitone);
    }

    /** Frequency of a MIDI note. */
    public static float gainForByte(byte note) {
        // The MIDI byte goes in as the semitone with octave 0, so the note number alone picks the
        // frequency.
        return Defaults.noteFrequency(0, note);
    }
}
