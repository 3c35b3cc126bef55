/*
 * Handles the confirm button of a pattern-copy dialog by reading five checkbox flags and acting on
 * the spinner position. Positions 0 and 1 reset the host's copy state and record this index as the
 * copy source with those flags. Position 0 then schedules PostCopyRunnable 50 ms later, while
 * position 1 pastes at once and refreshes the host. Positions 2 and 3 open a further list dialog
 * built by the dialog, passing the same index, name and flags.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

public class CopyClickListener implements DialogInterface.OnClickListener {
    public final PatternCopyDialog2 dialog;

    public final CheckBox checkA;

    public final CheckBox checkB;

    public final CheckBox checkC;

    public final CheckBox checkD;

    public final CheckBox checkE;

    public final Spinner spinner;

    public final int index;

    public final String title;

    public final View view;

    public final String name;

    public final Resources resources;

    public final ViewHelper.Listener callback;

    public CopyClickListener(PatternCopyDialog2 dialog, CheckBox checkA, CheckBox checkB, CheckBox checkC, CheckBox checkD, CheckBox checkE, Spinner spinner, int index, View view, ViewHelper.Listener callback, String title, Resources resources, String name) {
        this.dialog = dialog;
        this.checkA = checkA;
        this.checkB = checkB;
        this.checkC = checkC;
        this.checkD = checkD;
        this.checkE = checkE;
        this.spinner = spinner;
        this.index = index;
        this.view = view;
        this.callback = callback;
        this.title = title;
        this.resources = resources;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Runs on every click, whatever the spinner position, before any flag is read or copy
        // state is changed.
        dialog.host.prepareEdit(false, true);
        boolean flagA = this.checkA.isChecked();
        boolean flagB = this.checkB.isChecked();
        boolean flagC = this.checkC.isChecked();
        boolean flagD = this.checkD.isChecked();
        boolean flagE = this.checkE.isChecked();

        // The spinner position selects the copy target
        int selectedItemPosition = this.spinner.getSelectedItemPosition();
        if (selectedItemPosition == 0) {
            dialog.notifyListener();
            // The reset comes before setCopySource, so it cannot clear the source recorded next.
            dialog.host.resetCopyState();
            dialog.host.setCopySource(index, new CopyOptions(flagA, flagB, flagC, flagD, flagE));
            // The delayed runnable reads callback, title, name and resources back from this
            // listener, which is why they are kept as fields.
            view.postDelayed(new PostCopyRunnable(this), 50L);
            return;
        }
        if (selectedItemPosition == 1) {
            dialog.notifyListener();
            dialog.host.resetCopyState();
            dialog.host.setCopySource(index, new CopyOptions(flagA, flagB, flagC, flagD, flagE));
            // Null is the paste-to-all case, matching the copied-to-all toast that follows.
            dialog.host.pasteTo(null);
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(dialog.activity, resources.getString(R.string.copied_to_all_patterns), 0).show();
            dialog.host.updateViews();
            dialog.host.updateStatus();
            dialog.host.updateControls();
            dialog.host.redraw(false, true);
        } else if (selectedItemPosition == 2) {
            // Positions 2 and 3 leave the copy to another dialog; any other position does nothing
            // beyond the earlier prepareEdit.
            dialog.createNamedListDialog(index, name, flagA, flagB, flagC, flagD, flagE).show();
        } else if (selectedItemPosition == 3) {
            dialog.createPatternListDialog(index, name, flagA, flagB, flagC, flagD, flagE).show();
        }
    }
}
