/*
 * Positive button of the slot confirmation. It stores the chosen index on the slot again with the
 * flag set to true and refills the owner's list, but leaves the OK button as it was.
 */
package unnamed;

import android.content.DialogInterface;

public class ListItemConfirmListener implements DialogInterface.OnClickListener {
  public final ListItemClickListener owner;
  public final PendingState2 slot;
  public final int index;

  public ListItemConfirmListener(ListItemClickListener owner, PendingState2 slot, int index) {
    this.owner = owner; this.slot = slot; this.index = index;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    slot.setPendingIndexAndFlag(index, true);
    owner.outer.fillPatternAdapter(owner.list, owner.info);
  }
}
