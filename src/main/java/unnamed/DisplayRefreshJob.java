/*
 * Background job that closes any pending progress and then resets and refreshes the editor's
 * engine. If either call throws, it posts a refresh retry. In every case it then creates a
 * RepeatingTimer of 500 that runs DisplayRefreshDone.
 */
package unnamed;

public class DisplayRefreshJob implements Runnable {
  public final SampleEditorBase outer;
  public final int mode;

  public DisplayRefreshJob(SampleEditorBase outer, int mode) { this.outer = outer; this.mode = mode; }

  @Override
  public void run() {
    try {
      outer.dismissPendingProgress();
      outer.engine.reset();
      outer.engine.refresh();
    } catch (Exception e) {
      outer.dismissPendingProgress();
      outer.postCallback(new DisplayRefreshRetry(this));
    } finally {
      new RepeatingTimer(500, new DisplayRefreshDone(this));
    }
  }
}
