package unnamed;

/**
 * A MIDI port and channel that events are sent to, switched on or off.
 */
public class OutputTarget {

    public int port;
    public int channel;
    public boolean enabled;

    public int getPort() {
        return port;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean sameAs(OutputTarget other) {
        return other != null && other.port == port && other.channel == channel;
    }
}
