/*
 * Both members forward to Defaults: the ratio is read once at class load, and noteToFrequency
 * passes 0 as noteFrequency's first argument.
 */
package unnamed;

/**
 * Note pitch helpers of the synth engine; the tuning itself lives in Defaults.
 */
public final class PitchUtil {

    /** One equal-tempered semitone, 2^(1/12). */
    public static final float semitoneRatio = (float) Defaults.GLIDE_BASE;

    private PitchUtil() {
    }

    /** Frequency in Hz of a MIDI note, 69 gives 440. */
    public static float noteToFrequency(int note) {
        return Defaults.noteFrequency(0, note);
    }
}
