/*
 * The click takes editor.pendingIndices, copies it into an int array and lists the matching
 * labels. It then opens a confirmation dialog whose OK passes this listener and the array to
 * ModeSelectionApplyListener; Cancel uses the shared BaseScreen.cancelListener. kind, slot and
 * table are not read here; they travel with this object into the apply listener. An index outside
 * labels throws while the message is built.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks to confirm the packed list of selected setting values, then applies it with ModeSelectionApplyListener. */
public class ChannelLoadConfirmListener implements DialogInterface.OnClickListener {

    public final EffectSlotsScreen editor;
    public final String[] labels;
    public final Resources resources;
    public final int kind;
    public final int slot;
    /**
     * Passed to every scheduleWave or scheduleMidi call made by the apply listener.
     */
    public final WaveTable table;

    public ChannelLoadConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources,
            int kind, int slot, WaveTable table) {
        this.editor = editor;
        this.labels = labels;
        this.resources = resources;
        this.kind = kind;
        this.slot = slot;
        this.table = table;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The pending list is taken and cleared together, so a repeated click finds null and
        // returns without a dialog.
        ArrayList<Integer> list = editor.pendingIndices;
        editor.pendingIndices = null;
        if (null == list) return;
        // An empty selection closes the options dialog, shows a toast and skips confirmation.
        if (list.isEmpty()) {
            editor.dismissOptionsDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // The apply listener keeps this int array, not the list.
        int[] indices = new int[list.size()];
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        // Each label is preceded by a newline, so the message begins on a new line. Example:
        // indices [1] with labels A, B give "\nB".
        StringBuffer sb = new StringBuffer();
        // Each selected index must lie within labels, one label per line.
        for (int idx : indices) {
            sb.append('\n');
            sb.append(labels[idx]);
        }
        // The title is the label_actions string plus "?", and the joined labels fill the format
        // argument of dialog_actions_select_apply.
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.label_actions) + "?")
                .setMessage(resources.getString(R.string.dialog_actions_select_apply, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new ModeSelectionApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
