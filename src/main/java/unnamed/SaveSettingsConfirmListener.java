package unnamed;

import android.content.DialogInterface;

/**
 * On confirm, saves the MIDI mappings of the mode's table as they stand and repopulates its list.
 */
public class SaveSettingsConfirmListener implements DialogInterface.OnClickListener
{
    public final SaveSettingsClickListener click;

    public SaveSettingsConfirmListener(SaveSettingsClickListener p1)
    {
        this.click = p1;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        click.settingsScreen.saveMappings(click.mode);
        click.settingsScreen.populateMappingList(click.listView,click.mode);
    }
}
