/*
 * Handles OK on the batch list dialog by taking the positions checked there. With none checked it
 * shows a toast; otherwise it opens a confirmation naming their labels. That confirmation's OK
 * hands the positions to BatchApplyConfirm, which reads this object's mode, track, selection and
 * wave table through its parent reference.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

class BatchApplyClick implements DialogInterface.OnClickListener {

    final ParamSelectionScreen screen;
    final SelectionModel selection;
    final Resources resources;
    /**
     * Only stored here; the confirm step branches on mode 0, mode 1 or any other value.
     */
    final int mode;
    final int track;
    final WaveTable table;

    BatchApplyClick(ParamSelectionScreen screen, SelectionModel model, Resources res,
                    int mode, int track, WaveTable table) {
        this.screen = screen;
        selection = model;
        resources = res;
        this.mode = mode;
        this.track = track;
        this.table = table;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        ArrayList selected;
        int indices[];
        selected = screen.selectedIndices;
        // Clearing the shared field right after reading it means a second OK on the same list
        // finds null and does nothing more.
        screen.selectedIndices = null;
        if (selected == null) {
            return;
        }
        if (selected.isEmpty()) {
            // This closes the screen's action menu, if one is open, before the toast appears.
            screen.dismissDialog();
            Toast.makeText(screen.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        indices = new int[selected.size()];
        for (int index = 0; index < selected.size(); index++) {
            indices[index] = (Integer) selected.get(index);
        }
        StringBuffer selectedLabels = new StringBuffer();
        // Each label is preceded by a newline, so checked positions 0 and 2 of labels Low, Mid,
        // High give "\nLow\nHigh" as the message format argument.
        for (int index = 0; index < indices.length; index++) {
            selectedLabels.append('\n');
            selectedLabels.append(selection.labels[indices[index]]);
        }
        new ThemedDialogBuilder2(screen.activity)
                .setTitle((new StringBuilder()).append(resources.getString(StringIds.batchTitle)).append("?").toString())
                .setMessage(resources.getString(StringIds.batchConfirmMessage, selectedLabels.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new BatchApplyConfirm(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener).show();
    }
}
