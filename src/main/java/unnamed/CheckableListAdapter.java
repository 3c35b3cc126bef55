/*
 * Wraps a string array for list dialogs, putting each item's text into the given text view of the
 * given row layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The dialogs' string list adapter: one row layout per item, the text in the row's text view
 * (a CheckedTextView in the multiple-choice lists).
 */
public class CheckableListAdapter extends ArrayAdapter<String> {
    public CheckableListAdapter(Context context, int layoutId, int textViewId, String[] items) {
        // ArrayAdapter backs the array with a fixed-size list, so the items are set once; adding
        // or removing through the adapter throws.
        super(context, layoutId, textViewId, items);
    }
}
