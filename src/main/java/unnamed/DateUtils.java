/*
 * Parses day.month.year text into a Date, turning a parse failure into an unchecked exception.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates written as dd.MM.yyyy.
 */
public final class DateUtils {

    public static Date parseDate(String text) {
        try {
            // A new formatter per call means no SimpleDateFormat is shared between threads. It is
            // lenient by default, so a day past the month's end rolls into the next month, and
            // text after the date is ignored.
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text);
        } catch (ParseException e) {
            // The message is the input text, and the ParseException is kept as the cause.
            throw new IllegalArgumentException(text, e);
        }
    }
}
