/*
 * A stateless static helper; null or short enough text comes back unchanged.
 */
package unnamed;

/**
 * Shortens text to a maximum length.
 */
public final class TextTruncator {

    /** Text longer than maxLength is cut so that it ends with ellipsis and is maxLength long. */
    public static String ellipsize(String text, int maxLength, String ellipsis) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Example: 20 characters, maxLength 10 and ellipsis "..." keep 7 characters. An ellipsis
        // longer than maxLength makes the result exceed maxLength.
        int keep = Math.max(0, maxLength - ellipsis.length());
        return text.substring(0, keep) + ellipsis;
    }
}
