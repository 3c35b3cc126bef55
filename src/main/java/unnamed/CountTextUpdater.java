/*
 * Receives Link peer counts on the link's thread and moves each update onto the checkbox's UI
 * thread through a CountTextRunnable.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.CheckBox;

/**
 * Shows the Link peer count in the link checkbox while the settings dialog is open. The count
 * arrives on the link's thread, so the text is set through a post to the view.
 */
public class CountTextUpdater implements AblLinkManager.PeerCountListener
{
    /**
     * Not read here; CountTextRunnable receives this object along with the count.
     */
    public final SettingsScreen settingsScreen;
    public final CheckBox countView;
    public final Resources resources;

    public CountTextUpdater(SettingsScreen p1, CheckBox p2, Resources p3)
    {
        this.settingsScreen = p1;
        this.countView = p2;
        this.resources = p3;
    }

    @Override
    public void onPeersChanged(int peers)
    {
        // View.post runs the runnable on the main thread, where the checkbox text may be changed.
        // Each update is queued separately.
        countView.post(new CountTextRunnable(this, peers));
    }
}
