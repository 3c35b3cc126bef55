/*
 * Handles choices on the class-override spinner: position 0 maps to -1, and positions 1 to 4 map
 * to modes 0 to 3, so each position is the mode plus one. A mode equal to the stored
 * graphicsClassOverride is ignored. -1 is stored directly; any other mode first shows a warning
 * that cannot be cancelled, with Proceed going to ClassOverrideConfirmListener and Cancel to
 * ClassOverrideCancelListener. Positions outside 0 to 4 fall back to initialMode.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import unnamed.PrefsFactory.SharedPrefs;

public class ClassOverrideSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final GraphicsSpinnerClickListener owner;
    public final int initialMode;
    public final Spinner cacheModeSpinner;
    public final Spinner classOverrideSpinner;

    public ClassOverrideSpinnerListener(GraphicsSpinnerClickListener p2, int p3, Spinner p4, Spinner p5)
    {
        this.owner = p2;
        this.initialMode = p3;
        this.cacheModeSpinner = p4;
        this.classOverrideSpinner = p5;
    }

    @Override
    public void onItemSelected(AdapterView p1, View p2, int p3, long p4)
    {
        int mode = initialMode;

        // Position 0 clears the override (-1), the others select modes 0 to 3
        switch (p3) {
            case 0:
                mode = -1;
                break;
            case 1:
                mode = 0;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 2;
                break;
            case 4:
                mode = 3;
                break;
        }

        // The stored value defaults to initialMode, so with nothing stored, choosing the current
        // mode does nothing.
        if (mode != owner.prefs.getInt("graphicsClassOverride", initialMode))
        {
            if (mode == -1)
            {
                // Removing the override needs no warning and leaves the cache mode as it is.
                SharedPrefs.PrefsEditor editor = owner.prefs.edit();
                editor.putInt("graphicsClassOverride", mode);
                editor.apply();
            }
            else
            {
                // The resources come from SettingsScreen.activityResources.
                Resources res = SettingsScreen.activityResources(owner.settingsScreen);
                new DialogBuilder(owner.settingsScreen.activity2)
                .setIcon(ResourceIds5.appNameRes)
                .setTitle(res.getString(ResourceIds.graphicsWarningTitle))
                .setMessage(res.getString(ResourceIds.classOverrideMessage, AppTheme.userName))
                .setCancelable(false)
                .setPositiveButton(res.getString(ResourceIds.proceedLabel), new ClassOverrideConfirmListener(this, mode))
                .setNegativeButton(res.getString(ResourceIds.cancelLabel), new ClassOverrideCancelListener(this))
                .show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView p1)
    {
    }
}
