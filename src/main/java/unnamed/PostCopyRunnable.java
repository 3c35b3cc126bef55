/*
 * Finishes a copy whose source was set, using state captured by its CopyClickListener.
 */
package unnamed;

import android.widget.Toast;

public class PostCopyRunnable implements Runnable {
    public final CopyClickListener owner;

    public PostCopyRunnable(CopyClickListener copyClickListener) {
        this.owner = copyClickListener;
    }

    @Override
    public void run() {
        // The completion callback fires only when the host is not busy and a callback was given.
        if (!owner.dialog.host.busy && owner.callback != null) {
            owner.callback.onComplete();
        }

        // The preference defaults to true, so the dialog shows unless it was turned off; its key
        // is passed to showDialog, and otherwise a toast names the source.
        if (PrefsFactory.forContext(owner.dialog.activity).getBoolean("showDestDlgOnPtrnRelatCopy", true)) {
            ViewHelper.showDialog(owner.dialog.activity, owner.title, owner.resources.getString(R.string.copy_destination_prompt, owner.name), "showDestDlgOnPtrnRelatCopy");
        } else {
            Toast.makeText(owner.dialog.activity, owner.resources.getString(R.string.copy_source_set, owner.name), 0).show();
        }
    }
}
