/*
 * Holds the song slots and the queued arrangement, and builds new songs from a template file or
 * from the default layout. createEmptySong uses the static flags templateReloadRequested and
 * templateMissing, which every instance shares, so a template that cannot be read is not retried
 * on every call. resetPatternFlags fills empty slots through createEmptySong, and
 * selectFirstPattern picks currentSlot from the arrangement. The tempo, send and note methods are
 * left to the engine subclass.
 */
package unnamed;

/**
 * The song side of the running engine: the song slots, the arrangement (the takes queued in
 * song mode) and the outgoing parameter messages. The send methods carry a channel or part, a
 * parameter index and value, and the grid position (row, column) the value belongs to; -1 for
 * both means a live change. The engine (ParameterPanel) implements the sends.
 */
public abstract class PlaybackEngine extends AppState {

    // Set by requestTemplateReload; the next empty song then reads the template file again
    public static boolean templateReloadRequested;
    /**
     * Set when the last template read threw or gave null; while it is set and no reload is
     * requested, createEmptySong skips the file.
     */
    public static boolean templateMissing;

    /**
     * Sized once from getPatternCount when the object is built; slots stay null until
     * resetPatternFlags or replacePatternSlot fills them.
     */
    public Mixer[] patterns = new Mixer[getPatternCount()];
    /**
     * Holds the takes queued by enqueueTake, in order; selectFirstPattern reads its first entry.
     */
    public final RecordBuffer arrangement = new RecordBuffer();
    public String sourceName;
    public String sourceId;
    public boolean stopAtEnd;
    public boolean recordMode;
    // Steps played since the transport started; conditional steps test it
    public int stepCounter;
    public int currentSlot;
    // The song that is playing
    public Mixer currentPattern;
    // The pool the song's parameter events come from, and the selected part's channel
    public ObjectPool eventBuffer;
    public int channel;

    public abstract float getTempo();

    public abstract void setHiresParameter(int index, short value);

