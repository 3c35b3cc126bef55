/*
 * Holds no instances: it is abstract and extends AppLimits so that AppLimits' statics can be read
 * under this class's name, and it adds output and playback switches of its own.
 */
package unnamed;

/**
 * The sequencer's MIDI output and playback settings. The per-kind MIDI data flags (bit 0 receive,
 * bit 4 send) and the latency compensation are AppLimits' (loaded from the prefs midiNoteData,
 * midiCtrlData, midiPrgChangeData, midiStartStopContData, midiLatencyComp): through this class
 * they read MidiSettings.midiNoteData, midiCtrlData, midiProgramChangeData,
 * midiStartStopContData and midiLatencyComp, like patternCount.
 */
public abstract class MidiSettings extends AppLimits {
    public static boolean outputEnabled = true;

    // the routes of AppLimits: one object under two names
    public static MidiAddress fxPort = AppLimits.globalRoute;
    public static MidiAddress[] drumPorts = AppLimits.drumRoutes;
    public static MidiAddress drumEchoPort = AppLimits.selectedDrumRoute;
    public static MidiAddress[] synthPorts = AppLimits.synthRoutes;
    public static MidiAddress synthEchoPort = AppLimits.selectedSynthRoute;

    public static boolean interpolateParams = false;
    public static int interpolationMode = 0;
    // voices of a key instrument; one or two per drum
    public static int keyVoices = AppLimits.synthVoiceCount;
    public static boolean monoDrums = false;
    // added to the audio latency when MIDI is timed
    public static int extraLatencyMs = 0;
    public static long extraLatencyNanos = 0;

    /**
     * Steps in one swing cycle: one beat's steps, at most 12 (the step-length arrays).
     */
    public static int swingCycle(int stepsPerBeat) {
        // Examples: 4 steps per beat give 4, 16 give 12, and 0 gives 1.
        return stepsPerBeat < 1 ? 1 : Math.min(stepsPerBeat, 12);
    }
}
