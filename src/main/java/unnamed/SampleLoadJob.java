/*
 * Background step that loads a sample entry into one event of the loader's note grid. It reuses
 * the view state at the loader's slot or adds a new event, then crossfades that view to the entry.
 * With auto preview on, it plays the view's sample. Errors are reported by name, and the progress
 * dialog is closed either way.
 */
package unnamed;

public class SampleLoadJob implements Runnable {
  public final SampleSlotLoader owner;
  public final SampleEntry entry;
  public final boolean flag;
  public final ProgressListener listener;
  public final String name;

  public SampleLoadJob(SampleSlotLoader owner, SampleEntry entry, boolean flag, ProgressListener listener, String name) {
    this.owner = owner;
    this.entry = entry;
    this.flag = flag;
    this.listener = listener;
    this.name = name;
  }

  @Override
  public void run() {
    try {
      SampleSlotLoader loader = owner;
      int i = loader.slot;
      NoteGridEditor grid = loader.part;
      ObjectArrayList buffer = grid.buffers[loader.index];
      // A slot one past the last element gets a new event.
      boolean extend = (i == buffer.size);
      // Example: with 3 elements, slot 3 adds an event, while slot 1 reuses element 1.
      ViewStateHolder view = extend ? grid.addEvent(loader.index) : ((ViewStateHolder[]) buffer.elements)[i];
      view.crossfadeTo(entry, this.flag ? listener : null);
      // Only a view added by this job is discarded after the crossfade.
      if (extend) view.discard();
      if (FileBrowserDialog.autoPreview) owner.holder.play(view.state.sampleRef);
    } catch (Exception e) {
      owner.outer.sendErrorMessage("Unable to load Sample '" + name + "'!", e);
    } finally {
      owner.outer.progress.dismissAndReset();
    }
  }
}
