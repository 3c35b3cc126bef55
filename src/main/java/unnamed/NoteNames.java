/*
 * Parses an SFZ-style note name into a MIDI key. It adds the letter's semitone, plus or minus one
 * for an accidental, and twelve per octave above -1.
 */
package unnamed;

/**
 * Note names as SFZ writes them: a letter, an optional '#' or 'b', and an octave, with c4 = 60
 * (middle C) and c-1 = 0.
 */
public abstract class NoteNames {
    // semitones of c d e f g a b from c
    public static final int[] LETTER_SEMITONES = {9, 11, 0, 2, 4, 5, 7};

    /**
     * Throws IllegalArgumentException for anything else or a key outside 0..127.
     */
    public static byte toMidiKey(String name) {
        String s = name.trim().toLowerCase(java.util.Locale.ENGLISH);
        if (s.length() < 2 || s.charAt(0) < 'a' || s.charAt(0) > 'g') {
            throw new IllegalArgumentException("Not a note name: " + name);
        }
        int key = LETTER_SEMITONES[s.charAt(0) - 'a'];
        int i = 1;
        if (s.charAt(i) == '#') {
            key++;
            i++;
        } else if (s.charAt(i) == 'b') {
            key--;
            i++;
        }
        // For example, "c#4" gives 0 + 1 + (4 + 1) * 12 = 61, and "c-1" gives 0. A bad octave
        // makes parseInt throw NumberFormatException, which is itself an IllegalArgumentException.
        key += (Integer.parseInt(s.substring(i)) + 1) * 12;
        if (key < 0 || key > 127) {
            throw new IllegalArgumentException("Note out of range: " + name);
        }
        return (byte) key;
    }
}
