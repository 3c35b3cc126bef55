/*
 * Writes a time signature into a Mixer, and reads one back as a MeterResult through MeterUtils.
 */
package unnamed;

/**
 * Converts between time signature values and the fields of a {@link Mixer}.
 */
public abstract class WindowLayoutHelper extends MeterUtils {

    public static void applyLayout(int numerator, int denominator, Mixer mixer, boolean debug) {
        MeterUtils.TimeSignatureInfo info = MeterUtils.createTimeSignature(numerator, denominator, debug);
        mixer.setWidth(info.subdivision);
        // The numerator is stored as a byte, so values above 127 wrap to negative.
        mixer.limit = (byte) info.numerator;
        mixer.setPosition(info.denominator);
    }

    public static MeterUtils.MeterResult computeLayout(Mixer mixer, boolean debug) {
        // Reads limit, position and spread back and passes the debug flag through.
        return MeterUtils.createMeter(mixer.limit, mixer.position, mixer.spread, debug);
    }
}
