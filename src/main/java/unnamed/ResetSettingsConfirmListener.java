package unnamed;

import android.content.DialogInterface;

/**
 * On confirm, removes every key assignment of the mode's mapping table, then saves the now empty
 * mappings for that mode and repopulates its list.
 */
public class ResetSettingsConfirmListener implements DialogInterface.OnClickListener
{
    public final ResetSettingsClickListener click;

    public ResetSettingsConfirmListener(ResetSettingsClickListener p1)
    {
        this.click = p1;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        click.slotTable.clearAll();
        click.settingsScreen.saveMappings(click.mode);
        click.settingsScreen.populateMappingList(click.listView, click.mode);
    }
}
