/*
 * Holds a panel's seek bar, toggles and value label, and applies each change by storing it in a
 * field and posting a Runnable to the widget, so the widget is updated later on its own queue.
 * Each setter returns early when the value is unchanged, which avoids repeat posts.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.view.ReleaseAwareButton;

public class ToggleSeekControl extends BasePanel {
    public VerticalSeekBar seekBar;
    public VerticalProgressBar progressBar;
    public CustomToggleButton toggleButton;
    public CustomToggleButton secondToggleButton;
    public ReleaseAwareButton button;
    public DynamicSolidTextView valueLabel;
    /**
     * Starts true, so calling setControlsEnabled(true) before any false posts nothing.
     */
    public boolean controlsEnabled = true;
    public boolean toggleChecked;
    public boolean secondToggleChecked;

    public Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is read when the runnable runs, not when it was posted: false then true in
            // quick order posts twice, and both runs apply true.
            seekBar.setEnabled(controlsEnabled);
            valueLabel.setEnabled(controlsEnabled);
        }
    };

    public int position = -1;

    public void setControlsEnabled(boolean enabled) {
        if (enabled == controlsEnabled) {
            return;
        }
        this.controlsEnabled = enabled;
        seekBar.post(enableRunnable);
    }

    public Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            toggleButton.setChecked(toggleChecked);
        }
    };

    public void setToggleChecked(boolean checked) {
        if (checked == toggleChecked) {
            return;
        }

        toggleChecked = checked;
        toggleButton.post(toggleRunnable);
    }

    /**
     * The solo toggle.
     */
    public void setSoloed(boolean soloed) {
        setToggleChecked(soloed);
    }

    /**
     * Maps to the second toggle, not the one setSoloed drives.
     */
    public void setChecked(boolean checked) {
        setSecondToggleChecked(checked);
    }

    /**
     * The offset bar follows the controls' enabled state.
     */
    public void setOffsetEnabled(boolean enabled) {
        setControlsEnabled(enabled);
    }

    public Runnable secondToggleRunnable = new Runnable() {
        @Override
        public void run() {
            secondToggleButton.setChecked(secondToggleChecked);
        }
    };

    /**
     * secondToggleChecked starts false, like toggleChecked, so a first call with false posts
     * nothing.
     */
    public void setSecondToggleChecked(boolean checked) {
        if (checked == secondToggleChecked) {
            return;
        }

        secondToggleChecked = checked;
        secondToggleButton.post(secondToggleRunnable);
    }
}
