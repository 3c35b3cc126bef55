/*
 * Handles choices on the cache-mode spinner: positions 0, 1 and 2 map to modes -1, 1 and 2. A mode
 * equal to the stored graphicsCacheMode is ignored. -1 is written at once; modes 1 and 2 need the
 * warning dialog, whose Proceed button goes to CacheModeConfirmListener and whose Cancel button
 * goes to CacheModeCancelListener. initialMode serves as the stored default and as the mode for
 * any other position.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import unnamed.PrefsFactory.SharedPrefs;

public class CacheModeSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final GraphicsSpinnerClickListener owner;
    public final int initialMode;
    public final Spinner classOverrideSpinner;
    public final Spinner cacheModeSpinner;

    public CacheModeSpinnerListener(GraphicsSpinnerClickListener p2, int p3, Spinner p4, Spinner p5)
    {
        this.owner = p2;
        this.initialMode = p3;
        this.classOverrideSpinner = p4;
        this.cacheModeSpinner = p5;
    }

    @Override
    public void onItemSelected(AdapterView p1, View p2, int p3, long p4)
    {
        int mode = initialMode;

        // Position 0 clears the cache mode (-1), positions 1 and 2 select modes 1 and 2
        switch (p3) {
            case 0:
                mode = -1;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
        }

        // Reselecting the stored value, for example through the initial setSelection when the
        // value matches, opens no dialog.
        if (mode != owner.prefs.getInt("graphicsCacheMode", initialMode))
        {
            // Clearing the cache mode needs no warning and leaves the class override as it is.
            if (mode == -1)
            {
                SharedPrefs.PrefsEditor editor = owner.prefs.edit();
                editor.putInt("graphicsCacheMode", mode);
                editor.apply();
            }
            else
            {
                // Takes its resources from SettingsScreen.dialogResources, while the
                // class-override listener uses activityResources.
                Resources res = SettingsScreen.dialogResources(owner.settingsScreen);
                // The dialog cannot be cancelled, so it closes only through Proceed or Cancel,
                // each with its own listener.
                new DialogBuilder(owner.settingsScreen.activity2)
                .setIcon(ResourceIds5.appNameRes)
                .setTitle(res.getString(ResourceIds.graphicsWarningTitle))
                .setMessage(res.getString(ResourceIds.cacheModeMessage, AppTheme.userName))
                .setCancelable(false)
                .setPositiveButton(res.getString(ResourceIds.proceedLabel), new CacheModeConfirmListener(this, mode))
                .setNegativeButton(res.getString(ResourceIds.cancelLabel), new CacheModeCancelListener(this))
                .show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView p1)
    {
    }
}
