/*
 * Gathers static settings that the rest of the app reads and writes directly: track and slot
 * counts, MIDI data modes and routes, latency, tempo, generator bounds and display options. Every
 * demo check comes from Edition.demo, and isLimitReached also needs limitReached to be set. The
 * MIDI route arrays are built once by newRoutes and then aliased under second names, so writing
 * through either name changes the same MidiAddress objects. midiSettings hands out those same
 * objects and tables rather than copies. The remaining helpers are plain arithmetic (tempo
 * smoothing, beat-division checks, file-name suffixes), and MeterThread gives a fixed-rate update
 * loop.
 */
package unnamed;

/**
 * App-wide limits and settings: track and slot counts of this edition, the MIDI settings loaded
 * at start-up, the generator and random settings of the editors, tempo smoothing, and the demo
 * checks. The MIDI routes are shared objects, so both of their names see the same route.
 */
public abstract class AppLimits
{
    // ---- track, part and slot counts (this edition: 12 sequencer tracks, 5 synth tracks) ----
    public static final int MAX_TRACKS = 12;
    public static final int MAX_PARTS = 5;
    public static final int MAX_SONGS = 64;
    /**
     * Starts at MAX_TRACKS but is not final, so code can set it below the constant at run time.
     */
    public static int maxTracks = MAX_TRACKS;
    // Drum (sequencer/sample) tracks: loadEngineSettings sets drumTrackCount from
    // "nrOfSequencerTracks" and clamps it to 6..12.
    public static int drumTrackCount = 6;
    public static int sampleTrackCount = 6;
    public static int audioTrackCount = 6;
    public static int instrumentTrackCount = 6;
    public static int trackCount = 6;
    public static int channelCount = 6;
    public static int PERCUSSION_RANGE = 6;
    // Synth tracks and voices: set by loadEngineSettings.
    public static int synthTrackCount = 1;
    public static int synthVoiceCount = 2;
    public static int voiceCount = 2;
    public static int midiTrackCount = 1;
    // 16 patterns (slots) a bank, 4 banks.
    public static int patternCount = 64;
    public static int slotCount = 64;
    public static int maxSlots = 12;
    public static int slotCountAlt = 12;
    public static int primarySlotCount = 12;
    public static int secondarySlotCount = 12;
    public static int padCount = 16;
    public static int keysPerPage = 12;
    public static int lanes = 4;
    public static int limit = 8;
    public static int limitA = 12;
    public static int limitB = 12;
    public static int indexLimit = 128;
    public static int defaultLimits = 16;
    public static int partLimits = 16;
    public static int maxImportCount = 64;
    public static int NUM_HARDWARE_KNOBS = 2;
    public static int bufferCount = 1;

    // ---- demo edition ----
    // The reset button names the pattern limit of the demo.
    public static int patternLimit = 8;
    // The demo's limit, which the editors' transport gates read.
    public static boolean limitReached = false;

    /** The demo edition is limited. */
    public static boolean isDemoLimited() {
        return Edition.demo;
    }

    /** Saving a captured sample is not allowed in the demo. */
    public static boolean isAllowed() {
        // The reverse of the two demo checks: true only in the full edition.
        return !Edition.demo;
    }

    /** The editor features of the full version are locked in the demo. */
    public static boolean isFeatureLocked() {
        return Edition.demo;
    }

    public static boolean isLimitReached() {
        // Both conditions must hold, so in the full edition this is always false, whatever
        // limitReached holds.
        return Edition.demo && limitReached;
    }

    // ---- MIDI settings (loadMidiSettings, settings screen) ----
    // Mode bytes: 0 off, 1 in, 16 out, 17 in and out.
    public static byte midiNoteData = 1;
    public static byte midiCtrlData = 1;
    public static byte midiProgramChangeData = 0;
    public static byte midiClockData = 0;
    public static byte midiStartStopContData = 0;
    // Output modes the engine reads (bit 0x10: out).
    public static int meterFlags = 0;
    public static int syncFlags = 0;
    public static int monitorFlags = 0;
    public static boolean featuresEnabled = true;
    public static boolean flagsEnabled = true;
    public static int flagsMask = 0x7f;
    public static boolean enabled = true;
    public static boolean syncEnabled = false;
    public static boolean rewindOnStart = false;
    public static boolean midiLatencyComp = true;
    public static boolean processSampleMidiInVelocity = true;
    public static boolean processSynthMidiInVelocity = true;
    public static boolean velocityEnabled = true;
    public static int midiNoteTranspose = 0;
    public static int offsetBase = 0;
    public static int midiClockSmoothPercent = 50;

