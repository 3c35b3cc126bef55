/*
 * Turns the shared copy selection into a confirmation dialog. It takes and clears
 * editor.pendingSelection and stops with a toast when nothing was chosen. Otherwise it copies the
 * Integer positions into an int array and lists their labels one per line. That array goes to
 * CopyApplyListener together with this listener, which carries the editor, resources and
 * destination fields.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * OK handler of the copy list. It takes the shared selection and lists the chosen labels in a
 * confirmation dialog. That dialog's OK passes the positions and the destination to
 * CopyApplyListener.
 */
public class EfxCopyConfirmListener implements DialogInterface.OnClickListener {

	public final EfxEditorPanel editor;
	public final String[] labels;
	public final Resources resources;
	public final WaveTable destination;

	public EfxCopyConfirmListener(final EfxEditorPanel editor, final String[] labels, final Resources resources, final WaveTable destination) {
		this.editor = editor;
		this.labels = labels;
		this.resources = resources;
		this.destination = destination;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The list is raw, so each entry is cast to Integer in the loop below.
		final ArrayList list = editor.pendingSelection;
		// Nulled before use, so a repeated OK returns at the check below.
		editor.pendingSelection = null;
		if (list == null) {
			return; // *** EXIT POINT ***
		}

		if (list.isEmpty()) {
			// An empty selection closes the menu and shows a toast instead of a dialog.
			editor.dismissMenu();
			Toast.makeText(editor.activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
			return; // *** EXIT POINT ***
		}

		// Positions index into the 12-entry labels array built by createCopyDialog.
		final int[] selected = new int[list.size()];
		final int selectedCount = selected.length;

		for (int i = 0; i < list.size(); i++) {
			final int param = ((Integer) list.get(i)).intValue();
			selected[i] = param;
		}

		// Each label gets a newline before it: positions 2 and 5 yield a newline, labels[2], a
		// newline, labels[5], so the list starts on a fresh line of the message.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectedCount; i++) {
			sb.append('\n');
			final int index = selected[i];
			sb.append(labels[index]);
		}

		// A question mark is appended to the title. Cancel uses BaseScreen.cancelListener, so
		// CopyApplyListener runs only on OK.
		new DialogBuilder(editor.activity).setTitle(resources.getString(ResourceIds.copyParamsTitle) + "?").setMessage(
				resources.getString(ResourceIds.copyParamsConfirmMessage, sb.toString())).setPositiveButton(resources.getString(ResourceIds.ok), 
						new CopyApplyListener(this, selected)).setNegativeButton(resources.getString(ResourceIds.cancel), 
								BaseScreen.cancelListener).show();
	}
}
