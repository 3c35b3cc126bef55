/*
 * Holds the master volume dialog's value text and seek bar, set by whoever opens the dialog.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The master volume dialog's views, handed to the panel while the dialog is open so a gain
 * change from elsewhere shows in the dialog too.
 */
public class Controller {
    /**
     * Must be assigned before setValue. setValue updates only this text and leaves the seek bar
     * where it is.
     */
    public TextView valueText;
    public SeekBar seekBar;

    /**
     * Shows the gain with one decimal, the step of the finest nudge buttons.
     */
    public void setValue(float value) {
        this.valueText.setText(FloatFormat.format(value, 1));
    }
}
