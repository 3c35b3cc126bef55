/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package unnamed;

public class ConfigException
extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }

}
