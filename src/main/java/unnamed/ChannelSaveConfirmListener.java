/*
 * Confirms the editor's pending setting selection and hands the confirmed indices to
 * ModeSingleApplyListener. onClick takes the editor's pending index list and clears it. An empty
 * list closes the options dialog and shows a toast. Otherwise it lists the chosen labels, one per
 * line, in a confirm dialog whose OK button gets this listener and the indices.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks to confirm the packed list of selected setting values, then saves them with ModeSingleApplyListener. */
public class ChannelSaveConfirmListener implements DialogInterface.OnClickListener {

    public final EffectSlotsScreen editor;
    public final String[] labels;
    public final Resources resources;
    /**
     * kind and slot are not read here; ModeSingleApplyListener receives this object and can reach
     * them.
     */
    public final int kind;
    public final int slot;

    public ChannelSaveConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources,
            int kind, int slot) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.kind = kind;
        this.slot = slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Taken and cleared together, so a repeated click finds null and returns.
        ArrayList<Integer> list = editor.pendingIndices;
        editor.pendingIndices = null;
        if (null == list) return;
        if (list.isEmpty()) {
            editor.dismissOptionsDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied into an int array because the editor no longer holds the list and the OK listener
        // keeps the indices after this click.
        int[] indices = new int[list.size()];
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        StringBuffer sb = new StringBuffer();
        // Every index must lie within labels. Each label is put after a newline, so the list in
        // the message starts on its own line.
        for (int idx : indices) {
            sb.append('\n');
            sb.append(labels[idx]);
        }
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.label_actions_toggle) + "?")
                .setMessage(resources.getString(R.string.dialog_actions_toggle_apply, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new ModeSingleApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
