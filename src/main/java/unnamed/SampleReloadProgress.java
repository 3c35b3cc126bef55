/*
 * Forwards reload progress to the editor's progress dialog: steps go to setProgress, and
 * completion calls updateProgress(1).
 */
package unnamed;

public class SampleReloadProgress implements ValueListener {
  public final SelectionListener owner;

  public SampleReloadProgress(SelectionListener owner) { this.owner = owner; }
  @Override
  public void onComplete() { owner.outer.progress.updateProgress(1); }
  @Override
  public void onProgress(int i) { owner.outer.progress.setProgress(i); }
}
