/*
 * When run, shows the contact-support prompt in the report's context and hands it a mail callback
 * that reads the report back through this object.
 */
package unnamed;

public class ContactSupportCallback implements Callback {

    public final ErrorReportClickListener errorListener;

    public ContactSupportCallback(ErrorReportClickListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        Dialogs.showContactSupport(errorListener.context, new MailIntentCallback(this));
    }
}
