/*
 * Defines an unchecked exception that carries only a message.
 */
package unnamed;

public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }
}
