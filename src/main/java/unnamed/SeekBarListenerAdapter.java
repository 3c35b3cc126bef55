/*
 * Supplies empty start- and stop-tracking handlers, so subclasses of this seek-bar listener need
 * to implement only the remaining callbacks.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

public abstract class SeekBarListenerAdapter implements HorizontalSeekBar.HorizontalSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
    }
}
