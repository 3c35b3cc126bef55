/*
 * Background step that reloads a sample for a selection. It resolves the path (pool info in mode
 * 22, a library file otherwise) and stores the entry and its loaded buffer on the selection's
 * pending state. With auto preview on, it enqueues that buffer. Errors are reported with the path,
 * and the progress dialog is closed in every case.
 */
package unnamed;

public class SampleReloadJob implements Runnable {
  public final SelectionListener selection;
  public final String path;
  public final ValueListener listener;

  public SampleReloadJob(SelectionListener selection, String path, ValueListener listener) {
    this.selection = selection; this.path = path; this.listener = listener;
  }

  @Override
  public void run() {
    try {
      int mode = selection.mode;
      SampleEntry entry = (mode == 22) ? SamplePool.getSampleInfo(path) : SampleLibrary.loadFromFile(path);
      // The source is stored before loading, so a failed load leaves the new source next to the
      // previous buffer.
      selection.pending.slotSource = entry;
      selection.pending.first = SampleLoader2.loadSample(entry, listener);
      if (FileBrowserDialog.autoPreview) selection.callback.enqueue(selection.pending.first);
    } catch (Exception e) {
      selection.outer.sendErrorMessage("Unable to load Sample '" + path + "'!", e);
    } finally {
      selection.outer.progress.dismissAndReset();
    }
  }
}
