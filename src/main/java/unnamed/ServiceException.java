/*
 * Checked exception that carries only a message string.
 */
package unnamed;

public class ServiceException extends Exception {
   public ServiceException(String message) {
      super(message);
   }
}
