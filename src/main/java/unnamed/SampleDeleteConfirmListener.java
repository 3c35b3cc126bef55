/*
 * Positive button of the remove-sample dialog. It dismisses the paste dialog, removes the owner's
 * event from its channel in the selected bank, then commits the edits and refreshes the grid and
 * labels.
 */
package unnamed;

import android.content.DialogInterface;

public class SampleDeleteConfirmListener implements DialogInterface.OnClickListener {
  public final SampleInfoClickListener owner;

  public SampleDeleteConfirmListener(SampleInfoClickListener owner) { this.owner = owner; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.outer.dismissPasteDialog();
    PlayerPart part = owner.outer.engine.getSelectedBank().channels[owner.slot];
    NoteGridEditor grid = part;
    int stateIndex = owner.outer.engine.selectedIndex;
    // The bank, channel and selected index are read again when confirming, not when the dialog was
    // opened.
    grid.removeEvent(owner.index, stateIndex);
    owner.outer.engine.commitEdits();
    owner.outer.engine.refreshGrid();
    owner.outer.engine.refreshLabels();
  }
}
