/*
 * On click, starts settingsScreen.onSynthTrackRefresh with the stored prefs and a RefreshCallback.
 * When that callback's onComplete fires, it reads this listener's screen, view and prefs back to
 * rebuild the MIDI section.
 */
package unnamed;

import android.view.View;

import unnamed.PrefsFactory.SharedPrefs;

public class RefreshClickListener implements View.OnClickListener
{
    public final SettingsScreen settingsScreen;
    public final View view;
    public final SharedPrefs prefs;

    public RefreshClickListener(SettingsScreen p2, View p3, SharedPrefs p4)
    {
        this.settingsScreen = p2;
        this.view = p3;
        this.prefs = p4;
    }

    @Override
    public void onClick(View p1)
    {
        // A new callback is made for each click; the view is used only when the callback runs.
        RefreshCallback cb = new RefreshCallback(this);
        settingsScreen.onSynthTrackRefresh(prefs, cb);
    }
}
