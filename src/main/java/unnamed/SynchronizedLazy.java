/*
 * Computes a value on the first getValue with double-checked locking on a lock object, then caches
 * it. Singleton.INSTANCE marks the unset state.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SynchronizedLazy implements ValueSource, Serializable {
   public Computation initializer;
   public volatile Object value;
   public final Object lock;

   public SynchronizedLazy(Computation initializer, Object lock, int mask, DefaultConstructorMarker marker) {
      // Bit 2 of mask drops the given lock, so the instance locks on itself.
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public SynchronizedLazy(Computation initializer, Object lock) {
      initializer.getClass();
      this.initializer = initializer;
      this.value = Singleton.INSTANCE;
      this.lock = lock == null ? this : lock;
   }

   public boolean isInitialized() {
      return this.value != Singleton.INSTANCE;
   }

   @Override
   public Object getValue() {
      Object current = this.value;
      Singleton uninitialized = Singleton.INSTANCE;
      // Fast path: once the value is set, the volatile read returns it without locking.
      if (current != uninitialized) {
         return current;
      }
      Object result;
      synchronized (this.lock) {
         result = this.value;
         // Rechecked under the lock so that racing threads do not compute twice. The initializer
         // is dropped after use. If compute throws, the value stays unset and a later call
         // retries.
         if (result == uninitialized) {
            Computation compute = this.initializer;
            compute.getClass();
            result = compute.compute();
            this.value = result;
            this.initializer = null;
         }
      }
      return result;
   }

   @Override
   public String toString() {
      return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
