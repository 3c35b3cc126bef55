package unnamed;

/**
 * PCM sample conversion helpers between raw bytes and normalised values.
 */
public abstract class SampleCodec {

    /** Writes a 16-bit little-endian sample scaled by 32767. */
    public static int write16(float f, byte[] dest, int index) {
        // Expects f in [-1, 1]. The cast truncates toward zero, so 0.5f gives 16383 (0x3FFF),
        // written as bytes FF 3F. Values out of range wrap in the masked bytes.
        int value = (int) (f * 32767.0f);
        dest[index] = (byte) (value & 255);
        dest[index + 1] = (byte) ((value >> 8) & 255);
        return index + 2;
    }

    /** Writes a 24-bit little-endian sample scaled by 8388607. */
    public static int write24(float f, byte[] dest, int index) {
        // 1.0f gives 8388607 (0x7FFFFF), written as FF FF 7F. The cast truncates toward zero.
        int value = (int) (f * 8388607.0f);
        dest[index] = (byte) (value & 255);
        dest[index + 1] = (byte) ((value >> 8) & 255);
        dest[index + 2] = (byte) ((value >> 16) & 255);
        return index + 3;
    }

    /** Writes a 32-bit little-endian sample, either as float bits ({@code useFloat}) or as an integer scaled by 2^31. */
    public static int write32Float(float f, boolean useFloat, byte[] track, int index) {
        int value;
        if (useFloat) {
            value = Float.floatToIntBits(f);
        } else {
            // 2.14748365E9f is 2^31. At f = 1.0 the product passes Integer.MAX_VALUE, and the
            // float-to-int cast saturates to 0x7FFFFFFF.
            value = (int) (f * 2.14748365E9f);
        }
        byte b1 = (byte) ((value >> 8) & 255);
        byte b2 = (byte) ((value >> 16) & 255);
        byte b3 = (byte) ((value >> 24) & 255);
        track[index] = (byte) (value & 255);
        track[index + 1] = b1;
        track[index + 2] = b2;
        track[index + 3] = b3;
        return index + 4;
    }

    /** Writes an 8-bit sample scaled by 127 and offset by 127. */
    public static int write8(float f, byte[] track, int index) {
        // Offset by 127: 0 gives 127, 1 gives 254 (stored as byte -2), and -1 gives 0.
        track[index] = (byte) ((f * 127.0f) + 127.0f);
        return index + 1;
    }

    /** Reads a 16-bit sample in the given byte order. */
    public static short read16ToShort(byte byte0, byte byte1, boolean bigEndian) {
        // The high byte is left unmasked so the word is sign-extended. Big-endian FF FE reads as
        // -2.
        int word = bigEndian ? ((byte0 << 8) | (byte1 & 255)) : ((byte0 & 255) | (byte1 << 8));
        return ((Integer) (word | 0)).shortValue();
    }

    /** Reads a 16-bit sample as a float scaled by 1/32767. */
    public static float read16ToFloat(byte byte0, byte byte1, boolean bigEndian) {
        int word = bigEndian ? ((byte0 << 8) | (byte1 & 255)) : ((byte0 & 255) | (byte1 << 8));
        // 3.051851e-05 is about 1/32767, so 32767 gives 1.0 and -32768 gives about -1.00003.
        return 3.051851e-05f * word;
    }

    /** Reads a 24-bit sample, normalised by 1/8388607 and scaled to the short range. */
    public static short read24ToShort(byte byte0, byte byte1, byte byte2, boolean bigEndian) {
        // The most significant byte is shifted without a mask so the 24-bit value keeps its sign.
        int word = bigEndian ? (byte2 & 255) | ((byte0 << 16) | ((byte1 & 255) << 8)) : (byte0 & 255) | (((byte1 & 255) << 8) | (byte2 << 16));
        return ((Float) (word * 1.192093e-07f * 32767.0f)).shortValue();
    }

    /** Reads a 24-bit sample as a float scaled by 1/8388607. */
    public static float read24ToFloat(byte byte0, byte byte1, byte byte2, boolean bigEndian) {
        int word = bigEndian ? (byte2 & 255) | ((byte0 << 16) | ((byte1 & 255) << 8)) : (byte0 & 255) | (((byte1 & 255) << 8) | (byte2 << 16));
        return 1.192093e-07f * word;
    }

