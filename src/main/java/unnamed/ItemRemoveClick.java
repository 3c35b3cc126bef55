/*
 * Handles OK on the list dialog from createMoveDialog. The screen's checked positions are taken,
 * and an empty choice is reported with a toast. Otherwise a confirmation lists the chosen labels
 * and hands the positions and the stored TileGrid to ItemRemoveConfirm.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

class ItemRemoveClick implements DialogInterface.OnClickListener {

    final ParamSelectionScreen screen;
    final SelectionModel selection;
    final Resources resources;
    final TileGrid item;

    ItemRemoveClick(ParamSelectionScreen screen, SelectionModel model, Resources res, TileGrid option) {
        this.screen = screen;
        selection = model;
        resources = res;
        item = option;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        ArrayList selected = screen.selectedIndices;
        // Nulling the shared field straight after reading it makes a repeated OK press return at
        // the null check below.
        screen.selectedIndices = null;
        int indices[];
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            screen.dismissDialog();
            Toast.makeText(screen.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        indices = new int[selected.size()];
        // The cast relies on the item-click listener having added only Integer positions.
        for (int index = 0; index < selected.size(); index++) {
            indices[index] = (Integer) selected.get(index);
        }
        StringBuffer selectedLabels = new StringBuffer();
        for (int index = 0; index < indices.length; index++) {
            selectedLabels.append('\n');
            // Labels are looked up by list position, the same positions that are later mapped
            // through selection.indices.
            selectedLabels.append(selection.labels[indices[index]]);
        }
        new ThemedDialogBuilder2(screen.activity)
                .setTitle((new StringBuilder()).append(resources.getString(StringIds.moveConfirmTitle)).append("?").toString())
                .setMessage(resources.getString(StringIds.moveConfirmMessage, selectedLabels.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new ItemRemoveConfirm(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener).show();
    }
}
