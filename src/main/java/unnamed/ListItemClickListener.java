/*
 * Turns a tap in a pattern slot's choice list into a pending change on that slot's state.
 * Positions are tested in this order: from choiceCount up selects an index, from valueOffset up
 * sets a value, 1 flags the slot, and anything else resets it. After each tap the list adapter is
 * refilled and the OK button updated.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.ListView;

public class ListItemClickListener implements DialogInterface.OnClickListener {
  public final SampleEditorBase outer;
  public final PatternInfo info;
  public final int slotIndex;
  public final int choiceCount;
  public final Resources resources;
  public final String label;
  public final ListView list;
  public final int valueOffset;

  public ListItemClickListener(SampleEditorBase outer, PatternInfo info, int slot, int count, Resources r, String label, ListView list, int offset) {
    this.outer = outer;
    this.info = info;
    this.slotIndex = slot;
    this.choiceCount = count;
    this.resources = r;
    this.label = label;
    this.list = list;
    this.valueOffset = offset;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PendingState2 state = info.slots[slotIndex];
    int part = info.flags[slotIndex];
    // Example: with choiceCount 4, a tap on position 6 selects index 2, which is first stored
    // without the flag.
    if (which >= choiceCount) {
      int index = which - choiceCount;
      state.setPendingIndexAndFlag(index, false);
      // Only slots whose flags entry is 9 ask for confirmation. Confirming stores the same index
      // again with the flag set, and cancelling keeps the unflagged index.
      if (part == 9) {
        new DialogBuilder(outer.context)
            .setTitle(resources.getString(ResourceIds.choiceConfirmTitle))
            .setMessage(resources.getString(ResourceIds.choiceConfirmMessage, label, MidiNameFormatter.twoDigitNumber(part)))
            .setPositiveButton(resources.getString(ResourceIds.choiceConfirmPositive), new ListItemConfirmListener(this, state, index))
            .setNegativeButton(resources.getString(ResourceIds.choiceConfirmNegative), BaseScreen.cancelListener)
            .show();
      }
    } else if (which >= valueOffset) {
      // Example: with valueOffset 2, a tap on position 3 sets pending value 1.
      state.setPendingValue(which - valueOffset);
    } else if (which == 1) {
      state.setFlagged();
    } else {
      // Reached by any position below both thresholds other than 1, for example 0.
      state.reset();
    }
    // Runs after every branch. The confirm listener later refills the list but does not update the
    // OK button.
    outer.fillPatternAdapter(list, info);
    outer.updateOkButton(info);
  }
}
