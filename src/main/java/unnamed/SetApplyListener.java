/*
 * Applies a confirmed set from the 16-row list built by createSetDialog. Rows 0–14 map to send
 * pos/5, with param 0, 1, 3, 4 or 2 by pos%5, and row 15 maps to the mixer output. restoreBase is
 * called on the chosen track with that param, and settings are marked dirty each time.
 */
package unnamed;

import android.content.DialogInterface;

public class SetApplyListener implements DialogInterface.OnClickListener {

	public final SetConfirmListener confirm;
	public final int[] selected;

	public SetApplyListener(final SetConfirmListener confirm, final int[] selected) {
		this.confirm = confirm;
		this.selected = selected;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		confirm.editor.dismissMenu();
		for (int x = 0; x < selected.length; x++) {
			// map list position to send channel and parameter index; 15 is the master
			int send = -1;
			int param = 0;
			
			switch(selected[x]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				send = 0;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				send = 1;
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				send = 2;
				break;
			}
			
			// Example: row 8 gives param 4 on send 1, and row 15 gives param 0 on the output.
			switch(selected[x]) {
			case 1:
			case 6:
			case 11:
				param = 1;
				break;
			case 2:
			case 7:
			case 12:
				param = 3;
				break;
			case 3:
			case 8:
			case 13:
				param = 4;
				break;
			case 4:
			case 9:
			case 14:
				param = 2;
				break;
			}
		
            ((selected[x] == 15) ? confirm.editor.settings.getMixer().output
                    : confirm.editor.settings.getMixer().sendTracks[send]).restoreBase(param);
			confirm.editor.settings.markDirty();
		}	
	}
}