    /** Reads a 32-bit float or integer sample and scales it to the short range. */
    public static short read32ToShort(byte byte0, byte byte1, byte byte2, byte byte3, boolean bigEndian, boolean isFloat) {
        int rawValue;
        if (bigEndian) {
            rawValue = ((byte0 << 24) | ((byte1 & 255) << 16) | ((byte2 & 255) << 8)) | (byte3 & 255);
        } else {
            rawValue = (byte0 & 255) | (((byte1 & 255) << 8) | ((byte2 & 255) << 16)) | (byte3 << 24);
        }
        // 4.656613E-10 is about 2^-31, so integer samples fall in [-1, 1). Float samples are used
        // as stored. Results outside ±1 wrap when narrowed to short.
        float value = isFloat ? Float.intBitsToFloat(rawValue) : (4.656613E-10f * rawValue);
        return ((Float) (value * 32767.0f)).shortValue();
    }

    /** Reads a 32-bit float sample, or an integer sample scaled by 2^-31. */
    public static float read32ToFloat(byte byte0, byte byte1, byte byte2, byte byte3, boolean bigEndian, boolean isFloat) {
        int rawValue;
        if (bigEndian) {
            rawValue = ((byte0 << 24) | ((byte1 & 255) << 16) | ((byte2 & 255) << 8)) | (byte3 & 255);
        } else {
            rawValue = (byte0 & 255) | (((byte1 & 255) << 8) | ((byte2 & 255) << 16)) | (byte3 << 24);
        }
        return isFloat ? Float.intBitsToFloat(rawValue) : (4.656613E-10f * rawValue);
    }

    /** Reads a 64-bit double or integer sample and scales it to the short range. */
    public static short read64ToShort(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, byte byte5, byte byte6, byte byte7, boolean bigEndian, boolean isFloat) {
        long longValue = bigEndian ? ((long) byte0 << 56) | ((long) (byte1 & 255) << 48) | ((long) (byte2 & 255) << 40) | ((long) (byte3 & 255) << 32) | ((long) (byte4 & 255) << 24) | ((long) (byte5 & 255) << 16) | ((long) (byte6 & 255) << 8) | (byte7 & 255) : (byte0 & 255) | ((long) (byte1 & 255) << 8) | ((long) (byte2 & 255) << 16) | ((long) (byte3 & 255) << 24) | ((long) (byte4 & 255) << 32) | ((long) (byte5 & 255) << 40) | ((long) (byte6 & 255) << 48) | ((long) byte7 << 56);
        // 1.0842021724855044E-19 is 2^-63, so integer samples fall in [-1, 1).
        double value = isFloat ? Double.longBitsToDouble(longValue) : (1.0842021724855044E-19d * longValue);
        return ((Double) (32767.0d * value)).shortValue();
    }

    /** Reads a 64-bit double sample, or an integer sample scaled by 2^-63, as a float. */
    public static float read64ToFloat(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, byte byte5, byte byte6, byte byte7, boolean bigEndian, boolean isFloat) {
        long longValue = bigEndian ? ((long) byte0 << 56) | ((long) (byte1 & 255) << 48) | ((long) (byte2 & 255) << 40) | ((long) (byte3 & 255) << 32) | ((long) (byte4 & 255) << 24) | ((long) (byte5 & 255) << 16) | ((long) (byte6 & 255) << 8) | (byte7 & 255) : (byte0 & 255) | ((long) (byte1 & 255) << 8) | ((long) (byte2 & 255) << 16) | ((long) (byte3 & 255) << 24) | ((long) (byte4 & 255) << 32) | ((long) (byte5 & 255) << 40) | ((long) (byte6 & 255) << 48) | ((long) byte7 << 56);
        return (float) (isFloat ? Double.longBitsToDouble(longValue) : (1.0842021724855044E-19d * longValue));
    }

    /** Reads an 8-bit sample scaled to the short range; unless {@code unsigned} is set, 127 is subtracted first. */
    public static short read8ToShort(byte byte0, boolean unsigned) {
        // When the flag is false this undoes write8. In byte arithmetic, stored 0 gives -127, 127
        // gives 0, and 254 gives 127.
        byte value = unsigned ? byte0 : (byte) (byte0 - 127);
        // 0.007874016 is about 1/127, so ±127 maps to ±32767.
        return ((Float) (32767.0f * (0.007874016f * value))).shortValue();
    }

    /** Reads an 8-bit sample scaled by 1/127; unless {@code unsigned} is set, 127 is subtracted first. */
    public static float read8ToFloat(byte byte0, boolean unsigned) {
        byte value = unsigned ? byte0 : (byte) (byte0 - 127);
        return 0.007874016f * value;
    }
}
