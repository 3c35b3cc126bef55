/*
 * Global static switches that any code in the process can read and change. They start with
 * auto-connect allowed, virtual devices off and button styling on.
 */
package unnamed;

/**
 * MIDI device options of the settings (stored as prefs) and platform features.
 */
public abstract class FeatureFlags
{
    public static boolean allowAutoConnectMidiDevices = true;
    public static boolean allowVirtualMidiDevices = false;
    // Virtual MIDI devices are listed only when allowed.
    public static boolean virtualEnabled = false;
    // The connect prompts count down on their buttons.
    public static boolean buttonStylingEnabled = true;
}
