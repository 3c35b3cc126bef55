/*
 * Asks for confirmation before resetting one mode's settings; the message names the mode through
 * SettingsScreen.dialogTitleResForMode. Confirming passes this listener to
 * ResetSettingsConfirmListener. slotTable and listView are not read in this class; the confirm
 * listener receives them through this object.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

public class ResetSettingsClickListener implements View.OnClickListener
{
    public final SettingsScreen settingsScreen;
    public final Resources resources;
    public final int mode;
    public final SlotTable slotTable;
    public final ListView listView;

    public ResetSettingsClickListener(SettingsScreen p2, Resources p3, int p4, SlotTable p5, ListView p6)
    {
        this.settingsScreen = p2;
        this.resources = p3;
        this.mode = p4;
        this.slotTable = p5;
        this.listView = p6;
    }

    @Override
    public void onClick(View p1)
    {
        // The title is the reset string with "?" appended, and cancelling uses the shared
        // BaseScreen.cancelListener.
        new DialogBuilder(settingsScreen.activity2)
        .setTitle(resources.getString(ResourceIds.resetTitle) + "?")
        .setMessage(resources.getString(ResourceIds.resetMessage, resources.getString(SettingsScreen.dialogTitleResForMode(mode))))
        .setPositiveButton(resources.getString(ResourceIds.confirmLabel),new ResetSettingsConfirmListener(this))
        .setNegativeButton(resources.getString(ResourceIds.cancelLabel), BaseScreen.cancelListener)
        .show();
    }
}
