/*
 * Parses an HTML string into styled text with Html.fromHtml, flags 0.
 */
package unnamed;

import android.text.Html;

public abstract class HtmlText {
    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, 0);
    }
}
