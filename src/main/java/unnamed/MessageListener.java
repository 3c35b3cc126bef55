package unnamed;

/**
 * Receives string messages.
 */
public interface MessageListener
{
    /**
     * Executes when a message is received by the listener.
     * 
     * @param message a {@code String} for the message payload.
    */
    void onMessage(String message);
}
