/*
 * Holds only the two text views and has no behaviour of its own.
 */
package unnamed;

import android.widget.TextView;

/**
 * View holder of a two-line list row, kept in the row view's tag.
 */
public class TextPairHolder {
    public TextView text1;
    public TextView text2;
}
