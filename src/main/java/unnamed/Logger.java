/*
 * The static methods join message, value and an optional suffix and write them at error level
 * under TAG. The error, logError and report overloads all funnel into the two static log methods.
 * An instance prefixes each line with its name and formats arguments with String.format in
 * Locale.US, writing at info, debug or error level.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * The app's logger. The static methods write an error made of a message and the value it is
 * about (ErrorLog, Log2 and ErrorReporter are the same logger under other
 * names). An instance logs for one named service, with String.format arguments.
 */
public class Logger {

    /**
     * Every line, static or instance, uses this one tag, and an instance's name appears only in
     * the message.
     */
    public static final String TAG = "App";

    public final String name;

    public Logger(String name) {
        this.name = name;
    }

    public static void log(String message, int value) {
        // log("bad id ", 7) writes "bad id 7". No separator is added, so the message carries its
        // own spacing.
        Log.e(TAG, message + value);
    }

    public static void log(String message, int value, String suffix) {
        Log.e(TAG, message + value + suffix);
    }

    public static void error(String message, int value) {
        log(message, value);
    }

    public static void error(String message, int value, String suffix) {
        log(message, value, suffix);
    }

    public static void error(String message, String detail, String suffix, Exception e) {
        // This is the only static overload that also logs an exception's stack trace.
        Log.e(TAG, message + detail + suffix, e);
    }

    public static void logError(String message, int value) {
        log(message, value);
    }

    public static void logError(String message, int value, String suffix) {
        log(message, value, suffix);
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void report(String message, int value) {
        log(message, value);
    }

    public static void report(String message, int value, String suffix) {
        log(message, value, suffix);
    }

    public void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    /**
     * The instance log writes at debug level, unlike the static log overloads, which write errors.
     */
    public void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public void error(Throwable e, String format, Object... args) {
        Log.e(TAG, format(format, args), e);
    }

    private String format(String format, Object... args) {
        // With no arguments the format is used as is, so a stray % cannot throw. With arguments,
        // name "Net", format "%.1f" and 1.5 give "Net: 1.5" in any default locale.
        return name + ": " + (args.length > 0 ? String.format(Locale.US, format, args) : format);
    }
}
