/*
 * Finishes a position-0 copy from SlotCopyConfirmListener and reaches everything through the
 * parent's fields. It first notifies the optional completion listener, then tells the user about
 * the copy. The preference decides between a dialog and a toast and defaults to the dialog when it
 * is unset. The copied name is formatted into either message.
 */
package unnamed;

import android.widget.Toast;

public class SlotCopyDoneRunnable implements Runnable {
  public final SlotCopyConfirmListener parent;

  public SlotCopyDoneRunnable(SlotCopyConfirmListener parent) {
    this.parent = parent;
  }

  @Override // java.lang.Runnable
  public void run() {
    // onComplete fires only while host.busy is false and a listener was given.
    if (!parent.owner.host.busy) {
      if (parent.listener != null) {
        parent.listener.onComplete();
      }
    }
    // The same preference key is read here and handed to showDialog, so keep them identical; when
    // it is false, a toast replaces the dialog.
    if (PrefsFactory.forContext(parent.owner.activity).getBoolean("showDestDlgOnPtrnRelatCopy", true)) {
      ViewHelper.showDialog(parent.owner.activity,
              parent.message, parent.resources.getString(ResourceIds.copiedFormat, parent.name),
              "showDestDlgOnPtrnRelatCopy");
      return;
    }
    Toast.makeText(parent.owner.activity, parent.resources.getString(ResourceIds.pastedFormat, parent.name), 0).show();
  }
}
