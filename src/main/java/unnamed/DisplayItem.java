/*
 * Keeps a full text and shortens it only when toString is called.
 */
package unnamed;

/**
 * A path shown in a spinner or message: the full text is kept, and toString cuts it to at most
 * maxLength characters by dropping the front, so the end of the path stays visible.
 */
public class DisplayItem {
    public final String text;
    public final int maxLength;

    public DisplayItem(String text, int maxLength) {
        this.text = text;
        this.maxLength = maxLength;
    }

    @Override
    public String toString() {
        // A null text is returned as null. maxLength must be at least 3, otherwise the substring
        // start lies past the end of the text and the call throws.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // e.g. with maxLength 10, "/storage/emulated/0/Samples" gives "...Samples"
        return "..." + text.substring(text.length() - (maxLength - 3));
    }
}
