/*
 * Runs a bank copy on its own thread. It copies the source with the chosen flags and step
 * restriction, then pastes into every index in selection while BankCopyCallback advances progress.
 * It posts the banks-copied text as a what-0 message for MessageHandler to toast, refreshes the
 * host's views and controls, and closes the progress dialog.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class BankCopyRunnable implements Runnable {

    public final BankCopyListener listener;
    public final int[] selection;
    public final StringBuffer names;
    public final Handler handler;


    public BankCopyRunnable(BankCopyListener bankCopyListener, int[] selectionIndices, StringBuffer sb, Handler handler) {
        this.listener = bankCopyListener;
        this.selection = selectionIndices;
        this.names = sb;
        this.handler = handler;
    }

    @Override
    public void run() {
        Callback callback = new BankCopyCallback(this);
        // The copy with the step restriction comes before the paste. dismissAndReset comes last,
        // after the refresh.
        this.listener.owner.host.beginEdit();
        // listener.mode holds the source pattern index and listener.selection the step
        // restriction, with null meaning all steps.
        this.listener.owner.host.copyPattern(this.listener.mode, this.listener.state, this.listener.selection);
        this.listener.owner.host.pastePatterns(this.selection, callback);
        Message message = new Message();
        message.what = 0;
        message.obj = this.listener.resources.getString(StringIds.banksCopied, this.listener.title, this.names.toString());
        this.handler.sendMessage(message);
        this.listener.owner.host.refreshViews();
        this.listener.owner.host.refreshControls();
        System.gc();
        System.gc();
        this.listener.owner.controller.dismissAndReset();
    }
}
