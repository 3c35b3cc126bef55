/*
 * Runs when the class-override warning is accepted. It stores the chosen override, sets the cache
 * mode to -1 and moves the cache-mode spinner to its first entry.
 */
package unnamed;

import android.content.DialogInterface;

import unnamed.PrefsFactory.SharedPrefs;

public class ClassOverrideConfirmListener implements DialogInterface.OnClickListener
{
    public final ClassOverrideSpinnerListener spinnerListener;
    public final int mode;

    public ClassOverrideConfirmListener(ClassOverrideSpinnerListener p1, int p2)
    {
        this.spinnerListener = p1;
        this.mode = p2;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        SharedPrefs.PrefsEditor editor = spinnerListener.owner.prefs.edit();
        editor.putInt("graphicsClassOverride", mode);
        editor.apply();
        // The two settings exclude each other: choosing an override clears the cache mode.
        editor.putInt("graphicsCacheMode", -1);
        editor.apply();
        // Position 0 of the cache-mode spinner is its entry for -1, matching the value just
        // stored.
        spinnerListener.cacheModeSpinner.setSelection(0);
    }
}
