/*
 * A single static helper that passes a ValueHolder to SessionFactory.wrap and returns the result.
 */
package unnamed;

public abstract class ValueConverter {
   public static final ValueProvider2 convert(ValueHolder holder) {
      return SessionFactory.wrap(holder);
   }
}
