/*
 * Posted 50 ms after a clipboard copy. It fires the completion listener unless the host suppresses
 * it or none was given, then reports the copy either in a dialog or in a short toast, as the
 * showDestDlgOnPatternCopy preference chooses.
 */
package unnamed;

import android.widget.Toast;

public class CopyNotifier implements Runnable {

    public final CopyOptionsListener listener;


    public CopyNotifier(CopyOptionsListener copyOptionsListener) {
        this.listener = copyOptionsListener;
    }

    @Override
    public void run() {
        boolean showDialogOnPatternCopy;
        if (!this.listener.owner.host.suppressCompletion && this.listener.completion != null) {
            this.listener.completion.onComplete();
        }

        showDialogOnPatternCopy = true;
        // The preference counts as true when unset, so the dialog is the default; the same key is
        // also handed to showDialog.
        showDialogOnPatternCopy = PrefsFactory.forContext(this.listener.owner.activity).getBoolean("showDestDlgOnPatternCopy", showDialogOnPatternCopy);
        if (showDialogOnPatternCopy) {
            ViewHelper.showDialog(this.listener.owner.activity, this.listener.dialogTitle, this.listener.resources.getString(StringIds.copyDoneDialog, this.listener.name), "showDestDlgOnPatternCopy");
        } else {
            Toast.makeText(this.listener.owner.activity, this.listener.resources.getString(StringIds.copyDoneToast, this.listener.name), Toast.LENGTH_SHORT).show();
        }
    }
}
