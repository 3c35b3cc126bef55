/*
 * Asks for confirmation before saving one mode's settings, naming the mode through
 * SettingsScreen.dialogTitleResForMode. Confirming passes this listener to
 * SaveSettingsConfirmListener, which saves the mode's mappings and repopulates listView.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

public class SaveSettingsClickListener implements View.OnClickListener
{
    public final SettingsScreen settingsScreen;
    public final Resources resources;
    public final int mode;
    public final ListView listView;

    public SaveSettingsClickListener(SettingsScreen p2, Resources p3, int p4, ListView p5)
    {
        this.settingsScreen = p2;
        this.resources = p3;
        this.mode = p4;
        this.listView = p5;
    }

    @Override
    public void onClick(View p1)
    {
        // The title is the save string with "?" appended, and cancelling uses the shared
        // BaseScreen.cancelListener.
        new DialogBuilder(settingsScreen.activity2)
        .setTitle(resources.getString(ResourceIds.saveSettingsTitle) + "?")
        .setMessage(resources.getString(ResourceIds.saveSettingsMessage, resources.getString(SettingsScreen.dialogTitleResForMode(mode))))
        .setPositiveButton(resources.getString(ResourceIds.confirmLabel), new SaveSettingsConfirmListener(this))
        .setNegativeButton(resources.getString(ResourceIds.cancelLabel), BaseScreen.cancelListener)
        .show();
    }
}
