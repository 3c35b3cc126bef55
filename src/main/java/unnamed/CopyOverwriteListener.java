/*
 * Performs the track overwrite once the prompt from CopyConfirmListener is confirmed: it notifies
 * the dialog listener, prepares the host for editing, overwrites the track at the outer listener's
 * index with the stored copy type and four flags, then refreshes the tracks.
 */
package unnamed;

import android.content.DialogInterface;

public class CopyOverwriteListener implements DialogInterface.OnClickListener {
    final public CopyConfirmListener outer;
    final public int mode;
    final public boolean partA;
    final public boolean partB;
    final public boolean partC;
    final public boolean partD;

    public CopyOverwriteListener(CopyConfirmListener copyConfirmListener, int mode, boolean flagA, boolean flagB, boolean flagC, boolean flagD) {
        outer = copyConfirmListener;
        this.mode = mode;
        this.partA = flagA;
        this.partB = flagB;
        this.partC = flagC;
        this.partD = flagD;
    }

    @Override
    public void onClick(DialogInterface d, int id) {
        outer.dialogs.notifyListener();
        outer.dialogs.host.prepareEdit();
        outer.dialogs.host.overwriteTrack(outer.
                index, mode, partA, partB, partC, partD);
        outer.dialogs.host.refreshTracks();
    }
}
