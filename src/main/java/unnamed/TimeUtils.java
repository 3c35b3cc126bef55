/*
 * Static conversions of milliseconds into display text, and of days into milliseconds.
 */
package unnamed;

import java.util.Locale;

/**
 * Durations for display.
 */
public final class TimeUtils {

    /** Milliseconds as m:ss.mmm, with hours in front from one hour up. */
    public static String formatDuration(long ms) {
        long minutes = ms / 60000L;
        long seconds = (ms / 1000L) % 60L;
        long millis = ms % 1000L;
        if (minutes >= 60L) {
            // Example: 3725004 ms gives minutes 62, seconds 5 and millis 4, shown as 1:02:05.004.
            // Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%d:%02d:%02d.%03d", minutes / 60L, minutes % 60L, seconds, millis);
        }
        return String.format(Locale.US, "%d:%02d.%03d", minutes, seconds, millis);
    }

    public static long daysToMillis(double days) {
        // The cast truncates toward zero. Example: 1.5 days gives 129600000.
        return (long) (days * 24.0 * 60.0 * 60.0 * 1000.0);
    }
}
