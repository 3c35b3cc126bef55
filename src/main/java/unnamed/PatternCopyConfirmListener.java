/*
 * Reads the copy dialog's choices when OK is pressed and turns them into a slot assignment on
 * owner.host. The three part boxes become an int array of slot codes, and flagBox becomes an
 * enabled flag; both are wrapped in a FlaggedArray. The spinner position decides whether that
 * array is assigned now or handed to a bank or slot dialog that owner builds. The constructor only
 * stores the views and values captured when the dialog was built, so onClick reads the boxes'
 * state as it is at the moment OK is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * OK handler of the copy options dialog; builds the slot list and carries out the chosen spinner
 * action.
 */
public class PatternCopyConfirmListener implements DialogInterface.OnClickListener {
	public final PatternDialogs owner;
	public final CheckBox firstBox;
	public final CheckBox secondBox;
	public final CheckBox thirdBox;
	public final CheckBox flagBox;
	public final Spinner actionSpinner;
	public final int code;
	public final View view;
	public final ViewHelper.Listener listener;
	public final String title;
	public final Resources resources;
	public final String patternLabel;
		public PatternCopyConfirmListener(PatternDialogs owner, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox flagBox, Spinner actionSpinner, int code, View view, ViewHelper.Listener listener, String title, Resources resources, String patternLabel) {
			this.owner = owner;
			this.firstBox = firstBox;
			this.secondBox = secondBox;
			this.thirdBox = thirdBox;
			this.flagBox = flagBox;
			this.actionSpinner = actionSpinner;
			this.code = code;
			this.view = view;
			this.listener = listener;
			this.title = title;
			this.resources = resources;
			this.patternLabel = patternLabel;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Runs for every action, including 2 and 3, which only open another dialog.
			owner.host.updateState(false, true);
			// Raw list of boxed Integers; the cast when copying into slots relies on only Integers
			// being added here.
			ArrayList slotList = new ArrayList();
			// Boxes map to codes 0, 1, 2 in fixed order; first and third checked gives [0, 2].
			// flagBox is passed separately as the enabled flag.
			if (firstBox.isChecked()) {
				slotList.add(0);
			}
			if (secondBox.isChecked()) {
				slotList.add(1);
			}
			if (thirdBox.isChecked()) {
				slotList.add(2);
			}
			
			// Empty when no box is checked, and the empty array is still assigned or passed on
			// like any other.
			int[] slots = new int[slotList.size()];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = (Integer) slotList.get(i);
			}
			boolean enabled = flagBox.isChecked();
			// 0 copies with delayed report, 1 pastes and clears the target selection, 2 and 3
			// defer assignment to a bank or slot dialog; other positions do nothing.
			int selectedAction = actionSpinner.getSelectedItemPosition();
			if (selectedAction == 0) {
				owner.notifyListener();
				owner.host.clearSelection();
				owner.host.assignSlots(code, new FlaggedArray(slots, enabled));
				// Completion is reported 50 ms later on the view's thread, where host.busy is
				// checked.
				view.postDelayed(new CopyDoneRunnable(this), 50);
			} else if (selectedAction == 1) {
				owner.notifyListener();
				owner.host.clearSelection();
				owner.host.assignSlots(code, new FlaggedArray(slots, enabled));
				// Unlike action 0, completion is confirmed at once with a toast rather than by a
				// delayed runnable.
				owner.host.setSelectedSlots(null);
				Toast.makeText(owner.activity, resources.getString(ResourceIds.pasteCompletedToast), Toast.LENGTH_SHORT).show();
			} else if (selectedAction == 2) {
				// For 2 and 3 nothing is assigned here; the slots and flag go to the follow-up
				// dialog instead.
				owner.createBankDialog(code, patternLabel, slots, enabled).show();
			} else if (selectedAction == 3) {
				owner.createSlotDialog(code, patternLabel, slots, enabled).show();
			}
		}
	
}
