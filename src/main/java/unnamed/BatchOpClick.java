/*
 * Handles OK on the list dialog built by createResetDialog. It consumes the screen's checked
 * positions and warns when none are checked; otherwise it asks for confirmation listing their
 * labels, and BatchOpConfirm then does the work using the mode and track stored here.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

class BatchOpClick implements DialogInterface.OnClickListener {

    final ParamSelectionScreen screen;
    final SelectionModel selection;
    final Resources resources;
    final int mode;
    final int track;

    BatchOpClick(ParamSelectionScreen screen, SelectionModel model, Resources res,
                 int mode, int track) {
        this.screen = screen;
        selection = model;
        resources = res;
        this.mode = mode;
        this.track = track;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        ArrayList selected;
        int indices[];
        // Taking the list and nulling the field together limits this handler to one run per list
        // dialog. Later item clicks then meet a null and are ignored.
        selected = screen.selectedIndices;
        screen.selectedIndices = null;
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            screen.dismissDialog();
            Toast.makeText(screen.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        indices = new int[selected.size()];
        // The list holds boxed Integer positions added by the item-click listener. Copying them
        // into an array fixes the selection, so a new list placed in the screen field later cannot
        // change it.
        for (int index = 0; index < selected.size(); index++) {
            indices[index] = (Integer) selected.get(index);
        }
        StringBuffer selectedLabels = new StringBuffer();
        for (int index = 0; index < indices.length; index++) {
            selectedLabels.append('\n');
            selectedLabels.append(selection.labels[indices[index]]);
        }
        new ThemedDialogBuilder2(screen.activity)
                .setTitle((new StringBuilder()).append(resources.getString(StringIds.resetTitle)).append("?").toString())
                .setMessage(resources.getString(StringIds.resetConfirmMessage, selectedLabels.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new BatchOpConfirm(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener).show();
    }
}
