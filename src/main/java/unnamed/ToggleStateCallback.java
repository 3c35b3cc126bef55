/*
 * Receives peer-count changes from AblLinkManager while the volume dialog is open and, only while
 * the link is active, posts a TextUpdateRunnable to the toggle so its label shows the new count on
 * the UI thread.
 */
package unnamed;

import android.content.res.Resources;

import com.jalvilix.android.common.view.CustomToggleButton;

public class ToggleStateCallback implements AblLinkManager.PeerCountListener {
	public final BaseEditor outer;
    public final CustomToggleButton button;
    public final Resources resources;

    public ToggleStateCallback(BaseEditor outer, CustomToggleButton button, Resources resources) {
        this.outer = outer;
        this.button = button;
        this.resources = resources;
    }

    @Override
    public void onPeersChanged(int peerCount) {
        if (AblLinkManager.isLinkActive()) {
			button.post(new TextUpdateRunnable(this, peerCount));
        }
    }
}
