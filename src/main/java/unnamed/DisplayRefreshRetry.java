/*
 * Callback posted when a display refresh throws. Calling it refreshes the engine again, without
 * another reset.
 */
package unnamed;

public class DisplayRefreshRetry implements Callback {
  public final DisplayRefreshJob owner;
  public DisplayRefreshRetry(DisplayRefreshJob owner) { this.owner = owner; }
  @Override
  public void call() { owner.outer.engine.refresh(); }
}
