/*
 * Dialog click handler that moves the spinner of its CacheModeSpinnerListener back to the cache
 * mode saved in the owner's preferences.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the warning puts the cache mode spinner back on the stored mode, so the spinner
 * keeps showing what is saved.
 */
public class CacheModeCancelListener implements DialogInterface.OnClickListener
{
    public final CacheModeSpinnerListener spinnerListener;

    public CacheModeCancelListener(CacheModeSpinnerListener p1)
    {
        this.spinnerListener = p1;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        // initialMode is the fallback when no mode has been saved yet.
        int mode = spinnerListener.owner.prefs.getInt("graphicsCacheMode", spinnerListener.initialMode);
        // Mode -1 is position 0, modes 1 and 2 are positions 1 and 2.
        spinnerListener.cacheModeSpinner.setSelection(mode == -1 ? 0 : mode);
    }
}
