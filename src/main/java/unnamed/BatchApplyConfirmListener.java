/*
 * Once a reset is confirmed, saves an empty MidiAddress as the route of slot -1 and of every slot
 * of the mode, then repopulates the mode's list.
 */
package unnamed;

import android.content.DialogInterface;

public class BatchApplyConfirmListener implements DialogInterface.OnClickListener
{
    public final BatchApplyClickListener click;

    public BatchApplyConfirmListener(BatchApplyClickListener p1)
    {
        this.click = p1;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        // One default-constructed MidiAddress is passed to every saveRoute call in this reset.
        MidiAddress ma = new MidiAddress();

        switch (click.mode)
        {
            // Mode 1 covers AppLimits.primarySlotCount slots and mode 2 covers secondarySlotCount;
            // both save index -1 before slot 0.
            case 1:
                click.settingsScreen.saveRoute(click.mode, -1, ma);
                for (int index=0; index<AppLimits.primarySlotCount; ++index)
                {
                    click.settingsScreen.saveRoute(click.mode, index, ma);
                }
                break;

            case 2:
                click.settingsScreen.saveRoute(click.mode, -1, ma);
                for (int index = 0; index<AppLimits.secondarySlotCount; ++index)
                {
                    click.settingsScreen.saveRoute(click.mode, index, ma);
                }
                break;
        }

        // Any other mode saves nothing, but the list is still repopulated.
        click.settingsScreen.populateRouteList(click.listView,click.mode);
    }
}
