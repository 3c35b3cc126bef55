/*
 * Posted 50 ms after a secondary copy. It fires the completion listener unless the host suppresses
 * it or none was given. It then reports the copy in a dialog or a short toast, using the
 * secondary-copy strings and the same showDestDlgOnPatternCopy preference as the clipboard copy.
 */
package unnamed;

import android.widget.Toast;

public class SecondaryCopyNotifier implements Runnable {

    public final CopyOptionsListener listener;


    public SecondaryCopyNotifier(CopyOptionsListener copyOptionsListener) {
        this.listener = copyOptionsListener;
    }

    @Override
    public void run() {
        boolean showDialogOnPatternCopy;
        if (!this.listener.owner.host.suppressCompletion && this.listener.completion != null) {
            this.listener.completion.onComplete();
        }

        showDialogOnPatternCopy = true;
        // An unset preference counts as true, so the dialog is the default.
        showDialogOnPatternCopy = PrefsFactory.forContext(this.listener.owner.activity).getBoolean("showDestDlgOnPatternCopy", showDialogOnPatternCopy);
        if (showDialogOnPatternCopy) {
            ViewHelper.showDialog(this.listener.owner.activity, this.listener.dialogTitle, this.listener.resources.getString(StringIds.secondaryCopyDoneDialog, this.listener.name), "showDestDlgOnPatternCopy");
        } else {
            Toast.makeText(this.listener.owner.activity, this.listener.resources.getString(StringIds.secondaryCopyDoneToast, this.listener.name), Toast.LENGTH_SHORT).show();
        }
    }
}
