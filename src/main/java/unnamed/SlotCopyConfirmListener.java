/*
 * Confirms a slot copy dialog: onClick turns two part checkboxes and a flag checkbox into a
 * FlaggedArray, then acts on the spinner's chosen destination. The constructor only captures the
 * widgets and context. onClick reads them at click time, so it sees the user's final choices.
 * Positions 0 and 1 assign through owner.host at once. Position 0 also schedules
 * SlotCopyDoneRunnable, which reads this object's fields back.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class SlotCopyConfirmListener implements android.content.DialogInterface.OnClickListener {

  public final SlotSelectionDialogs owner;
  public final CheckBox boxA;
  public final CheckBox boxB;
  public final CheckBox boxC;
  public final Spinner spinner;
  /**
   * The slot index goes unchanged to assignSlots and to both picker dialogs.
   */
  public final int slot;
  public final View view;
  public final ViewHelper.Listener listener;
  public final String message;
  public final Resources resources;
  /**
   * Shown by the picker dialogs and formatted into the completion dialog or toast by
   * SlotCopyDoneRunnable.
   */
  public final String name;

  public SlotCopyConfirmListener(
      SlotSelectionDialogs owner,
      CheckBox boxA,
      CheckBox boxB,
      CheckBox boxC,
      Spinner spinner, int slot, View view,
      ViewHelper.Listener listener,
      String message, Resources resources,
      String name) {
    this.owner = owner;
    this.boxA = boxA;
    this.boxB = boxB;
    this.boxC = boxC;
    this.spinner = spinner;
    this.slot = slot;
    this.view = view;
    this.listener = listener;
    this.message = message;
    this.resources = resources;
    this.name = name;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Runs on every confirm, before the chosen destination is read.
    owner.host.o4(false, true);

    ArrayList list = new ArrayList();
    if (this.boxA.isChecked()) {
      list.add(0);
    }
    if (this.boxB.isChecked()) {
      list.add(1);
    }
    // The parts list is ascending; with both boxes clear it is empty and the copy still goes
    // ahead.
    int[] parts = new int[list.size()];
    for (int idx = 0; idx < parts.length; idx++) {
      parts[idx] = ((Integer) list.get(idx)).intValue();
    }
    // boxC adds no part; its state becomes the FlaggedArray flag for every destination.
    boolean isChecked = this.boxC.isChecked();
    int selectedItemPosition = this.spinner.getSelectedItemPosition();
    // Positions 0 and 1 copy at once; 2 and 3 open a picker that copies only when confirmed; any
    // other position does nothing.
    if (selectedItemPosition == 0) {
      this.owner.notifyListener();
      this.owner.host.clearSelection();
      // Example: with only boxB and boxC checked, this assigns FlaggedArray({1}, true) to slot.
      this.owner.host.assignSlots(this.slot, new FlaggedArray(parts, isChecked));
      // The follow-up runs 50 ms later on the view's thread.
      this.view.postDelayed(new SlotCopyDoneRunnable(this), 50L);
    } else if (selectedItemPosition == 1) {
      // The same assignment as position 0, but it finishes here with a toast and schedules no
      // SlotCopyDoneRunnable, so listener.onComplete is not called from this branch.
      this.owner.notifyListener();
      this.owner.host.clearSelection();
      this.owner.host.assignSlots(this.slot, new FlaggedArray(parts, isChecked));
      // Passes null as the index list, unlike the pickers' explicit indices.
      this.owner.host.setSelectedSlots(null);
      // Duration 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this.owner.activity,
          this.resources.getString(ResourceIds.pastedToAllPatterns), 0).show();
    } else if (selectedItemPosition == 2) {
      // The pickers receive parts and the flag already built, so later changes to the checkboxes
      // don't reach them.
      this.owner.buildNamedDialog(this.slot, this.name, parts, isChecked).show();
    } else if (selectedItemPosition == 3) {
      this.owner.buildIndexDialog(this.slot, this.name, parts, isChecked).show();
    }
  }
}
