/*
 * Runs when the cache-mode warning is accepted. It stores the chosen mode, sets the class override
 * to -1 and moves the override spinner to its first entry.
 */
package unnamed;

import android.content.DialogInterface;

import unnamed.PrefsFactory.SharedPrefs;

public class CacheModeConfirmListener implements DialogInterface.OnClickListener
{
    public final CacheModeSpinnerListener spinnerListener;
    public final int mode;

    public CacheModeConfirmListener(CacheModeSpinnerListener p1, int p2)
    {
        this.spinnerListener = p1;
        this.mode = p2;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        SharedPrefs.PrefsEditor editor = spinnerListener.owner.prefs.edit();
        editor.putInt("graphicsCacheMode", mode);
        editor.apply();
        // The two settings exclude each other: choosing a cache mode clears the class override.
        editor.putInt("graphicsClassOverride", -1);
        editor.apply();
        // Position 0 is the override spinner's entry for -1, which matches the value just stored.
        spinnerListener.classOverrideSpinner.setSelection(0);
    }
}
