/*
 * Fixed-point codec that keeps a float with one decimal place as a short scaled by 10, plus
 * helpers that split a short into bytes and join it back.
 */
package unnamed;

public abstract class ShortFloatCodec {
    public static float toFloat(short s) {
        return s / 10.0f;
    }

    public static byte lowByte(short s) {
        // For example, 0x1234 gives 0x34 here and 0x12 from highByte.
        return (byte) ((int) s & 0xff);
    }

    public static byte highByte(short s) {
        return (byte) (((int) s >>> 8) & 0xff);
    }

    public static short toShort(float f) {
        // The cast truncates toward zero, so 2.37 becomes 23, which reads back as 2.3.
        return (short) (f * 10.0f);
    }

    public static short toShortRounded(float f) {
        // Adding 0.5 before truncating rounds up from .5, so 2.37 becomes 24, which reads back as
        // 2.4.
        return (short) (f * 10.0f + 0.5f);
    }

    public static float roundTrip(float f) {
        return toFloat(toShort(f));
    }

    public static float roundTripRounded(float f) {
        return toFloat(toShortRounded(f));
    }

    public static short combineBytes(byte b0, byte bh) {
        // The low byte is masked to 0–255 so its sign bit does not spill into the high byte. The
        // high byte supplies bits 8–15.
        return (short) ((b0 & 0xff) | (bh << 8));
    }
}
