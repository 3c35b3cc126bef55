/*
 * Handles OK on the list dialog built by createCopyDialog. It reads and clears the screen's
 * selection, and if any positions are checked it shows a confirmation listing them; that
 * confirmation's OK runs ItemCopyConfirm against the TileGrid stored here.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

class ItemCopyClick implements DialogInterface.OnClickListener {

    final ParamSelectionScreen screen;
    final SelectionModel selection;
    final Resources resources;
    /**
     * Fixed when createCopyDialog runs, chosen from the current pattern by mode and track.
     * Confirmation acts on this same object even if the current pattern changes afterwards.
     */
    final TileGrid item;

    ItemCopyClick(ParamSelectionScreen screen, SelectionModel model, Resources res,
                  TileGrid option) {
        this.screen = screen;
        selection = model;
        resources = res;
        item = option;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        ArrayList selected;
        int indices[];
        selected = screen.selectedIndices;
        screen.selectedIndices = null;
        if (selected == null) {
            return;
        }
        // The list is empty if no row was clicked or every clicked row was unchecked again; in
        // either case no confirmation is offered.
        if (selected.isEmpty()) {
            screen.dismissDialog();
            Toast.makeText(screen.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        indices = new int[selected.size()];
        for (int index = 0; index < selected.size(); index++) {
            indices[index] = (Integer) selected.get(index);
        }
        StringBuffer selectedLabels = new StringBuffer();
        for (int index = 0; index < indices.length; index++) {
            selectedLabels.append('\n');
            selectedLabels.append(selection.labels[indices[index]]);
        }
        new ThemedDialogBuilder2(screen.activity)
                .setTitle((new StringBuilder()).append(resources.getString(StringIds.copyTitle)).append("?").toString())
                .setMessage(resources.getString(StringIds.copyConfirmMessage, selectedLabels.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new ItemCopyConfirm(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener).show();
    }
}
