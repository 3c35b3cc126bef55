/*
 * Android View whose enabled state marks grid membership and whose activated state marks
 * highlighting.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * One cell of a grid row: enabled while it lies inside the pattern, highlighted to mark runs of
 * steps.
 */
public class GridCell extends View {

    public GridCell(Context context) {
        super(context);
    }

    public void setEnabledState(boolean enabled) {
        // The view redraws only when the enabled state actually changes, so repeated calls with
        // the same value do nothing.
        if (enabled != isEnabled()) {
            setEnabled(enabled);
            invalidate();
        }
    }

    public void setHighlighted(boolean highlighted) {
        // The highlight is carried by the View's activated state.
        setActivated(highlighted);
    }
}
