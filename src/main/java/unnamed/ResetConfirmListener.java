/*
 * OK handler of the reset selection dialog. It takes the editor's selected row indices and lists
 * their labels one per line in a confirmation. When the user accepts, it hands the indices
 * together with this listener to ParamSelectionApplyListener; cancel uses BaseScreen's shared
 * listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks to confirm the packed list of selected parameters, then applies it with ParamSelectionApplyListener. */
public class ResetConfirmListener implements DialogInterface.OnClickListener {

    public final EffectSlotsScreen editor;
    /**
     * Label of every row, indexed by the packed row index.
     */
    public final String[] labels;
    public final Resources resources;
    public final Entity[] entities;
    public final PlayerPart[] channels;
    /**
     * Entity count before the channels in the combined row layout; kept with the arrays for the
     * apply listener, which receives this listener.
     */
    public final int count;

    public ResetConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources,
            Entity[] entities, PlayerPart[] channels, int count) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.entities = entities;
        this.channels = channels;
        this.count = count;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The selection is taken and cleared at once, so a repeated click finds null and returns
        // without a dialog.
        ArrayList<Integer> list = editor.selectedIndices2;
        editor.selectedIndices2 = null;
        if (null == list) return;
        // An empty selection closes the main dialog and shows a toast instead of asking for
        // confirmation.
        if (list.isEmpty()) {
            editor.dismissMainDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // The apply listener keeps this int array, not the list.
        int[] indices = new int[list.size()];
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        StringBuffer sb = new StringBuffer();
        // Every selected index must lie within labels. Each label starts on its own line.
        for (int idx : indices) {
            sb.append('\n');
            sb.append(labels[idx]);
        }
        // Title and message come from string resources, and the title gets a question mark.
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.dialog_effect_apply_all) + "?")
                .setMessage(resources.getString(R.string.dialog_param_select_apply, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new ParamSelectionApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
