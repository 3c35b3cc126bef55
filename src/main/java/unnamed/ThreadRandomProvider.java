/*
 * Returns the Random held by this provider's RandomThreadLocal, casting the stored object to
 * Random.
 */
package unnamed;

import java.util.Random;

public final class ThreadRandomProvider extends RandomBackedSource {
   public final RandomThreadLocal randomHolder = new RandomThreadLocal();

   @Override
   public Random getRandom() {
      return (Random)this.randomHolder.get();
   }
}
