/*
 * Forwards loading progress to the editor's progress dialog: each step goes to setProgress, and
 * completion calls updateProgress(1).
 */
package unnamed;

public class CapturedSaveProgress implements ValueListener {
  public final CapturedSampleSaveJob owner;
  public CapturedSaveProgress(CapturedSampleSaveJob owner) { this.owner = owner; }
  @Override
  public void onComplete() { owner.outer.progress.updateProgress(1); }
  @Override
  public void onProgress(int i) { owner.outer.progress.setProgress(i); }
}
