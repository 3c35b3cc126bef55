/*
 * Throws an IllegalArgumentException whose message is the given text followed by the number; the
 * method never returns normally.
 */
package unnamed;

public final class Errors {
   public static void throwWithMessage(String message, int value) {
      StringBuilder builder = new StringBuilder(message);
      builder.append(value);
      throw new IllegalArgumentException(builder.toString());
   }
}
