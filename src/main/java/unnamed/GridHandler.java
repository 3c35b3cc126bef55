/*
 * Plain holder for one DynamicTextView, set directly by its users.
 */
package unnamed;

import com.jalvilix.android.common.view.DynamicTextView;

/**
 * The level indicator's text view, handed with the LED states to a LevelListener.
 */
public class GridHandler {
    public DynamicTextView label;
}
