/*
 * Holds the click listener that opened the reset prompt. On OK it works from that listener's
 * slotTable, mode, settingsScreen and listView.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * On confirm, removes every key assignment of the mode's mapping table and rebuilds the table for
 * the mode with its default assignments, then saves the mappings for that mode and repopulates its
 * list.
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
        // The table is emptied for every mode, so a mode outside 0 to 3 gets no rebuild and is
        // saved empty.
        click.slotTable.clearAll();
        // Modes 0 to 3 choose the fx, play, main or lfo table, each built from device tier flags.
        // Any other mode skips the rebuild but still saves and repopulates.
        switch (click.mode)
        {
            case 0:
                ParamIdTable.buildGlobalTable(AudioDeviceState.isNotTier1(),AudioDeviceState.isNotTier2(),AudioDeviceState.isTier0Only(),AudioDeviceState.isTier3Only(),AudioDeviceState.isTier02(),AudioDeviceState.isTier012(),AudioDeviceState.isNotTier3());
                break;

            case 1:
                ParamIdTable.buildPerformanceTable(AudioDeviceState.isNotTier1(),AudioDeviceState.isNotTier2(),AudioDeviceState.isTier0Only(),AudioDeviceState.isTier3Only(),AudioDeviceState.isTier02());
                break;

            case 2:
                ParamIdTable.buildSampleChannelTable(AudioDeviceState.isTier3Only());
                break;

            case 3:
                ParamIdTable.buildSynthChannelTable(AudioDeviceState.isTier3Only());
                break;
        }

        // Saved before the list is repopulated from the same mode.
        click.settingsScreen.saveMappings(click.mode);
        click.settingsScreen.populateMappingList(click.listView, click.mode);
    }
}