    // MIDI routes: the selected-track and per-track routes of synth and drum tracks and the
    // global route. Each is one object under two names.
    public static MidiAddress synthSelMidi = new MidiAddress(-2, -3, -3);
    public static MidiAddress drumSelMidi = new MidiAddress(-2, -3, -3);
    public static MidiAddress globalMidi = new MidiAddress(-2, -3, -3);
    /**
     * The arrays are sized by the MAX_PARTS and MAX_TRACKS constants rather than the current
     * counts, so every slot index below those constants has a route.
     */
    public static MidiAddress[] synthTrackMidi = newRoutes(MAX_PARTS);
    public static MidiAddress[] drumTrackMidi = newRoutes(MAX_TRACKS);
    /**
     * These aliases are assigned once, at class initialisation. If an original field is later
     * given a new object, its alias keeps pointing at the old one.
     */
    public static MidiAddress selectedSynthRoute = synthSelMidi;
    public static MidiAddress selectedDrumRoute = drumSelMidi;
    public static MidiAddress globalRoute = globalMidi;
    public static MidiAddress[] synthRoutes = synthTrackMidi;
    public static MidiAddress[] drumRoutes = drumTrackMidi;

    /**
     * Each element is a separate MidiAddress, so changing one track's route leaves the others
     * alone. A count of 0 gives an empty array, and a negative count throws
     * NegativeArraySizeException.
     */
    public static MidiAddress[] newRoutes(int count) {
        MidiAddress[] routes = new MidiAddress[count];
        for (int i = 0; i < count; i++) {
            routes[i] = new MidiAddress(-2, -3, -3);
        }
        return routes;
    }

    /**
     * The MIDI settings in the order a MIDI settings file holds them (SongFileIo.writeSongFile),
     * which is the order loadMidiSettings reads the preferences: default in/out cables, the synth
     * and drum routes (per track, then selected track), the global route, the five data modes, the
     * three switches, the note transpose and the four controller mapping tables.
     */
    public static VoiceState midiSettings() {
        // The VoiceState fields are used as slots whose names do not match their content: deviceId
        // takes the default in cable, inputPort the out cable, triggers and controls the route
        // arrays, and channel through mode the five data bytes. Readers must go by this mapping.
        VoiceState s = new VoiceState();
        s.deviceId = MidiAddress.midiInCabDefault;
        s.inputPort = MidiAddress.midiOutCabDefault;
        // Arrays, routes and tables are stored by reference, so the result reflects later edits to
        // the live settings, and edits made through it reach them.
        s.triggers = synthTrackMidi;
        s.startAddress = synthSelMidi;
        s.controls = drumTrackMidi;
        s.stopAddress = drumSelMidi;
        s.tempoAddress = globalMidi;
        s.channel = midiNoteData;
        s.velocityCurve = midiCtrlData;
        s.octave = midiProgramChangeData;
        s.transpose = midiClockData;
        s.mode = midiStartStopContData;
        s.syncEnabled = midiLatencyComp;
        s.thruEnabled = processSampleMidiInVelocity;
        s.clockEnabled = processSynthMidiInVelocity;
        s.latency = midiNoteTranspose;
        s.inputDevice = ParamIdTable.globalTable;
        s.outputDevice = ParamIdTable.performanceTable;
        s.syncInDevice = ParamIdTable.sampleChannelTable;
        s.syncOutDevice = ParamIdTable.synthChannelTable;
        return s;
    }

    public static void setMidiClockSmoothPercent(int percent) {
        // Clamps to 0..100 so that smooth() always uses a weight between 0 and 1; for example, 150
        // is stored as 100 and -5 as 0.
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        midiClockSmoothPercent = percent;
    }

    public static String formatClockSmoothing(int percent) {
        // Does no clamping; the value is shown as given, so 50 gives "50%".
        return percent + "%";
    }

    /** A control message on this channel is for the app (the global route's channel). */
    public static boolean matchesControlChannel(int peer, int channel) {
        return MidiAddress.matchesChannel(channel);
    }

    /** The message reaches synth track slot: its own route, or the selected-track route. */
    public static boolean matchesSlot(int slot, int selectedTrack, int channel, int key) {
        // The length check stops slots at or above the synth route count (5) from indexing past
        // the array. Such a slot can still match through synthSelMidi when it is the selected
        // track; for example, slot 7 with selectedTrack 7 tests only the selected route.
        return (slot < synthTrackMidi.length && synthTrackMidi[slot].matches(channel, key))
                || (slot == selectedTrack && synthSelMidi.matches(channel, key));
    }

