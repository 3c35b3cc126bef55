/*
 * Asks for confirmation before resetting every route of one mode. The message names the list
 * through settingsScreen.routeListTitleRes(mode), and confirming passes this listener to
 * BatchApplyConfirmListener, which reads its settingsScreen, mode and listView.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

public class BatchApplyClickListener implements View.OnClickListener
{
    public final SettingsScreen settingsScreen;
    public final Resources resources;
    public final int mode;
    public final ListView listView;

    public BatchApplyClickListener(SettingsScreen p2, Resources p3, int p4, ListView p5)
    {
        this.settingsScreen = p2;
        this.resources = p3;
        this.mode = p4;
        this.listView = p5;
    }

    @Override
    public void onClick(View p1)
    {
        // The title is the reset string with "?" appended; cancelling uses the shared
        // BaseScreen.cancelListener.
        new DialogBuilder(settingsScreen.activity2)
        .setTitle(resources.getString(ResourceIds.resetTitle) + "?")
        .setMessage(resources.getString(ResourceIds.resetMessage, resources.getString((settingsScreen.routeListTitleRes(mode)))))
        .setPositiveButton(resources.getString(ResourceIds.confirmLabel), new BatchApplyConfirmListener(this))
        .setNegativeButton(resources.getString(ResourceIds.cancelLabel), BaseScreen.cancelListener)
        .show();
    }
}
