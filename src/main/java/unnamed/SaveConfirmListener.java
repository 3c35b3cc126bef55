/*
 * OK handler of the toggle selection dialog. When the editor's selection holds indices, it shows
 * their labels one per line. On OK it hands this listener and the indices to
 * ToggleSelectionApplyListener; cancel uses BaseScreen's shared listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks to confirm the packed list of selected toggle parameters, then applies it with ToggleSelectionApplyListener. */
public class SaveConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Editor whose selectedIndices2, main dialog and activity this listener uses.
     */
    public final EffectSlotsScreen editor;
    public final String[] labels;
    public final Resources resources;
    /**
     * Passed through for the apply listener, which receives this listener and so can read it.
     */
    public final int count;

    public SaveConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources, int count) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.count = count;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Taken and cleared together, so a repeated click finds null and returns without a dialog.
        ArrayList<Integer> list = editor.selectedIndices2;
        editor.selectedIndices2 = null;
        if (null == list) return;
        // An empty selection closes the main dialog, shows a toast and skips confirmation.
        if (list.isEmpty()) {
            editor.dismissMainDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // The apply listener keeps this int array, not the list.
        int[] indices = new int[list.size()];
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        StringBuffer sb = new StringBuffer();
        // Each selected index must lie within labels, one label per line.
        for (int idx : indices) {
            sb.append('\n');
            sb.append(labels[idx]);
        }
        // Title and message come from string resources, and the message takes the joined labels as
        // its argument.
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.label_actions_toggle) + "?")
                .setMessage(resources.getString(R.string.dialog_actions_toggle_apply, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new ToggleSelectionApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
