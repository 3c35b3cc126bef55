/*
 * Click handler that turns the editor's selected indices into a confirmation dialog. It takes the
 * selection out of editor.selectedIndices2 and builds the message from the matching labels. On OK
 * it hands itself and the index array to ActionSelectionApplyListener. Cancel uses
 * BaseScreen.cancelListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks to confirm the packed list of selected track actions, then applies it with ActionSelectionApplyListener. */
public class LoadConfirmListener implements DialogInterface.OnClickListener {

    public final EffectSlotsScreen editor;
    public final String[] labels;
    public final Resources resources;
    /**
     * Passed to every scheduleTrack or scheduleSpecial call made by the apply listener.
     */
    public final WaveTable target;
    public final int count;

    public LoadConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources,
            WaveTable target, int count) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.target = target;
        this.count = count;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Taken and cleared together, so a repeated click finds null and returns without a dialog.
        ArrayList<Integer> list = editor.selectedIndices2;
        editor.selectedIndices2 = null;
        if (null == list) return;
        // An empty selection closes the main dialog with a toast and skips confirmation.
        if (list.isEmpty()) {
            editor.dismissMainDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        int[] indices = new int[list.size()];
        // The boxed list is unboxed into an int array, which is what the apply listener receives.
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        StringBuffer sb = new StringBuffer();
        // Each selected index must lie within labels, one label per line.
        for (int idx : indices) {
            // A line break goes before each label, so labels A and C give a line break, A, a line
            // break, C.
            sb.append('\n');
            sb.append(labels[idx]);
        }
        // The title is label_actions plus a question mark, and the message fills
        // dialog_actions_select_apply with the label list.
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.label_actions) + "?")
                .setMessage(resources.getString(R.string.dialog_actions_select_apply, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new ActionSelectionApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
