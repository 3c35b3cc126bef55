/*
 * Turns a millisecond timestamp, usually taken from current, into its calendar year using Calendar
 * in the device's default time zone.
 */
package unnamed;

import java.util.Calendar;

/**
 * The year shown on the about dialog's build line.
 */
public class VersionFormatter {

    /** Now, in milliseconds. */
    public static long current() {
        return System.currentTimeMillis();
    }

    /** The year of the given time, e.g. "2026". */
    public static String format(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return Integer.toString(calendar.get(Calendar.YEAR));
    }
}
