/*
 * Timer step that ends a display refresh by posting a null callback to the editor.
 */
package unnamed;

public class DisplayRefreshDone implements TickListener {
  public final DisplayRefreshJob owner;
  public DisplayRefreshDone(DisplayRefreshJob owner) { this.owner = owner; }
  @Override
  public void onTick() {
    int m = owner.mode;
    owner.outer.postCallback(null);
  }
}
