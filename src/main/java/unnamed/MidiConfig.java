/*
 * Holds the settings as static fields shared by the whole process, with no instance; setMode only
 * assigns mode and does no checking of the value.
 */
package unnamed;

/**
 * MIDI input settings the panel reads beside AppLimits' routes: the number of banks a note can
 * select, whether incoming levels are clamped, and the input mode.
 */
public class MidiConfig {

    // 64 patterns, 16 a bank
    public static int bankCount = 4;
    // 0 passes levels through; any other mode clamps them
    public static int mappingMode = 0;
    public static int mode = 0;

    public static void setMode(int mode) {
        MidiConfig.mode = mode;
    }
}
