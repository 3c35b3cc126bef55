/*
 * Runs when the overwrite prompt is accepted. It notifies the owner's listener, opens an edit and
 * calls overwritePattern with the source index and chosen flags, then refreshes views and
 * controls.
 */
package unnamed;

import android.content.DialogInterface;

public class OverwriteConfirmListener implements DialogInterface.OnClickListener {

    public final CopyOptionsListener listener;


    public OverwriteConfirmListener(CopyOptionsListener copyOptionsListener) {
        this.listener = copyOptionsListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.listener.owner.notifyListener();
        this.listener.owner.host.beginEdit();
        this.listener.owner.host.overwritePattern(this.listener.source, this.listener.state);
        this.listener.owner.host.refreshViews();
        this.listener.owner.host.refreshControls();
    }
}
