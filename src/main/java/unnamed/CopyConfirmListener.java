/*
 * Handles the OK button of the copy dialog built by CopyDialogs.showCopyDialog, reading six
 * checkboxes and a spinner captured at construction and turning them into calls on dialogs.host.
 * The action fixed at construction picks the path: copy one track (0), copy to all (1), or ask
 * before overwriting (2, finished by CopyOverwriteListener). Every path first collapses boxE and
 * boxF into one integer copy type. Where the host is edited directly, notifyListener and
 * prepareEdit run before copyTrack or copyTrackToAll. With spinner positions 2 and 3 the host work
 * waits for a further slot or page dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

public class CopyConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Strings for the follow-up dialogs, toasts and the overwrite prompt come from these
     * resources.
     */
    final public Resources resources;
    /**
     * Reused as the title of the result dialog and, with "?" appended, of the overwrite prompt.
     */
    final public String title;
    /**
     * Selects the branch in onClick and is the sourceType showCopyDialog was called with; any
     * value other than 0, 1 or 2 makes the click do nothing.
     */
    final public int action;
    /**
     * boxA to boxD pass unchanged as the four flags to every copy and overwrite call; boxE and
     * boxF only decide the copy type.
     */
    final public CheckBox boxA;
    final public CheckBox boxB;
    final public CheckBox boxC;
    final public CheckBox boxD;
    final public CheckBox boxE;
    final public CheckBox boxF;
    /**
     * Read only when action is 0; positions 0 to 3 match the order of the four entries
     * showCopyDialog loads when AudioDeviceState.isTier0() is true.
     */
    final public Spinner spinner;
    /**
     * Track index given to every host copy, paste and overwrite call and formatted into the
     * messages through ViewHelper.getString.
     */
    final public int index;

    /**
     * Owning helper that supplies host, activity, selectedPositions and the follow-up slot and
     * page dialogs.
     */
    final public CopyDialogs dialogs;

    public CopyConfirmListener(CopyDialogs copyDialogs, CheckBox boxA, CheckBox boxB, CheckBox boxC, CheckBox boxD, CheckBox boxE, CheckBox boxF,
                        int action, final Spinner spinner, final int index, String title, Resources resources) {
        dialogs = copyDialogs;
        this.boxA = boxA;
        this.boxB = boxB;
        this.boxC = boxC;
        this.boxD = boxD;
        this.boxE = boxE;
        this.boxF = boxF;
        this.action = action;
        this.spinner = spinner;
        this.index = index;
        this.title = title;
        this.resources = resources;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Checkbox states are read here at click time rather than when the dialog was built, so
        // whatever the user toggled before OK is what gets used.
        switch (action) {
            case 0:
                // 0: both boxes, 1: source only, 2: destination only, -1: neither
                int copyType;
                int spinnerPosition = spinner.getSelectedItemPosition();
                // Without tier 0, showCopyDialog gives the spinner no entries, so this test sends
                // those dialogs down the plain copy path whatever position the spinner reports.
                if (spinnerPosition == 0 || !AudioDeviceState.isTier0()) {
                    boolean flagA = boxA.isChecked();
                    boolean flagB = boxB.isChecked();
                    boolean flagC = boxC.isChecked();
                    boolean flagD = boxD.isChecked();
                    boolean sourceIsPages = boxE.isChecked();
                    boolean destIsPages = boxF.isChecked();
                    // Example: boxE checked and boxF unchecked gives copyType 1; the same four-way
                    // mapping is repeated in every branch below.
                    if (sourceIsPages && destIsPages) {
                        copyType = 0;
                    } else if (sourceIsPages) {
                        copyType = 1;
                    } else if (destIsPages) {
                        copyType = 2;
                    } else {
                        copyType = -1;
                    }
                    // selectedPositions is null unless the position picker stored a choice, since
                    // showCopyDialog resets it for each new dialog.
                    dialogs.notifyListener();
                    dialogs.host.prepareEdit();
                    dialogs.host.copyTrack(index, copyType, flagA, flagB, flagC, flagD, dialogs.selectedPositions);
                    // The preference defaults to true, so unless it has been switched off the
                    // result appears in a dialog that is given the same key; otherwise only a
                    // short toast is shown.
                    if (PrefsFactory.forContext(dialogs.activity).getBoolean("showDestDlgOnTrackCopy", true)) {
                        ViewHelper.showDialog(dialogs.activity, title,
                                resources.getString(R.string.copied_dialog_message, "VT",
                                        ViewHelper.getString(index)),
                                "showDestDlgOnTrackCopy");
                        return;
                    } else {
                        Toast.makeText(dialogs.activity, resources.getString(R.string.copied_toast, "VT",
                                ViewHelper.getString(index)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (spinnerPosition == 1) {
                    boolean flagA2 = boxA.isChecked();
                    boolean flagB2 = boxB.isChecked();
                    boolean flagC2 = boxC.isChecked();
                    boolean flagD2 = boxD.isChecked();
                    boolean sourceIsPages2 = boxE.isChecked();
                    boolean destIsPages2 = boxF.isChecked();
                    if (sourceIsPages2 && destIsPages2) {
                        copyType = 0;
                    } else if (sourceIsPages2) {
                        copyType = 1;
                    } else if (destIsPages2) {
                        copyType = 2;
                    } else {
                        copyType = -1;
                    }

                    dialogs.notifyListener();
                    dialogs.host.prepareEdit();
                    dialogs.host.copyTrack(index, copyType, flagA2, flagB2, flagC2, flagD2, dialogs.selectedPositions);
                    dialogs.host.pasteTrack(index, null);
                    dialogs.host.updateViews();
                    Toast.makeText(dialogs.activity, resources.getString(R.string.pasted_toast, "VT",
                            ViewHelper.getString(index)), Toast.LENGTH_SHORT).show();
                    return;
                } else if (spinnerPosition == 2) {
                    // The copy is deferred: the flags are read now and handed to the slot picker,
                    // whose OK button does notifyListener, prepareEdit, copy and paste once slots
                    // are chosen.
                    boolean sourceIsPages5 = boxE.isChecked();
                    boolean destIsPages5 = boxF.isChecked();
                    if (sourceIsPages5 && destIsPages5) {
                        copyType = 0;
                    } else if (sourceIsPages5) {
                        copyType = 1;
                    } else if (destIsPages5) {
                        copyType = 2;
                    } else {
                        copyType = -1;
                    }
                    Dialog slotExtra = dialogs.createSlotDialog(index, copyType, boxA.isChecked(), boxB.isChecked(), boxC.isChecked(), boxD.isChecked(),
                            dialogs.selectedPositions);
                    slotExtra.show();
                    return;
                } else if (spinnerPosition == 3) {
                    // Same deferral as position 2, but through the page picker, which pastes to
                    // all 16 slots of each chosen page.
                    boolean sourceIsPages6 = boxE.isChecked();
                    boolean destIsPages6 = boxF.isChecked();
                    if (sourceIsPages6 && destIsPages6) {
                        copyType = 0;
                    } else if (sourceIsPages6) {
                        copyType = 1;
                    } else if (destIsPages6) {
                        copyType = 2;
                    } else {
                        copyType = -1;
                    }
                    Dialog pageExtra = dialogs.createPageDialog(index, copyType, boxA.isChecked(), boxB.isChecked(), boxC.isChecked(), boxD.isChecked(),
                            dialogs.selectedPositions);
                    pageExtra.show();
                    return;
                } else {
                    return;
                }
            // Copies to all destinations through copyTrackToAll, which takes no position array,
            // then reports with the same preference-controlled dialog or toast as action 0 but
            // with the copied-to-all strings.
            case 1:
                boolean flagA3 = boxA.isChecked();
                boolean flagB3 = boxB.isChecked();
                boolean flagC3 = boxC.isChecked();
                boolean flagD3 = boxD.isChecked();
                boolean sourceIsPages3 = boxE.isChecked();
                boolean destIsPages3 = boxF.isChecked();
                if (sourceIsPages3 && destIsPages3) {
                    copyType = 0;
                } else if (sourceIsPages3) {
                    copyType = 1;
                } else if (destIsPages3) {
                    copyType = 2;
                } else {
                    copyType = -1;
                }

                dialogs.notifyListener();
                dialogs.host.prepareEdit();
                dialogs.host.copyTrackToAll(index, copyType, flagA3, flagB3, flagC3, flagD3);
                if (PrefsFactory.forContext(dialogs.activity).getBoolean("showDestDlgOnTrackCopy", true)) {
                    ViewHelper.showDialog(dialogs.activity, title, resources.getString(R.string.copied_to_all_dialog_message, "VT",
                            ViewHelper.getString(index)), "showDestDlgOnTrackCopy");
                    return;
                } else {
                    Toast.makeText(dialogs.activity, resources.getString(R.string.copied_to_all_toast, "VT",
                            ViewHelper.getString(index)), Toast.LENGTH_SHORT).show();
                    return;
                }
            // Nothing is changed yet: a confirmation dialog is built, and the computed copy type
            // and four flags travel to CopyOverwriteListener, which performs the overwrite only
            // when OK is pressed there.
            case 2:
                boolean flagA4 = boxA.isChecked();
                boolean flagB4 = boxB.isChecked();
                boolean flagC4 = boxC.isChecked();
                boolean flagD4 = boxD.isChecked();
                boolean sourceIsPages4 = boxE.isChecked();
                boolean destIsPages4 = boxF.isChecked();
                if (sourceIsPages4 && destIsPages4) {
                    copyType = 0;
                } else if (sourceIsPages4) {
                    copyType = 1;
                } else if (destIsPages4) {
                    copyType = 2;
                } else {
                    copyType = -1;
                }
                DialogBuilder builder = new DialogBuilder(this.dialogs.activity);
                builder.setTitle(title + "?");
                builder.setIcon(R.mipmap.app_icon);
                builder.setMessage(resources.getString(R.string.overwrite_confirm_message));
                builder.setPositiveButton(resources.getString(R.string.ok), new CopyOverwriteListener(this, copyType, flagA4, flagB4, flagC4, flagD4));
                // Cancelling the prompt leaves the track untouched.
                builder.setNegativeButton(resources.getString(R.string.cancel), ViewHelper.clickListener);
                builder.show();
                return;
            // Unknown action values end here and the click has no effect.
            default:
        }
    }
}
