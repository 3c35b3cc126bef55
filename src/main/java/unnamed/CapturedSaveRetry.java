/*
 * Callback posted after a failed captured-sample save. Calling it only refreshes the editor's
 * engine once more.
 */
package unnamed;

public class CapturedSaveRetry implements Callback {
  public final CapturedSampleSaveJob owner;
  public CapturedSaveRetry(CapturedSampleSaveJob owner) { this.owner = owner; }
  @Override
  public void call() { owner.outer.engine.refresh(); }
}
