/*
 * Gates a callback behind the user's agreement to a privacy policy. showIfNeeded first checks the
 * agreement timestamp stored in app preferences. If that timestamp is recent enough and not older
 * than the policy date, it calls the callback at once; otherwise it builds the dialog texts from
 * resources and calls showPolicyDialog. The dialog writes the current time under the same
 * preference key that isAgreementValid reads, so accepting makes later checks pass until the
 * validity window runs out.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Shows the privacy policy dialog and stores the agreement timestamp.
 * Also provides access to the policy text.
 */
public abstract class PrivacyPolicy {

    /**
     * Parsed once when the class loads. Any agreement stored before this moment counts as invalid.
     */
    public static final long policyDateMillis = DateUtils.parseDate("02.02.2026").getTime();
    public static final long agreementValidityMs = TimeUtils.daysToMillis(90.0); // Re-show policy every 90 days

    /**
     * Checks if the user has already agreed to the current privacy policy version.
     * If the policy or agreement expired, the dialog is shown again.
     */
    public static void showIfNeeded(Context context, Callback onAccepted) {
        // Skip if already accepted.
        if (isAgreementValid(context)) {
            // On this path the callback runs before showIfNeeded returns. On the dialog path it
            // runs later, from the OK click, or never if the user declines.
            if (onAccepted != null) onAccepted.call();
            return;
        }

        // Show privacy policy dialog
        Resources res = context.getResources();
        String title = res.getString(ResourceIds16.policyTitle);
        // The policy label is formatted into both this message and the error message below.
        String msg = res.getString(ResourceIds16.combinedTextFormat, res.getString(ResourceIds16.privacyPolicyLabel), res.getString(ResourceIds16.policyMessage));
        String checkLabel = res.getString(ResourceIds16.agreeCheckboxFormat, res.getString(ResourceIds16.privacyPolicyLabel));
        String errorTitle = res.getString(ResourceIds16.agreementRequiredTitle);
        String errorMsg = res.getString(ResourceIds16.combinedTextFormat, res.getString(ResourceIds16.privacyPolicyLabel), res.getString(ResourceIds16.agreementRequiredMessage));

        showPolicyDialog(context, title, msg, checkLabel, errorTitle, errorMsg, onAccepted);
    }

    /**
     * Returns {@code true} when the user has accepted the current policy version
     * and the agreement has not expired.
     */
    public static boolean isAgreementValid(Context context) {
        // 0 is the default for a missing key and means no agreement was ever stored.
        long agreedTs = PrefsFactory.forContext(context).getLong("privacyPolicyAgreedTimestamp", 0L);
        long now = System.currentTimeMillis();
        // For example, an agreement made 10 days ago, after the policy date, has an age of 10
        // days, below the 90-day window, so it is valid. An agreement 90 or more days old, or made
        // before the policy date, fails.
        return (agreedTs > 0)
                && (agreedTs >= policyDateMillis)
                && ((now - agreedTs) < agreementValidityMs);
    }

    /**
     * Decodes the stored policy resource and shows it.
     */
    public static void showPolicyLink(Context context) {
        Resources res = context.getResources();
        // The resource string goes through the decode method, and a String built from the result
        // is shown with Dialogs.showAbout.
        Dialogs.showAbout(context, new String(AppTheme.colorScheme.decode(res.getString(ResourceIds16.encodedPolicy))));
    }

    public static void showPolicyDialog(Context context, String title, String message, String checkLabel, String errorTitle, String errorMsg, Callback onAccepted)
    {
        Resources res = context.getResources();
        View dialogLayout = LayoutInflater.from(context).inflate(ResourceIds15.policyDialogLayout, null);

        TextView msgView = (TextView) dialogLayout.findViewById(ResourceIds10.messageText);
        msgView.setText(message);

        final CheckBox acceptCheck = (CheckBox) dialogLayout.findViewById(ResourceIds10.agreeCheckBox);
        acceptCheck.setText(checkLabel);

        // The positive and neutral buttons get no-op listeners here. Their real handlers are
        // attached after the dialog is shown.
        AlertDialog.Builder dialogBuilder = new DialogBuilder(context)
                .setTitle(title)
                .setView(dialogLayout)
                .setPositiveButton(res.getString(ResourceIds16.okLabel), Dialogs.NOOP_LISTENER)
                .setNegativeButton(res.getString(ResourceIds16.declineLabel), Dialogs.CANCEL_ON_CLICK)
                .setNeutralButton(res.getString(ResourceIds16.privacyPolicyLabel), Dialogs.NOOP_LISTENER);

        final AlertDialog dialog = dialogBuilder.create();
        boolean success = Dialogs.showDialog(dialog, context);
        // If showing fails, the button handlers are never attached and onAccepted is not called.
        if (!success) return;

        // AlertDialog buttons exist only after the dialog is shown. A listener set on the button
        // itself replaces the dialog's default dismiss-on-click, so these buttons leave the dialog
        // open unless the handler dismisses it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            // Opens the policy text on top while the agreement dialog stays open.
            @Override
            public void onClick(View view) { showPolicyLink(context); }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the box is unchecked, the dialog stays open and an error dialog is shown over
                // it.
                if (acceptCheck.isChecked()) {
                    PrefsFactory.SharedPrefs.PrefsEditor editor = PrefsFactory.forContext(context).edit();
                    // The timestamp is stored before onAccepted runs and before the dialog is
                    // dismissed.
                    editor.putLong("privacyPolicyAgreedTimestamp", System.currentTimeMillis());
                    editor.apply();
                    if (onAccepted != null) onAccepted.call();
                    dialog.dismiss();
                } else {
                    AlertDialog.Builder errBuilder = new DialogBuilder(context)
                            .setTitle(errorTitle)
                            .setIcon(IconRes.alertIcon)
                            .setMessage(errorMsg)
                            .setPositiveButton(res.getString(ResourceIds16.okLabel), Dialogs.CLOSE_LISTENER);
                    Dialogs.showBuilder(errBuilder, context);
                }
            }
        });
    }
}
