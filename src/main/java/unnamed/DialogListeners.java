/*
 * Gives the shared Dialogs button listeners several names, each pair pointing to the same object.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Button listeners shared by the dialogs; the same objects as in Dialogs.
 */
public abstract class DialogListeners {
    /** Cancels the dialog, so its cancel listener runs too. */
    public static final DialogInterface.OnClickListener cancelListener = Dialogs.CANCEL_ON_CLICK;
    /**
     * Same object as cancelListener.
     */
    public static final DialogInterface.OnClickListener CANCEL = Dialogs.CANCEL_ON_CLICK;
    /** The button closes the dialog by itself. */
    public static final DialogInterface.OnClickListener dismissListener = Dialogs.CLOSE_LISTENER;
    /**
     * Same object as dismissListener.
     */
    public static final DialogInterface.OnClickListener dismiss = Dialogs.CLOSE_LISTENER;
}
