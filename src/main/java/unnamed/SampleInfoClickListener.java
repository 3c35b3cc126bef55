/*
 * Click handler that asks before removing a sample. It finds the view state for the event at index
 * in the channel slot, taking the bank and the selected index from the engine. The active source's
 * name goes into the title of a confirm dialog whose positive button runs
 * SampleDeleteConfirmListener.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class SampleInfoClickListener implements View.OnClickListener {
  public final SampleEditorBase outer;
  public final int slot;
  public final int index;
  public final Resources resources;

  public SampleInfoClickListener(SampleEditorBase outer, int slot, int index, Resources r) {
    this.outer = outer;
    this.slot = slot;
    this.index = index;
    this.resources = r;
  }

  @Override
  public void onClick(View v) {
    PlayerPart part = outer.engine.getSelectedBank().channels[slot];
    NoteGridEditor grid = part;
    int stateIndex = outer.engine.selectedIndex;
    ObjectArrayList buffer = grid.buffers[index];
    // The elements array is cast to ViewStateHolder[] and indexed by the engine's selected index,
    // which must lie within that array.
    ViewStateHolder view = ((ViewStateHolder[]) buffer.elements)[stateIndex];
    SampleEntry source = view.activeSource;
    // With no active source, the title gets an empty name.
    String sampleName = source != null ? source.sampleName : "";
    new DialogBuilder(outer.context)
        .setTitle(resources.getString(ResourceIds.removeSampleTitle, new Object[]{sampleName}))
        .setIcon(ResourceIds5.appNameRes)
        .setMessage(resources.getString(ResourceIds.removeSampleMessage))
        .setPositiveButton(resources.getString(ResourceIds.confirmPositive), new SampleDeleteConfirmListener(this))
        .setNegativeButton(resources.getString(ResourceIds.confirmNegative), BaseScreen.cancelListener)
        .show();
  }
}
