/*
 * Handles the cancel button of the class override warning by moving the spinner back to the stored
 * override, read through the spinner listener's owner prefs.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the warning puts the class override spinner back on the stored override, so the
 * spinner keeps showing what is saved.
 */
public class ClassOverrideCancelListener implements DialogInterface.OnClickListener
{
    public final ClassOverrideSpinnerListener spinnerListener;

    public ClassOverrideCancelListener(ClassOverrideSpinnerListener p1)
    {
        this.spinnerListener = p1;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        // Falls back to the spinner listener's initialMode when nothing is stored. For example, a
        // stored mode 2 selects position 3.
        int mode = spinnerListener.owner.prefs.getInt("graphicsClassOverride", spinnerListener.initialMode);
        // Override -1 is position 0, modes 0 to 3 are positions 1 to 4.
        spinnerListener.classOverrideSpinner.setSelection(mode + 1);
    }
}
