package unnamed;

/**
 * Forwards sample load progress to the outer editor's progress display.
 */
public class SampleLoadProgress implements ValueListener {
  public final SampleLoader owner;

  public SampleLoadProgress(SampleLoader owner) { this.owner = owner; }
  @Override
  public void onComplete() { owner.outer.progress.start(1); }
  @Override
  public void onProgress(int i) { owner.outer.progress.setProgress(i); }
}
