package unnamed;

import android.content.DialogInterface;

/**
 * On confirm, rebuilds the parameter id table for the mode, then saves the MIDI mappings for that
 * mode and repopulates its list.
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

        click.settingsScreen.saveMappings(click.mode);
        click.settingsScreen.populateMappingList(click.listView,click.mode);
    }
}
