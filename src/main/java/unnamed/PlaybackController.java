/*
 * Keeps a running flag and mirrors it onto the play button's activated state; with no button set,
 * only the flag changes.
 */
package unnamed;

import android.view.View;

/**
 * The play button of the panel: lit while playback runs.
 */
public class PlaybackController {

    public View playButton;
    public boolean running;

    public void setRunning(boolean running) {
        this.running = running;
        if (playButton != null) {
            playButton.setActivated(running);
        }
    }
}
