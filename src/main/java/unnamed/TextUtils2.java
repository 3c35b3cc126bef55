/*
 * Text helpers for labels: escapeSpaces makes spaces and hyphens non-breaking, and the ellipsize
 * methods cut an over-long string down to a head, an ellipsis and a tail.
 */
package unnamed;

public abstract class TextUtils2 {
    public static String escapeSpaces(String text) {
        if (text == null) return null;

        // Each space becomes a no-break space and each hyphen a non-breaking hyphen, so the text
        // is not wrapped at those points.
        text = text.replaceAll(" ", "\u00a0");
        text = text.replaceAll("-", "\u2011");
        return text;
    }

    public static String ellipsize(String text, int maxLength, String ellipsis) {
        return ellipsizeAt(text, maxLength, ellipsis, -1);
    }

    public static String ellipsizeAt(String text, int maxLength, String ellipsis, int headLength) {
        // Text at or under maxLength is only escaped. Otherwise, for example, length 20, maxLength
        // 10 and ".." give len 8, head 4 and tail 4. Passing headLength 2 gives head 2 and tail 6.
        if (text != null && text.length() > maxLength) {
            int len = maxLength - ellipsis.length();
            int half = len / 2;
            if (headLength == -1 || headLength >= half) {
                headLength = half;
            }
            int tailLength = len - headLength;
            // Cutting happens before escaping, and escaping keeps each character a single char, so
            // the lengths count the raw text.
            return escapeSpaces(text.substring(0, headLength))
                    + ellipsis
                    + escapeSpaces(text.substring(text.length() - tailLength));
        }
        return escapeSpaces(text);
    }
}
