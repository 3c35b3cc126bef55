/*
 * Static formatters. The float ones all go through format(float, boolean) and the int ones through
 * String.valueOf. The unit variants choose a scale and suffix before formatting.
 */
package unnamed;

import java.util.Locale;

/**
 * Turns parameter values into the short texts shown next to knobs and sliders. Numbers carry at
 * most two decimals and drop trailing zeros; units are added only where the name says so.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** Plain integer text. */
    public static String format(int value) {
        return String.valueOf(value);
    }

    /** Up to two decimals, trailing zeros dropped: 4.0 gives "4", 0.25 gives "0.25". */
    public static String format(float value) {
        return format(value, false);
    }

    /**
     * Up to two decimals. With keepDecimals the two decimals are always shown (4.00), otherwise
     * trailing zeros are dropped.
     */
    public static String format(float value, boolean keepDecimals) {
        // Locale.US keeps the decimal point a '.' whatever the device locale, which the trimming
        // below relies on.
        String text = String.format(Locale.US, "%.2f", value);
        if (keepDecimals) {
            return text;
        }
        // Strips trailing zeros, then a dangling point: "2.50" becomes "2.5" and "4.00" becomes
        // "4".
        if (text.indexOf('.') >= 0) {
            int end = text.length();
            while (text.charAt(end - 1) == '0') {
                end--;
            }
            if (text.charAt(end - 1) == '.') {
                end--;
            }
            text = text.substring(0, end);
        }
        // Small negatives such as -0.001 print as "-0.00", trim to "-0" and are shown as "0"; with
        // keepDecimals they stay "-0.00".
        return "-0".equals(text) ? "0" : text;
    }

    public static String formatValue(int value) {
        return String.valueOf(value);
    }

    public static String formatInt(int value) {
        return String.valueOf(value);
    }

    public static String formatFloat(float value) {
        return format(value);
    }

    /** Tempo in BPM as a number, the unit is added by the caller. */
    public static String formatBpm(float bpm, boolean keepDecimals) {
        return format(bpm, keepDecimals);
    }

    /** Milliseconds as a number, the unit is added by the caller. */
    public static String formatMs(float ms) {
        return format(ms);
    }

    public static String formatMs(int ms) {
        return String.valueOf(ms);
    }

    /** Seconds from 1000 ms up, milliseconds below. */
    public static String formatTime(float ms) {
        // 1500 gives "1.5 s", and 250 gives "250 ms".
        if (ms >= 1000f) {
            return format(ms / 1000f) + " s";
        }
        return format(ms) + " ms";
    }

    /** Frequency with Hz, or kHz from 1000 Hz up. */
    public static String formatHz(float hz) {
        // The kHz value is also cut to two decimals, so 1234 Hz gives "1.23 kHz".
        if (hz >= 1000f) {
            return format(hz / 1000f) + " kHz";
        }
        return format(hz) + " Hz";
    }

    public static String formatFrequency(float hz) {
        return formatHz(hz);
    }

    /** Modulation rate in Hz. */
    public static String formatRate(float hz) {
        return formatHz(hz);
    }

    /** A gain (in percent) or a fixed pitch (in Hz) as a plain number; the label names the unit. */
    public static String formatGain(float value) {
        return format(value);
    }

    public static String formatGain(int value) {
        return String.valueOf(value);
    }

    /** Signed value around zero: "+20", "0", "-20". */
    public static String formatBipolar(int value) {
        // Zero gets no sign, and negatives keep their own minus.
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    /** Signed offset: "+3", "0", "-3". */
    public static String formatOffset(int value) {
        return formatBipolar(value);
    }

    /** Pan position from -100 (left) to +100 (right): "L40", "C", "R40". */
    public static String formatPan(int pan) {
        // -40 gives "L40"; values outside ±100 are printed the same way.
        if (pan < 0) {
            return "L" + (-pan);
        }
        if (pan > 0) {
            return "R" + pan;
        }
        return "C";
    }
}
