/*
 * Handles OK on the list dialog from createSelectDialog. It consumes the screen's checked
 * positions, and when there are none it closes the action menu and shows a toast. Otherwise it
 * asks for confirmation with the chosen labels before ItemResetConfirm acts using the stored mode
 * and track.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

class ItemResetClick implements DialogInterface.OnClickListener {

    final ParamSelectionScreen screen;
    final SelectionModel selection;
    final Resources resources;
    /**
     * mode decides which pattern setter ItemResetConfirm calls; track is passed only for modes 0
     * and 1.
     */
    final int mode;
    final int track;

    ItemResetClick(ParamSelectionScreen screen, SelectionModel model, Resources res,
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
        selected = screen.selectedIndices;
        screen.selectedIndices = null;
        // Null here means this handler already consumed the selection, so nothing is done a second
        // time.
        if (selected == null) {
            return;
        }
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
        // Only this confirmation's OK creates ItemResetConfirm, which receives the unboxed
        // positions; its cancel uses the shared BaseScreen listener.
        new ThemedDialogBuilder2(screen.activity)
                .setTitle((new StringBuilder()).append(resources.getString(StringIds.selectConfirmTitle)).append("?").toString())
                .setMessage(resources.getString(StringIds.selectConfirmMessage, selectedLabels.toString()))
                .setPositiveButton(resources.getString(StringIds.ok),
                        new ItemResetConfirm(this, indices))
                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener).show();
    }

}
