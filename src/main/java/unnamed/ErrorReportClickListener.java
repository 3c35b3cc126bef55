/*
 * Carries everything an e-mail error report needs (context, subject, title, message, exception,
 * the dialog's continue listener and the dialog) from Dialogs.showErrorReport to the mail step. A
 * click passes through PrivacyPolicy.showIfNeeded with a ContactSupportCallback that wraps this
 * object, which then leads to the support prompt and MailIntentCallback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class ErrorReportClickListener implements View.OnClickListener {

    public final Context context;
    public final String subject;
    public final String title;
    public final String message;
    public final Exception exception;
    public final DialogInterface.OnClickListener listener;
    public final AlertDialog dialog;

    public ErrorReportClickListener(Context context, String subject, String title, String message, Exception exception, DialogInterface.OnClickListener listener, AlertDialog dialog) {
        this.context = context;
        this.subject = subject;
        this.title = title;
        this.message = message;
        this.exception = exception;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Callback callback = new ContactSupportCallback(this);

        PrivacyPolicy.showIfNeeded(context, callback);
    }
}
