/*
 * Callback for a picked file. It turns the path into a sample entry, shows a progress dialog only
 * when needed, and starts a SampleLoadJob with a SampleLoadProgress listener. Both receive this
 * loader, which is how the mode, slot, part, index and holder reach them.
 */
package unnamed;

/**
 * Resolves a picked file to a sample entry, then loads it on a background thread at priority 3.
 */
public class SampleSlotLoader implements FileBrowserDialog.FileSelectedCallback {
  public final SampleEditorBase outer;
  public final int mode;
  public final int slot;
  public final PlayerPart part;
  public final int index;
  public final AudioStreamHolder holder;

  public SampleSlotLoader(SampleEditorBase outer, int mode, int slot, PlayerPart part, int index, AudioStreamHolder holder) {
    this.outer = outer; this.mode = mode; this.slot = slot; this.part = part; this.index = index; this.holder = holder;
  }

  @Override
  public void onFileSelected(String path) {
    // Mode 22 looks the path up in SamplePool; every other mode loads it through SampleLibrary.
    SampleEntry entry = (mode == 22) ? SamplePool.getSampleInfo(path) : SampleLibrary.loadFromFile(path);
    // Progress is shown only in mode 5, and only when SamplePool has not loaded the sample yet.
    boolean flag = (mode == 5) && !SamplePool.isLoaded(entry.sampleId);
    if (flag) outer.progress.showProgressDialog(100);
    SampleLoadProgress listener = new SampleLoadProgress(this);
    ThreadUtils.startThreadWithPriority(3, new SampleLoadJob(this, entry, flag, listener, path));
  }
}
