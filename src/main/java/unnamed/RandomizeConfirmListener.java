/*
 * OK handler of the randomize selection dialog. It takes the selected row indices from the editor
 * and lists their labels one per line in a confirmation. On OK it runs RandomizeApplyListener with
 * those indices and with this listener, whose count decides the combined row layout.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks to confirm the packed list of selected track targets (three rows per track, as in the
 * reset dialog), then randomizes them with RandomizeApplyListener.
 */
public class RandomizeConfirmListener implements DialogInterface.OnClickListener {

    public final EffectSlotsScreen editor;
    public final String[] labels;
    public final Resources resources;
    public final Entity[] entities;
    public final PlayerPart[] channels;
    /**
     * Number of entities before the channels in the combined row layout; RandomizeApplyListener
     * reads it through its outer field.
     */
    public final int count;

    public RandomizeConfirmListener(EffectSlotsScreen editor, String[] labels, Resources resources,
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
        // Taken and cleared together, so a repeated click finds null and returns.
        ArrayList<Integer> list = editor.selectedIndices2;
        editor.selectedIndices2 = null;
        if (null == list) return;
        // An empty selection ends the dialog with a toast and asks nothing.
        if (list.isEmpty()) {
            editor.dismissMainDialog();
            Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unboxed into an array that RandomizeApplyListener keeps.
        int[] indices = new int[list.size()];
        for (int cs = 0; cs < list.size(); cs++) indices[cs] = list.get(cs);
        StringBuffer sb = new StringBuffer();
        // Every selected index must lie within labels, or the lookup throws.
        for (int idx : indices) {
            sb.append('\n');
            sb.append(labels[idx]);
        }
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(ResourceIds.randomizeConfirmTitle) + "?")
                .setMessage(resources.getString(ResourceIds.randomizeConfirmMessage, sb.toString()))
                .setPositiveButton(resources.getString(R.string.button_ok), new RandomizeApplyListener(this, indices))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();
    }
}
