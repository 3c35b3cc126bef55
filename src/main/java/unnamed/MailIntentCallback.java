/*
 * Opens a mailto view intent to the support address. The subject is the report subject, and the
 * body holds the title, the message and the formatted exception, separated by line breaks. It then
 * reports a negative-button press to the dialog's listener and dismisses the dialog.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class MailIntentCallback implements Callback {

    public final ContactSupportCallback contactCallback;

    public MailIntentCallback(ContactSupportCallback contactCallback) {
        this.contactCallback = contactCallback;
    }

    @Override
    public void run() {
        try {
            Intent intent = IntentFactory.createDataIntent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "mailto:" + AppTheme.supportEmail
                            + "?subject=" + Uri.encode(contactCallback.errorListener.subject)
                            + "&body=" + Uri.encode(contactCallback.errorListener.title) + "%0D%0A" + Uri.encode(contactCallback.errorListener.message) + "%0D%0A%0D%0A" + Uri.encode(ExceptionFormatter.formatThrowable(contactCallback.errorListener.exception))
                            )
                    );
            // If no app handles the intent, ActivityNotFoundException skips the listener call and
            // the dismiss as well, and the error dialog stays open.
            contactCallback.errorListener.context.startActivity(intent);
            contactCallback.errorListener.listener.onClick(contactCallback.errorListener.dialog, DialogInterface.BUTTON_NEGATIVE);
            contactCallback.errorListener.dialog.dismiss();
        } catch (ActivityNotFoundException e) {
            // NO-OP
        }
    }
}
