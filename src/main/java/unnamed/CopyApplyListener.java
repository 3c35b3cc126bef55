/*
 * Applies a confirmed copy from the 12-row list. Each row maps to send pos/4 and to param 0, 1, 3
 * or 4 by pos%4. The mixer then schedules a send with the confirm listener's destination, the
 * app's lower and upper percent limits and the mixer flags.
 */
package unnamed;

import android.content.DialogInterface;

public class CopyApplyListener implements DialogInterface.OnClickListener {

	public final EfxCopyConfirmListener confirm;
	public final int[] selected;

	public CopyApplyListener(final EfxCopyConfirmListener confirm, final int[] selected) {
		this.confirm = confirm;
		this.selected = selected;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		confirm.editor.dismissMenu();
		for (int i = 0; i < selected.length; i++) {
			// map list position to send channel and parameter index
			int send = -1;
			int param = 0;
			switch (selected[i]) {
			case 0:
			case 1:
			case 2:
			case 3:
				send = 0;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				send = 1;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				send = 2;
				break;
			}

			// Example: row 10 gives send 2, param 3, while rows 0, 4 and 8 keep param 0.
			switch (selected[i]) {
			case 1:
			case 5:
			case 9:
				param = 1;
				break;
			case 2:
			case 6:
			case 10:
				param = 3;
				break;
			case 3:
			case 7:
			case 11:
				param = 4;
				break;
			}

			final Mixer mixer = confirm.editor.settings.getMixer();
            mixer.scheduleSend(param, send, confirm.destination,
                    AppLimits.lowerPercent, confirm.editor.settings.mixerFlags,
                    AppLimits.upperPercent);
			confirm.editor.settings.markDirty();
		}
	}
}
