/*
 * Keeps the step editor's two markers, the playing step and the selected row, and asks for a
 * redraw when either changes; -1 means nothing is marked.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A step editor panel of the control panel: it marks the step being played and the selected row.
 */
public class EditPanel extends View {

    public int playingStep = -1;
    public int selectedRow = -1;

    public EditPanel(Context context) {
        super(context);
    }

    // Marks step as the one being played; redraws only when it moved.
    public void showStep(int step) {
        if (step != playingStep) {
            playingStep = step;
            // postInvalidate, unlike invalidate, may be called from outside the UI thread, so
            // showStep can be called from any thread.
            postInvalidate();
        }
    }

    /**
     * Selects row; force redraws even when it is already selected. The panel draws the whole
     * grid, so a smooth scroll and a jump end the same way.
     */
    public void select(int row, boolean force, boolean smooth) {
        if (force || row != selectedRow) {
            selectedRow = row;
            postInvalidate();
        }
    }
}
