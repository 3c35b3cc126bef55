/*
 * Once the refresh started by RefreshClickListener completes, rebuilds the MIDI section by passing
 * that listener's screen, view and prefs to SettingsScreen.setupMidiSectionFor.
 */
package unnamed;

public class RefreshCallback implements Callback
{
    public final RefreshClickListener click;

    public RefreshCallback(RefreshClickListener p1)
    {
        this.click = p1;
    }

    @Override
    public void onComplete()
    {
        SettingsScreen.setupMidiSectionFor(click.settingsScreen, click.view, click.prefs);
    }
}
