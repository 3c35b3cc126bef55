/*
 * Pairs a row's key button with its step cells. Highlighting only sets the key button's activated
 * state and does nothing while keyButton is unset.
 */
package unnamed;

import android.view.View;

/**
 * One note row of the step grid: its key button and its step cells.
 */
public class NoteRow {

    public View keyButton;
    public StepCell[] cells;

    // Lights the row's key while the key or one of the row's steps is pressed.
    public void setHighlighted(boolean highlighted) {
        if (keyButton != null) {
            keyButton.setActivated(highlighted);
        }
    }
}
