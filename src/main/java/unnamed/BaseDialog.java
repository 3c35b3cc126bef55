/*
 * Progress dialog that records in closed whether it was last dismissed: show clears the flag and
 * dismiss sets it, each before calling the platform method, and isClosed reports the flag.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog. It remembers when it was dismissed, so the progress helper can
 * tell a closed dialog from one still showing and recreate it.
 */
public abstract class BaseDialog extends ProgressDialog {
    public boolean closed;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        closed = false;
        super.show();
    }

    @Override
    public void dismiss() {
        closed = true;
        super.dismiss();
    }

    public boolean isClosed() {
        return closed;
    }
}
