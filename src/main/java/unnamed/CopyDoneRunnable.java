/*
 * Runs after a pattern copy finishes. It calls the confirm listener's onComplete unless the
 * owner's host is busy, then reports the copied pattern label either in a dialog or in a short
 * toast.
 */
package unnamed;

import android.widget.Toast;

public class CopyDoneRunnable implements Runnable {
	public final PatternCopyConfirmListener confirm;

	public CopyDoneRunnable(PatternCopyConfirmListener c1) {
		confirm = c1;
	}

    @Override
    public void run() {
        if (!confirm.owner.host.busy) {
            if (confirm.listener != null) {
                confirm.listener.onComplete();
            }
        }

        PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(confirm.owner.activity);
        // The preference defaults to true, so the dialog is shown until this key is stored as
        // false; the same key name is also passed to showDialog.
        if (prefs.getBoolean("showDestDlgOnPtrnRelatCopy", true)) {

            ViewHelper.showDialog(confirm.owner.activity
                    , confirm.title
                    , confirm.resources.getString(ResourceIds.copyCompletedMessage, confirm.patternLabel)
                    , "showDestDlgOnPtrnRelatCopy"
            );
        } else {
            Toast.makeText(confirm.owner.activity
                    , confirm.resources.getString(ResourceIds.copyCompletedToast, confirm.patternLabel)
                    , Toast.LENGTH_SHORT).show();
        }
    }
}
