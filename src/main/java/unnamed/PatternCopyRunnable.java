/*
 * Runs a chosen-patterns copy on its own thread. It copies the source with the chosen flags and
 * step restriction, then pastes into each selected index while PatternCopyCallback advances
 * progress. It posts the patterns-copied text as a what-0 message for MessageHandler to toast,
 * refreshes the host and closes the progress dialog.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class PatternCopyRunnable implements Runnable {

    public final PatternCopyListener listener;
    public final int[] selection;
    public final StringBuffer names;
    public final Handler handler;

    public PatternCopyRunnable(PatternCopyListener patternCopyListener, int[] selectionIndices, StringBuffer sb, Handler handler) {
        this.listener = patternCopyListener;
        this.selection = selectionIndices;
        this.names = sb;
        this.handler = handler;
    }

    @Override
    public void run() {
        Callback callback = new PatternCopyCallback(this);
        // The source is copied with the step restriction before the paste. dismissAndReset comes
        // last, so progress stays open through the refresh.
        this.listener.owner.host.beginEdit();
        // listener.mode holds the source pattern index and listener.selection the step
        // restriction, with null meaning all steps.
        this.listener.owner.host.copyPattern(this.listener.mode, this.listener.state, this.listener.selection);
        this.listener.owner.host.pastePatterns(this.selection, callback);
        Message message = new Message();
        message.what = 0;
        message.obj = this.listener.resources.getString(StringIds.patternsCopied, this.listener.title, this.names.toString());
        this.handler.sendMessage(message);
        this.listener.owner.host.refreshViews();
        this.listener.owner.host.refreshControls();
        System.gc();
        System.gc();
        this.listener.owner.controller.dismissAndReset();
    }
}