    /**
     * Argument order differs between sends: some take the part first, others the slot first, and
     * the event sends have no live flag.
     */
    public abstract void sendParam(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendHighParam(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendFlag(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendExpression(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendModulation(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendPan(int part, int index, byte value, int row, int col, boolean live);

    public abstract void sendSustain(int part, int slot, byte value, int index, int row, int col, boolean live);

    public abstract void sendChannelEvent(int slot, int index, byte value, int part, int row, int col, boolean live);

    public abstract void sendFxLow(int slot, int index, byte value, int part, int row, int col, boolean live);

    public abstract void sendFxHigh(int slot, int index, byte value, int part, int row, int col, boolean live);

    public abstract void sendFxSelect(int part, int slot, byte value, int row, int col, boolean live);

    public abstract void sendLowEvent(int index, byte value, int slot, int row, int col);

    public abstract void sendPanEvent(int index, byte value, int slot, int row, int col);

    public abstract void sendNoteOn(int index, byte value, int slot, int row, int col);

    public abstract void sendNoteOff(int index, byte value, int slot, int row, int col);

    // Notes of a part as they are played: out as MIDI note on and off, and shown on the keys
    public abstract void sendNote(int channel, byte key, byte velocity, int row, int col, boolean live);

    public abstract void sendCutoff(int channel, byte key, byte velocity, int row, int col, boolean live);

    public abstract void sendPatchChange(int channel, byte key, int row, int col, boolean live);

    public abstract void onChange(int channel, byte key, boolean on, boolean fromUser);

    /** The number of song slots. */
    public static int getPatternCount() {
        return AppLimits.MAX_SONGS;
    }

    /** A song with the default layout, as a song file is read into. */
    public static Mixer createDefaultPattern() {
        return new Mixer(AppLimits.maxTracks, AppLimits.MAX_PARTS, 8, 16);
    }

    /** The path of the song template; alt picks the second template. */
    public static String buildPresetName(boolean alt) {
        // Folder and extension come from SampleFiles for the same folder index; false gives the
        // base name "Template", true gives "Template 2", each followed by that extension.
        return SampleFiles.joinPath(SampleFiles.getFolderPath(8), (alt ? "Template 2" : "Template") + SampleFiles.getFolderExtension(8));
    }

    public static void requestTemplateReload() {
        templateReloadRequested = true;
    }

    /** File name suffix of a song: its tempo. */
    public static String patternSuffix(Mixer song) {
        // Example: tempo 119.6 rounds to 120 and gives " 120bpm", leading space included.
        return " " + Math.round(song.tempo) + "bpm";
    }

    /**
     * A fresh song read from the template file, else the default layout with the defaults a song
     * file gives. Once a read fails the default is used until a template reload is requested.
     */
    public Mixer createEmptySong() {
        if (templateReloadRequested || !templateMissing) {
            // The request flag is cleared before reading, so one request buys exactly one attempt,
            // whether or not it succeeds.
            templateReloadRequested = false;
            try {
                // Both a null result and a RuntimeException fall through to mark the template
                // missing.
                Mixer song = SampleFiles.openSample(buildPresetName(false), null);
                if (song != null) {
                    templateMissing = false;
                    return song;
                }
            } catch (RuntimeException e) {
                // no readable template
            }
            templateMissing = true;
        }
        // Reached after a failed read and whenever the template is already known missing; each
        // call builds a new Mixer.
        return fillDefaults(createDefaultPattern());
    }

    /**
     * What a song file gives the tracks and parts it does not hold (SongFileIo.readSong): each
     * track the rimshot sample as its source (songs are made before the engine runs, so it is not
     * loaded here), every track, part and insert effect track its default values.
     */
    public static Mixer fillDefaults(Mixer song) {
        for (Entity track : song.tracks) {
            // Overwrites every audio track's currentSnapshot, even if the song already had one.
            track.currentSnapshot = SampleLibrary.getRimshotSample();
        }
        // Audio tracks and MIDI tracks share one index range; for example, 8 tracks and 4 MIDI
        // tracks give c from 0 to 11, and c = 9 reaches midiTracks[1].
        for (int c = 0; c < song.tracks.length + song.midiTracks.length; c++) {
            TrackBase t = c < song.tracks.length ? song.tracks[c] : song.midiTracks[c - song.tracks.length];
            t.ensureDefaults();
            // Each track's own effects, its tracks array, also get their defaults.
            for (ParamEffect fx : t.tracks) fx.ensureDefaults();
        }
        return song;
    }

    public Mixer[] getPatterns() {
        return patterns;
    }

    public void replacePatternSlot(Mixer song, int slot) {
        // slot must lie within 0 to getPatternCount() - 1, or the array access throws; the song
        // previously in that slot is replaced.
        patterns[slot] = song;
    }

    /** Clears the arrangement and the play position. */
    public void resetAndFlush() {
        arrangement.clear();
        stepCounter = 0;
    }

    public void enqueueTake(PendingState take) {
        arrangement.add(take);
    }

    /** Every slot without a song gets an empty one, so no slot is null. */
    public void resetPatternFlags() {
        for (int i = 0; i < patterns.length; i++) {
            if (patterns[i] == null) {
                // May read the template file once for each empty slot, unless templateMissing is
                // already set.
                patterns[i] = createEmptySong();
            }
        }
    }

    /** Selects the song of the first arrangement entry, or slot 0 without one. */
    public void selectFirstPattern(boolean fromArrangement) {
        // Example: if the arrangement's first entry has index 3, currentSlot becomes 3; with
        // fromArrangement false or an empty arrangement it becomes 0.
        currentSlot = fromArrangement && arrangement.count > 0 ? arrangement.states[0].index : 0;
    }

    public boolean isRecordArmed() {
        return recordMode;
    }

    public void setRecordMode(boolean on, boolean notify) {
        recordMode = on;
    }

    public void setStopAtEnd(boolean stop) {
        stopAtEnd = stop;
    }
}
