/*
 * Handles OK on the 16-row set list. It takes pendingSelection and nulls it, so a second press
 * returns early. If no row is checked it warns with a toast and closes the menu. Otherwise it
 * shows a confirmation listing each chosen label on its own line and passes the row indices to
 * SetApplyListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

public class SetConfirmListener implements DialogInterface.OnClickListener {

	public final EfxEditorPanel editor;
	public final String[] labels;
	public final Resources resources;

	public SetConfirmListener(final EfxEditorPanel editor, final String[] labels, final Resources resources) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		final ArrayList list = editor.pendingSelection;
		editor.pendingSelection = null;
		if (list == null) {
			return; // *** EXIT POINT ***
		}

		if (list.isEmpty()) {
			editor.dismissMenu();
			Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
			return;
		}

		final int[] selected = new int[list.size()];
		final int selectedCount = selected.length;
		// The positions arrive as boxed Integers in ascending row order, because the click handler
		// rebuilds the list by scanning rows from 0 upward.
		for (int i = 0; i < list.size(); i++) {
			final int param = ((Integer) list.get(i)).intValue();
			selected[i] = param;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedCount; i++) {
			sb.append('\n');
			final int index = selected[i];
			sb.append(labels[index]);
		}

		new DialogBuilder(editor.activity).setTitle(resources.getString(ResourceIds.setParamsConfirmTitle) + "?").setMessage(
				resources.getString(ResourceIds.setParamsConfirmMessage, sb.toString())).setPositiveButton(resources.getString(ResourceIds.ok),
						new SetApplyListener(this, selected)).setNegativeButton(resources.getString(ResourceIds.cancel),
								BaseScreen.cancelListener).show();
	}
}
