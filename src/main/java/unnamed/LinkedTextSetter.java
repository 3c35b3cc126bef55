/*
 * Holds a view, a text and an HTML flag. apply sets the text on the view: parsed through
 * HtmlText.fromHtml when the flag is set, plain otherwise.
 */
package unnamed;

import android.widget.TextView;

/**
 * Sets a text that may hold HTML links on a text view; the view's movement method decides
 * whether the links can be clicked.
 */
public class LinkedTextSetter {
    public final TextView textView;
    public final String text;
    public final boolean html;

    public LinkedTextSetter(TextView textView, String text, boolean html) {
        this.textView = textView;
        this.text = text;
        this.html = html;
    }

    public void apply() {
        // Nothing reaches the view until apply runs, so the setter can be built ahead of time.
        this.textView.setText(this.html ? HtmlText.fromHtml(this.text) : this.text);
    }
}
