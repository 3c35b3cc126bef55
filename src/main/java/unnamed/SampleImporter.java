/*
 * Handles a file picked in the file browser. It resolves the path to a sample entry, from the
 * sample pool in mode 22 and from the library otherwise, then runs a SampleImportJob on a thread
 * of priority 3.
 */
package unnamed;

public class SampleImporter implements FileBrowserDialog.FileSelectedCallback {
  public final SampleEditorBase outer;
  public final int mode;
  public final Entity entity;
  public final int slot;

  public SampleImporter(SampleEditorBase outer, int mode, Entity entity, int slot) {
    this.outer = outer; this.mode = mode; this.entity = entity; this.slot = slot;
  }

  @Override
  public void onFileSelected(String path) {
    SampleEntry entry = (mode == 22) ? SamplePool.getSampleInfo(path) : SampleLibrary.loadFromFile(path);
    // Only mode 5 with a sample not yet loaded in the pool opens the progress dialog and lets the
    // job report progress.
    boolean flag = (mode == 5) && !SamplePool.isLoaded(entry.sampleId);
    if (flag) outer.progress.showProgressDialog(100);
    SampleImportProgress listener = new SampleImportProgress(this);
    ThreadUtils.startThreadWithPriority(3, new SampleImportJob(this, entry, flag, listener, path));
  }
}
