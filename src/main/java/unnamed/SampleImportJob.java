/*
 * Background step of a sample import. It hands the entry to the importer's entity as a pending
 * snapshot, passing the progress listener only when flag is set. With auto preview on, it also
 * sets the slot's parameter to 127. Errors are reported by name, and the progress dialog is closed
 * either way.
 */
package unnamed;

public class SampleImportJob implements Runnable {
  public final SampleImporter owner;
  public final SampleEntry entry;
  public final boolean flag;
  public final ValueListener listener;
  public final String name;

  public SampleImportJob(SampleImporter owner, SampleEntry entry, boolean flag, ValueListener listener, String name) {
    this.owner = owner; this.entry = entry; this.flag = flag; this.listener = listener; this.name = name;
  }

  @Override
  public void run() {
    try {
      owner.entity.setPendingSnapshot(entry, this.flag ? listener : null);
      if (FileBrowserDialog.autoPreview) owner.outer.engine.setParameter(owner.slot, (byte) 127, false);
    } catch (Exception e) {
      owner.outer.sendErrorMessage("Unable to load Sample '" + name + "'!", e);
    } finally {
      owner.outer.progress.dismissAndReset();
    }
  }
}
