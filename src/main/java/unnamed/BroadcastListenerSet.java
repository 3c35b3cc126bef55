/*
 * Relays each selection and name event to every SelectionListener2 in the shared set, so one
 * object can stand in for many listeners.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

public class BroadcastListenerSet implements SelectionListener2 {
  public HashSet listeners = new HashSet();

  @Override
  public void onSelect(Offsettable offsettable) {
    // Holding the set's own lock during the loop guards against changes from any code that also
    // locks on it while adding or removing.
    synchronized (this.listeners) {
      Iterator it = this.listeners.iterator();
      while (it.hasNext()) {
        ((SelectionListener2) it.next()).onSelect(offsettable);
      }
    }
  }

  @Override
  public void onName(String name) {
    synchronized (this.listeners) {
      Iterator it = this.listeners.iterator();
      while (it.hasNext()) {
        ((SelectionListener2) it.next()).onName(name);
      }
    }
  }
}
