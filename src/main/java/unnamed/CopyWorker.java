/*
 * Runs the copy-to-all job on its own thread. It copies the source pattern with the current step
 * restriction, then pastes with a null target list while WorkerCallback advances progress. It
 * sends the copied-to-all text as a what-0 message for MessageHandler to toast, refreshes the host
 * and closes the progress dialog.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class CopyWorker implements Runnable {

    public final CopyOptionsListener listener;
    public final Handler handler;


    public CopyWorker(CopyOptionsListener copyOptionsListener, Handler handler) {
        this.listener = copyOptionsListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        Callback callback = new WorkerCallback(this);
        this.listener.owner.host.beginEdit();
        // The step restriction is read from the owner at this point, on the worker thread.
        this.listener.owner.host.copyPattern(this.listener.source, this.listener.state, this.listener.owner.stepSelection);
        this.listener.owner.host.pastePatterns(null, callback);
        Message message = new Message();
        message.what = 0;
        message.obj = this.listener.resources.getString(StringIds.copiedToAll, this.listener.name);
        this.handler.sendMessage(message);
        this.listener.owner.host.refreshViews();
        this.listener.owner.host.refreshControls();
        System.gc();
        System.gc();
        this.listener.owner.controller.dismissAndReset();
    }
}
