/*
 * Builds and shows the app's AlertDialogs: fixed prompts for support, feedback, upgrade, rating
 * and retry, error reports with an optional e-mail button, and fatal-error, info, checkbox and
 * about boxes. Most entry points narrow down through showYesNo and showYesNoWithCancel to
 * showDialogWithOptions, or through the showMessage variants to showCheckboxDialog, adding default
 * arguments at each step. Each dialog is shown only after isActivityAlive approves the context,
 * and showBuilder and showDialog swallow RuntimeExceptions from show(), so a request for a dead
 * context is dropped silently. Texts and layouts come from ResourceIds constants, and many string
 * templates are filled with AppTheme.userName.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public abstract class Dialogs {
    
    /**
     * Does nothing on click; the AlertDialog still dismisses itself after a button listener set
     * through the builder returns.
     */
    public static final DialogInterface.OnClickListener NOOP_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // NO-OP
        }
    };
    
    /**
     * Cancels rather than dismisses, so the dialog's OnCancelListener also fires when the negative
     * button is pressed; this is how the cancel callbacks below get run.
     */
    public static final DialogInterface.OnClickListener CANCEL_ON_CLICK = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * Behaves the same as NOOP_LISTENER: the button press by itself closes the dialog.
     */
    public static final DialogInterface.OnClickListener CLOSE_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Do nothing
        }
    };
    
    /**
     * The cancelable flag is AgeSignalsHelper.isNotAdultAge(). When it is false,
     * showDialogWithOptions skips the dialog and runs onContinueCallback at once. No cancel
     * callback is passed and cancelAllowed defaults to true, so the negative button only cancels.
     */
    public static void showContactSupport(Context context, Callback onContinueCallback) {
        Resources r=context.getResources();
        showYesNo(context,
                r.getString(ResourceIds16.resIdLowerU),
                r.getString(ResourceIds16.resIdLowerT,
                AppTheme.userName),
                AgeSignalsHelper.isNotAdultAge(),
                r.getString(ResourceIds16.resIdLowerQ),
                onContinueCallback, null);
    }

    /**
     * Uses the same title resource as showUpgradePrompt and differs from it only in the message
     * and the button text.
     */
    public static void showFeedback(Context context, Callback onContinueCallback) {
        Resources r=context.getResources();
        showYesNo(context,
                r.getString(ResourceIds16.resIdLowerX,
                AppTheme.userName),
                r.getString(ResourceIds16.resIdLowerW,
                AppTheme.userName),
                AgeSignalsHelper.isNotAdultAge(),
                r.getString(ResourceIds16.resIdLowerR),
                onContinueCallback, null);
    }

    public static void showUpgradePrompt(Context context, Callback onContinueCallback) {
        Resources r=context.getResources();
        showYesNo(context,
                r.getString(ResourceIds16.resIdLowerX,
                AppTheme.userName),
                r.getString(ResourceIds16.resIdUpperB,
                AppTheme.userName),
                AgeSignalsHelper.isNotAdultAge(),
                r.getString(ResourceIds16.resIdLowerS),
                onContinueCallback, null);
    }

    /**
     * The flag comes from isNotAdult() rather than isNotAdultAge(), and the message and button
     * templates each take another resource string as an extra argument.
     */
    public static void showRatePrompt(Context context, Callback onContinueCallback) {
        Resources r=context.getResources();
        showYesNo(context,
                r.getString(ResourceIds16.resIdLowerM),
                r.getString(ResourceIds16.resIdLowerL,
                    AppTheme.userName,
                    r.getString(ResourceIds16.resIdLowerB)),
                AgeSignalsHelper.isNotAdult(),
                r.getString(ResourceIds16.resIdLowerP,
                        r.getString(ResourceIds16.resIdLowerB)),
                onContinueCallback, null);
    }

    /**
     * Same flag and button text as showRatePrompt, with a different title and message, both filled
     * with userName.
     */
    public static void showRetryPrompt(Context context, Callback onContinueCallback) {
        Resources r=context.getResources();
        showYesNo(context,
                r.getString(ResourceIds16.resIdLowerK,
                        AppTheme.userName),
                r.getString(ResourceIds16.resIdLowerJ,
                    AppTheme.userName,
                    r.getString(ResourceIds16.resIdLowerB)),
                AgeSignalsHelper.isNotAdult(),
                r.getString(ResourceIds16.resIdLowerP,
                        r.getString(ResourceIds16.resIdLowerB)),
                onContinueCallback, null);
    }
    
    /**
     * OK runs continueListener. Unless skipEmailSupport is set, an "E-Mail" button is also added,
     * and after show() its handler is replaced by an ErrorReportClickListener that carries the
     * whole report.
     */
    public static void showErrorReport(Context context, String shortDescription, Exception exception, DialogInterface.OnClickListener continueListener, boolean skipEmailSupport) {
        
        // exception must be non-null; a null message is concatenated as the text "null", giving
        // "Problem: null".
        String emailBody="Problem: "+exception.getMessage();
        // Produces a subject such as "<build info> : Error Report (<current name>)".
        String emailSubject=DeviceUtils.getBuildInfo()+" : "+"Error Report"+" ("+AppTheme.getCurrentName()+")";
        
        AlertDialog.Builder builder;
        // Not cancelable, so back cannot close the report without a button.
        builder = new DialogBuilder(context)
            .setIcon(IconRes.appIcon)
            .setTitle(shortDescription)
            .setMessage(emailBody)
            .setCancelable(false)
            .setPositiveButton("OK", continueListener);
        
        // A no-op listener is enough here because it only makes the button exist; the real handler
        // is attached after the dialog is shown.
        if(!skipEmailSupport)
            builder
                .setNegativeButton("E-Mail", NOOP_LISTENER);

        // Any RuntimeException while creating or wiring the dialog is ignored, and the report is
        // then simply not shown.
        try {
            if(isActivityAlive(context)) {
                AlertDialog dialog = builder.create();
                // The dialog must be shown before getButton, which returns the button only once
                // the dialog's views exist.
                showDialog(dialog, context);
                
                if(!skipEmailSupport) {
                    Button emailButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // Setting the listener on the Button itself replaces the dialog's handler, so
                    // pressing E-Mail does not dismiss the dialog; MailIntentCallback dismisses it
                    // after launching mail.
                    emailButton.setOnClickListener(new ErrorReportClickListener(context, emailSubject, shortDescription,
                            emailBody, exception, continueListener, dialog));
                }
            }
        } catch (RuntimeException e) {
            // Ignore
        }        
    }
      
    /**
     * Convenience form whose OK button only closes the dialog.
     */
    public static void showErrorReport(Context context,
            String shortDescription,
            Exception e,
            boolean skipEmailSupport) {
        showErrorReport(
                context,
                shortDescription,
                e,
                NOOP_LISTENER,
                skipEmailSupport);
    }

    /**
     * Shows a fixed error box with one button that runs nothing when it closes the dialog.
     */
    public static void showFatalError(Context context) {
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();

        AlertDialog.Builder builder;
        builder = new DialogBuilder(context)
            .setIcon(IconRes.appIcon)
            .setTitle(r.getString(ResourceIds16.resIdUpperH))
            .setMessage(r.getString(ResourceIds16.resIdUpperG))
            .setPositiveButton(r.getString(ResourceIds16.resIdUpperA), CLOSE_LISTENER);
        
        showBuilder(builder, context);
    }

    /**
     * Passes no OK callback, so showCheckboxDialog adds no negative button and leaves the
     * builder's cancelable setting untouched.
     */
    public static void showMessage(Context context,
                String shortMessage,
                String longMessage,
                String checkBoxPrefKey) {
        showMessageWithCallback(context, shortMessage, longMessage, checkBoxPrefKey, null);
    }
    
    public static void showMessageWithCallback(Context context,
                String shortMessage,
                String longMessage,
                String checkBoxPrefKey,
                Callback onOKCallback) {
        
        showMessageWithCancel(context, shortMessage, longMessage, checkBoxPrefKey, onOKCallback, null);
    }

    public static void showMessageWithCancel(Context context,
            String shortMessage,
            String longMessage,
            String checkBoxPrefKey,
            Callback onOKCallback,
            Callback onCancelCallback) {

        // With cancelAllowed true, a non-null onOKCallback always gets a negative button, whether
        // or not a cancel callback is given.
        boolean cancelAllowed=true;
        showCheckboxDialog(context, shortMessage, longMessage, checkBoxPrefKey, onOKCallback, onCancelCallback, cancelAllowed);
    }
    
    /**
     * Passes no cancel callback. With cancelAllowed false and a non-null onOKCallback, the dialog
     * gets no negative button and is made non-cancelable.
     */
    public static void showCheckboxDialogSimple(Context context,
                String title,
                String longMessage,
                final String checkBoxPrefKey,
                Callback onOKCallback, boolean cancelAllowed) {
        
        showCheckboxDialog(context, title, longMessage, checkBoxPrefKey, onOKCallback, null, cancelAllowed);
    }

    /**
     * Shows a message box with a title, a message and a checkbox which, when
     * checked on confirmation, sets a boolean preference to false.
     */
    public static void showCheckboxDialog(final Context context,
            String shortMessage,
            String longMessage,
            final String checkBoxPrefKey,
            Callback onOKCallback,
            Callback onCancelCallback, boolean cancelAllowed) {
        
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the dialog supplies the container through setView.
        View view = inflater.inflate(ResourceIds15.checkboxDialogLayout, null);
        
        TextView text = (TextView)view.findViewById(ResourceIds10.resourceIdJ);
        text.setText(longMessage);
        
        final CheckBox checkBox = (CheckBox)view.findViewById(ResourceIds10.resourceIdA);
        
        AlertDialog.Builder builder = new DialogBuilder(context)
            .setTitle(shortMessage)
            .setView(view)
            .setPositiveButton(r.getString(ResourceIds16.resIdUpperA),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The preference is only ever set to false here, and an unchecked box leaves
                    // it as it was. The OK callback runs in either case, after any write.
                    if (checkBox.isChecked()) {
                        PrefsFactory.SharedPrefs.PrefsEditor editor=PrefsFactory.forContext(context).edit();
                        editor.putBoolean(checkBoxPrefKey, false);
                        editor.apply();
                    }
                    if(onOKCallback!=null)
                        onOKCallback.run();
                }
            });

        // The callbacks decide the buttons. With no OK callback there is a lone positive button.
        // With an OK callback plus cancelAllowed or a cancel callback, a negative button is added.
        // With only an OK callback and cancelAllowed false, for example (ok, null, false), the
        // dialog is made non-cancelable.
        if(onOKCallback!=null) {
            if(cancelAllowed || onCancelCallback != null) {
                // CANCEL_ON_CLICK calls cancel(), so the cancel listener below runs for the
                // negative button as well as for back.
                builder.setNegativeButton(r.getString(ResourceIds16.resIdLowerN), CANCEL_ON_CLICK);
                if(onCancelCallback!=null)
                    builder
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onCancelCallback.run();
                            }
                        });
            } else {
                builder.setCancelable(false);
            }
        }
        
        showBuilder(builder, context);
    }
    
    /**
     * Shows a single close button, and the app icon only when showIcon is true.
     */
    public static void showInfoMessage(Context context, String shortMessage, String longMessage, boolean showIcon) {
        
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();

        AlertDialog.Builder builder;
        builder = new DialogBuilder(context)
            .setTitle(shortMessage)
            .setMessage(longMessage);

        if (showIcon) {
            builder.setIcon(IconRes.appIcon);
        }
        
        builder.setPositiveButton(r.getString(ResourceIds16.resIdUpperA), CLOSE_LISTENER);
        
        showBuilder(builder, context);
    }

    /**
     * Unlike showInfoMessage, this dialog cannot be closed with back or by touching outside it, so
     * the button is the only way out. A null buttonText falls back to the default label.
     */
    public static void showInfoMessageButton(Context context, String shortMessage, String longMessage, boolean showIcon, String buttonText) {
        
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();

        AlertDialog.Builder builder;
        builder = new DialogBuilder(context)
            .setTitle(shortMessage)
            .setMessage(longMessage)
            .setCancelable(false);

        if (showIcon) {
            builder.setIcon(IconRes.appIcon);
        }
        
        if (buttonText == null) {
            buttonText = r.getString(ResourceIds16.resIdUpperA);
        }
        
            
        builder.setPositiveButton(buttonText, CLOSE_LISTENER);
        // Created here, rather than passed to showBuilder, so that setCanceledOnTouchOutside can
        // be applied before the dialog is shown.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        
        showDialog(dialog, context);
    }

    /**
     * Fixes cancelAllowed to true, so a negative button appears whenever okCallback is non-null.
     */
    public static void showYesNo(Context context, String shortMessage, String longMessage, boolean cancelable,
            String positiveButtonText, Callback okCallback, Callback cancelCallback) {

        showYesNoWithCancel(context, shortMessage, longMessage, cancelable, positiveButtonText, okCallback, cancelCallback, true);
    }

    /**
     * Passes a null negative text so that the default resource label is used.
     */
    public static void showYesNoWithCancel(Context context, String shortMessage, String longMessage, boolean cancelable,
            String positiveButtonText, Callback okCallback, Callback cancelCallback, boolean cancelAllowed) {

        showDialogWithOptions(context, shortMessage, longMessage, cancelable, positiveButtonText, okCallback,
                null,
                cancelCallback, cancelAllowed);
    }

    /**
     * When cancelable is false, okCallback must be non-null because it is run without a check.
     * Otherwise the flow is: positive text falls back to a default, a negative button is added
     * under the same rule as in showCheckboxDialog, and the dialog is shown non-cancelable.
     */
    public static void showDialogWithOptions(Context context, String shortMessage, String longMessage, boolean cancelable,
            String positiveButtonText,
            final Callback okCallback,
            String negativeButtonText,
            final Callback cancelCallback,
            boolean cancelAllowed) {

        // Without the flag the dialog is skipped and the confirmation runs at once
        if (!cancelable) {
            // Runs even when the context is no longer alive, because this step comes before
            // isActivityAlive.
            okCallback.run();
            return;
        }
        
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();

        if(positiveButtonText==null)
            positiveButtonText=r.getString(ResourceIds16.resIdUpperA);

        AlertDialog.Builder builder = new DialogBuilder(context)
            .setTitle(shortMessage)
            .setMessage(longMessage)
            .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okCallback != null) {
                        okCallback.run();
                    }
                }
            });

        // A negative button is added only when there is an OK callback and either cancelAllowed is
        // set or a cancel callback is given.
        if (okCallback != null && (cancelAllowed || cancelCallback != null)) {
            
            if(negativeButtonText==null)
                negativeButtonText=r.getString(ResourceIds16.resIdLowerN);
            
            builder.setNegativeButton(negativeButtonText, CANCEL_ON_CLICK);

            if (cancelCallback != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCallback.run();
                    }

                });
            }
        }

        // Back and outside touches never close this dialog, whatever the cancelable flag says. The
        // cancel listener still fires because CANCEL_ON_CLICK calls cancel() directly.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog, context);
    }
    
    /**
     * Returns true only for a live Activity; null, a non-Activity context such as an application
     * context, and a finishing or destroyed activity all give false.
     */
    public static boolean isActivityAlive(Context context) {
        if(context==null)
            return false;
        if(!(context instanceof Activity))
            return false;
        Activity activity=(Activity)context;
        if(activity.isFinishing())
            return false;
        if(activity.isDestroyed())
            return false;
        
        return true;
    }

    /**
     * Returns whether show() succeeded; it gives false for a dead context or when show() threw a
     * RuntimeException.
     */
    public static boolean showBuilder(AlertDialog.Builder builder, Context context) {
        if(!isActivityAlive(context))
            return false;
        
        try {
            builder.show();
        } catch (RuntimeException e) {
            return false;
        }
        
        return true;
    }
    
    /**
     * The same guard for a Dialog that is already built, so callers can adjust the dialog before
     * it appears.
     */
    public static boolean showDialog(Dialog dialog, Context context) {
        if(!isActivityAlive(context))
            return false;
        
        try {
            dialog.show();
        } catch (RuntimeException e) {
            return false;
        }
        
        return true;
    }

    /**
     * Fills the about layout with the user name, the installed version name, a formatted version
     * string, and aboutText turned into links by LinkedTextSetter.
     */
    public static void showAbout(Context context, String aboutText) {
        
        if(!isActivityAlive(context))
            return;
        
        Resources r=context.getResources();
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceIds15.aboutDialogLayout, null);
        TextView textA = (TextView)view.findViewById(ResourceIds10.resourceIdI);
        textA.setText(AppTheme.userName);

        // One movement method instance serves both views that show links.
        LinkClickMovementMethod movementMethod=new LinkClickMovementMethod(context);
        TextView textM = (TextView)view.findViewById(ResourceIds10.resourceIdM);
        // When age signals are unsupported, this view is hidden, and the textE view below gets no
        // link movement, although its text is still set.
        if(AgeSignalsHelper.isSupported()) {
            textM.setMovementMethod(movementMethod);
        } else {
            textM.setVisibility(View.GONE);
        }
        
        TextView textL = (TextView)view.findViewById(ResourceIds10.resourceIdL);
        textL.setText(r.getString(ResourceIds16.resIdUpperI)+" "+InstallerChecks.getVersionName(context));
        
        TextView textC = (TextView)view.findViewById(ResourceIds10.resourceIdC);
        textC.setText(r.getString(ResourceIds16.resIdLowerV,
                VersionFormatter.format(VersionFormatter.current())));
        
        TextView textE = (TextView)view.findViewById(ResourceIds10.resourceIdE);
        if(AgeSignalsHelper.isSupported()) {
            textE.setMovementMethod(movementMethod);
        }
        
        LinkedTextSetter linkedTextSetter = new LinkedTextSetter(textE, aboutText, true);
        linkedTextSetter.apply();
        
        AlertDialog.Builder builder = new DialogBuilder(context)
            .setView(view);

        showBuilder(builder, context);
    }
}