    /** The same for drum track slots. */
    public static boolean matchesSlotAlt(int slot, int selectedTrack, int channel, int key) {
        // The drum route array has MAX_TRACKS (12) entries, so slots 0..11 each have their own
        // route.
        return (slot < drumTrackMidi.length && drumTrackMidi[slot].matches(channel, key))
                || (slot == selectedTrack && drumSelMidi.matches(channel, key));
    }

    public static boolean matchesGlobal(int channel, int key) {
        return globalMidi.matches(channel, key);
    }

    // ---- latency ----
    // Display latency compensation in ms, minLatency..300.
    public static int minLatency = -100;
    public static int minValue = -100;
    public static int displayLatencyComp = 0;

    public static void setDisplayLatencyComp(int ms) {
        // No range check is done here, so keeping the value within minLatency..300 rests with the
        // caller.
        displayLatencyComp = ms;
    }

    public static void setDisplayLatency(int ms) {
        setDisplayLatencyComp(ms);
    }

    public static int getLatencyMs() {
        return displayLatencyComp;
    }

    public static int currentLimit() {
        // Returns the display latency, not any of the count limits above.
        return displayLatencyComp;
    }

    // ---- tempo ----
    public static float defaultBpm = 128.0f;
    public static boolean allowBpmAutomation = false;
    public static float tempo = 128.0f;

    public static void publishTempo(float bpm) {
        // Only stores the value; defaultBpm is left as it is.
        tempo = bpm;
    }

    /**
     * Smooths a measured tempo: midiClockSmoothPercent of the previous value is kept, so 0 takes
     * the new value and 100 never moves. A previous value of 0 (nothing yet) takes the new one.
     */
    public static double smooth(double measured, double previous) {
        // A previous value of zero or below counts as "no reading yet", so the first measurement
        // passes through unchanged.
        if (previous <= 0.0) return measured;
        double keep = midiClockSmoothPercent / 100.0;
        // With 50%, a previous value of 120 and a measured 124 give 120*0.5 + 124*0.5 = 122. With
        // 80%, they give 120*0.8 + 124*0.2 = 120.8.
        return previous * keep + measured * (1.0 - keep);
    }

    /** The same for tapped tempo; the first tap group takes the measured value. */
    public static double smoothTempo(double measured, double previous, boolean first) {
        // When first is true, previous is ignored even if it is positive.
        return first ? measured : smooth(measured, previous);
    }

    /** The longest gap the sequencer bridges: a tenth of a second of samples. */
    public static int computeMaxGap(int sampleRate) {
        // Integer division: 44100 gives 4410 frames and 48000 gives 4800.
        return sampleRate / 10;
    }

    // ---- beat divisions (steps per quarter) ----
    /** A straight division: a power of two. */
    public static boolean isRegular(int division) {
        // A power of two has a single set bit, so d & (d-1) clears it and leaves 0: 8 & 7 = 0,
        // while 6 & 5 = 4 fails. Zero and negative values are excluded first.
        return division > 0 && (division & (division - 1)) == 0;
    }

    /** A compound (triplet) division: three times a power of two. */
    public static boolean isCompound(int division) {
        // 12 passes because 12/3 = 4 is a power of two; 9 fails because 9/3 = 3 is not. 3 itself
        // passes, since 3/3 = 1 counts as a power of two.
        return division > 0 && division % 3 == 0 && isRegular(division / 3);
    }

    public static int factorOf(int division) {
        return division;
    }

    /** The tuplet number of a division (its odd factor), or "" for a straight one. */
    public static String symbolOf(int division) {
        // Strips every factor of two: 12 ends at 3 and gives "3", 20 gives "5", and 8 ends at 1
        // and gives "". Zero and negative input also give "", because they never exceed 1.
        int odd = division;
        while (odd > 1 && odd % 2 == 0) {
            odd /= 2;
        }
        return odd > 1 ? String.valueOf(odd) : "";
    }

    // ---- generator (genMod) and random settings of the editors ----
    // 0 triangle, 1 saw, 2 pulse, 3 triple peak, 4 sine.
    public static int waveformType = 0;
    public static boolean waveformInvert = false;
    public static int upperPercent = 100;
    public static int lowerPercent = 0;
    // The batch actions read these as the value bounds (waveform: lower..upper; random: offsets of
    // randomRangePercent clamped to lower..upper).
    public static int randomRangePercent = 50;
    public static int randomVelocityRange = 50;
    // Batch apply: the table handed to the mixer.
    public static WaveTable sharedTable = ActionFlags.createWaveTable();

