/*
 * Keeps a checked flag and mirrors it onto a toggle button by posting an update to the button's
 * message queue.
 */
package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.ReleaseAwareButton;

public class ToggleStateHandler extends BasePanel {
    public boolean checked;
    public CustomToggleButton toggleButton;
    public Runnable updateRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            ToggleStateHandler toggleStateHandler = ToggleStateHandler.this;
            // Reads the flag when the post runs, so several quick changes apply only the latest
            // value.
            toggleStateHandler.toggleButton.setChecked(toggleStateHandler.checked);
        }
    };
    public ReleaseAwareButton releaseButton;
    public int position = -1;

    public void setChecked(boolean z) {
        // Setting the value it already has posts nothing.
        if (z != this.checked) {
            this.checked = z;
            this.toggleButton.post(this.updateRunnable);
        }
    }
}
