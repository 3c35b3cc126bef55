/*
 * Abstract poster of runnables with an activity check and callback removal.
 */
package unnamed;

public abstract class ThreadHandler {
   public abstract void post(Runnable runnable);

   public abstract boolean isActive();

   public abstract void removeCallbacks(Runnable runnable);
}