    // ---- sequencer and display options ----
    public static boolean allowPatternChangeSampleOverlap = true;
    public static boolean monophonyEnabled = false;
    public static boolean muteEnabled = true;
    public static boolean autoCloneBars = false;
    public static int autoCloneMode = 0;
    public static int displayMode = 0;
    public static int meterMode = 0;
    public static int quantize = 0;
    public static int keyboardLayout = 0;
    public static int layout = 0;
    public static boolean overlayShown = false;
    public static long frameOffsetA = 0;
    public static long frameOffsetB = 0;
    // Timing figures shown in the status info.
    public static long dataTime = 0;
    public static long stepTimeA = 0;
    public static long stepTimeB = 0;
    public static int pitchSteps = 0;

    /** The keyboard layout picked for the pattern: the layout chosen last. */
    public static void applyLayout(int pattern) {
        // Copies layout into keyboardLayout, whichever pattern is given.
        keyboardLayout = layout;
    }

    /** The audio engine, its output session and its loader are set up. */
    public static boolean isReady() {
        // Delegates to ServiceHolder; nothing here caches the answer.
        return ServiceHolder.isReady();
    }

    /** The engine in use is active. */
    public static boolean isActive() {
        // Checks the shared host for null first, so this returns false, rather than throwing,
        // before any engine exists.
        return MidiHost.instance != null && MidiHost.instance.engineActive;
    }

    /** The temporary recording is kept only where saving it is allowed. */
    public static boolean isTempRecordingKept() {
        // Follows the demo check: false in the demo edition and true in the full one.
        return isAllowed();
    }

    /** A 16-bit stereo WAV export at the engine's rate, with the given post mode. */
    public static AudioExporter.ExportSettings createExportSettings(int postMode) {
        AudioExporter.ExportSettings settings = new AudioExporter.ExportSettings();
        settings.channels = 2;
        settings.bitDepth = 16;
        // A rate of zero or below (no device rate yet) falls back to 44100.
        settings.sampleRate = AudioDeviceState.getSampleRate() > 0 ? AudioDeviceState.getSampleRate() : 44100;
        settings.postMode = postMode;
        return settings;
    }

    // ---- file name parts of copied tracks and parts: _T01, _VT01, ranges _T01-03 ----
    public static String trackSuffix(int track) {
        return "_T" + MidiNameFormatter.twoDigitNumber(track);
    }

    public static String partSuffix(int part) {
        return "_VT" + MidiNameFormatter.twoDigitNumber(part);
    }

    public static String rangeSuffix(String prefix, int[] indexes) {
        // Only the first and last entries count, so [1,2,3] and [1,3] both give prefix + "01-03".
        // Equal ends give a single number, and an empty array gives an empty string.
        if (indexes.length == 0) return "";
        String first = MidiNameFormatter.twoDigitNumber(indexes[0]);
        String last = MidiNameFormatter.twoDigitNumber(indexes[indexes.length - 1]);
        return prefix + (first.equals(last) ? first : first + "-" + last);
    }

    public static String multiPartSuffix(int[] tracks, int[] parts) {
        // Each part drops out when its array is empty, so passing only tracks gives just the _T
        // range.
        return rangeSuffix("_T", tracks) + rangeSuffix("_VT", parts);
    }

    public static String nameSuffix(int[] tracks, int[] parts) {
        return multiPartSuffix(tracks, parts);
    }

    /**
     * Calls update about every 40 ms (25 times a second) from its start time until running is
     * cleared.
     */
    public static abstract class MeterThread extends Thread
    {
        public static final long PERIOD_NANOS = 40000000L;
        /**
         * Volatile, so a flag cleared on another thread is seen by the loop. The flag is checked
         * only before each update, so one more update may run after it is cleared.
         */
        public volatile boolean running = true;
        /**
         * An absolute deadline in System.nanoTime terms.
         */
        public long nextTime;

        public MeterThread(long startNanos) {
            this.nextTime = startNanos;
        }

        public abstract void update();

        @Override
        public void run() {
            while (running) {
                update();
                // Stepping from the previous deadline rather than from "now" means update's own
                // running time does not add drift, which keeps the average at 25 calls a second.
                nextTime += PERIOD_NANOS;
                long wait = nextTime - System.nanoTime();
                if (wait > 0) {
                    try {
                        // Splits the wait into whole milliseconds and leftover nanoseconds; for
                        // example, 12,345,678 ns becomes 12 ms and 345,678 ns.
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread even while running is still true.
                        return;
                    }
                } else {
                    // When update overran its slot, the deadline is reset to now, so no burst of
                    // catch-up updates follows. The next update runs at once, and the 40 ms
                    // spacing then resumes.
                    nextTime = System.nanoTime();
                }
            }
        }
    }
}
