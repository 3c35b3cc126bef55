/*
 * Static MIDI port choice shared by the panel, where -1 means none for output and any for input.
 */
package unnamed;

/**
 * MIDI ports for clock and transport: the output the panel sends them to and the input it
 * follows.
 */
public class Config {

    // -1: no output chosen
    public static int outputPort = -1;
    // -1: any input
    public static int inputPort = -1;

    public static boolean hasOutput() {
        return outputPort >= 0;
    }

    public static boolean isInputPort(int port) {
        // For example, with inputPort 2 only port 2 matches, and with -1 every port matches.
        return inputPort < 0 || inputPort == port;
    }
}
