/*
 * Applies a confirmed reset from the 16-row parameter list. Rows 0–14 map five to a send track and
 * row 15 maps to the mixer output. For each selected row it calls clearChannel with the mapped
 * parameter index, then marks settings dirty.
 */
package unnamed;

import android.content.DialogInterface;

public class ClearApplyListener implements DialogInterface.OnClickListener {

	public final ClearConfirmListener confirm;
	public final int[] selected;

	public ClearApplyListener(final ClearConfirmListener confirm, final int[] selected) {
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
			
			// Within each send's five rows, param runs 0, 1, 3, 4, 2. Example: row 12 gives send
			// 2, param 3. Row 15 keeps send at -1, which goes unused because the output branch is
			// taken.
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
                    : confirm.editor.settings.getMixer().sendTracks[send]).clearChannel(param);
			confirm.editor.settings.markDirty();
		}	
	}
}
