/*
 * Shows one step's state on a single view: selected when a note covers the step, activated for the
 * flag, and the label text when the view is a TextView.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * One step cell of a note row: its button, which shows whether a note covers the step and the
 * note's value as text.
 */
public class StepCell {

    public View button;

    // on: a note starts or is held on this step; text: the label (null for none); flag: the
    // note's flag, shown as the activated state.
    public void update(boolean on, String text, boolean flag) {
        // button must be assigned before update is called, because it is not null-checked.
        button.setSelected(on);
        button.setActivated(flag);
        // A plain View has no text, so the label is dropped for it.
        if (button instanceof TextView) {
            ((TextView) button).setText(text);
        }
    }
}
