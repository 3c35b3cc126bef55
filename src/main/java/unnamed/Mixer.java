/*
 * Builds and owns every grid of one song and fans song-wide operations out to them. The
 * constructor reads the running AudioOutputCore from ServiceHolder once, binds each track and part
 * to the instrument on its channel, creates the effect tracks, session and output, then sets the
 * bar count so every grid activates the same pages. Later calls fall into bar count and bar
 * repeat, solo and playability tests on the cached solo flag, and forwards that run one grid
 * operation over position bars and the grid's colCount. syncAll and syncState pull the engine's
 * live values back into the grids.
 */
package unnamed;

/**
 * One song: its drum/sample tracks, synth parts, send and master effect tracks, the master
 * sequencer snapshot (session) and global parameters (output), plus the song header. position is
 * the number of bars (pages in every grid), limit the beats per bar and spread the steps per beat.
 */
public class Mixer {

    public String title;
    public String name;
    public String label;
    public String note;
    public String tag;
    public String patternPath;
    public String soundSetPath;

    /**
     * New-song defaults: 120 beats per minute and 4 beats of 4 steps each, so a bar has 16 steps.
     */
    public float tempo = 120.0f;
    public byte swing;
    /**
     * Left at 0 here; the constructor sets it through setPosition, and every forward below passes
     * it as the bar count.
     */
    public int position;
    public byte limit = 4;
    public byte spread = 4;
    public byte count;
    public byte volume = 50; // a new song's master volume, as its output track's default (ParameterSet.initBaseData)
    public byte mode;
    public byte headerFirst;
    public byte headerSecond;
    public byte headerThird;
    public byte headerFourth;
    // true while any track or part is soloed
    public boolean solo;
    public boolean globalFlag;

    /**
     * tracks[i] plays channel i and midiTracks[i] plays channel trackCount + i, the order the
     * per-channel flag arrays use too.
     */
    public Entity[] tracks;
    public PlayerPart[] midiTracks;
    /**
     * Both arrays are empty when no output core was running at construction.
     */
    public ParameterSequencer[] sendTracks;
    public ParameterSequencer[] returnTracks;
    public MixerSettings session;
    public ParameterSet output;
    public BaseToggleState listener;

    // Per track + part: link, mute, solo and record arm, and the "all" switches over them
    public boolean[] linkFlags;
    public boolean[] muteFlags;
    public boolean[] soloFlags;
    public boolean[] armFlags;
    public boolean linkAll;
    public boolean muteAll;
    public boolean soloAll;
    public boolean armAll;
    public boolean[] armed;
    public boolean[] trackFlags;
    public boolean[] subTrackFlags;
    public boolean[] optionFlags;
    public boolean[] patternFlags;
    public boolean[] sceneFlags;
    // Parts triggered since the marks were last cleared
    public boolean[] markedParts;

    /**
     * trackCount sample tracks and partCount synth parts, each grid with rows pages of steps
     * columns; send and master effect counts come from the running output core, if any.
     */
    public Mixer(int trackCount, int partCount, int rows, int steps) {
        // Read once: with no core running, every module is null, the grids get no palette and the
        // effect arrays are empty.
        AudioOutputCore core = ServiceHolder.session;
        // Each track and part takes the running engine's instrument on its channel (tracks first,
        // then parts) and its event pool, as ParameterPanel.bindSong binds them; its insert effect
        // tracks so get the instrument's insert effects
        tracks = new Entity[trackCount];
        for (int i = 0; i < trackCount; i++) {
            AudioModule module = moduleOf(core, i);
            tracks[i] = new Entity(rows, steps, module, null);
            // Only a grid with a module gets that module's event pool as its palette.
            if (module != null) tracks[i].palette = module.eventBuffer;
        }
        midiTracks = new PlayerPart[partCount];
        for (int i = 0; i < partCount; i++) {
            AudioModule module = moduleOf(core, trackCount + i);
            midiTracks[i] = new PlayerPart(rows, steps, module, null);
            if (module != null) midiTracks[i].palette = module.eventBuffer;
        }
        int sends = core != null ? core.getSendEffectCount() : 0;
        int masters = core != null ? core.getMasterEffectCount() : 0;
        sendTracks = new ParameterSequencer[sends];
        for (int i = 0; i < sends; i++) {
            sendTracks[i] = new ParameterSequencer(rows, steps, 0, core.getSendEffectProvider(i));
        }
        // A new song's sends: distortion, delay and low-pass filter (as the engine's new effect
        // pattern sets them)
        if (sends >= 3) {
            sendTracks[0].index = sendTracks[0].host.findEffectIndex("Distortion");
            sendTracks[0].setPrimaryParams(100, 15, false, 50, 50);
            sendTracks[0].setSecondaryParams(false, false, false, 0);
            sendTracks[1].index = sendTracks[1].host.findEffectIndex("Single X-Delay");
            sendTracks[1].setPrimaryParams(85, 30, false, 50, 80);
            sendTracks[1].setSecondaryParams(true, false, false, 3);
            sendTracks[2].index = sendTracks[2].host.findEffectIndex("LP Filter 12dB");
            sendTracks[2].setPrimaryParams(32, 40, false, 18, 75);
            sendTracks[2].setSecondaryParams(true, false, false, 0);
        }
        returnTracks = new ParameterSequencer[masters];
        for (int i = 0; i < masters; i++) {
            returnTracks[i] = new ParameterSequencer(rows, steps, 1, core.getMasterEffectProvider(i));
        }
        // session and output come last among the grids, and session receives this Mixer itself.
        session = new MixerSettings(rows, steps, this);
        output = new ParameterSet(rows, steps, true, core);

        // Per-channel arrays hold tracks, then parts: with 16 tracks and 8 parts they have 24
        // entries, and part 2 sits at index 18.
        int channels = trackCount + partCount;
        linkFlags = new boolean[channels];
        muteFlags = new boolean[channels];
        soloFlags = new boolean[channels];
        armFlags = new boolean[channels];
        armed = new boolean[channels];
        trackFlags = new boolean[trackCount];
        subTrackFlags = new boolean[partCount];
        optionFlags = new boolean[channels];
        // These two are sized by the song limit, not by the channel count.
        patternFlags = new boolean[AppLimits.MAX_SONGS];
        sceneFlags = new boolean[AppLimits.MAX_SONGS];
        markedParts = new boolean[channels];
        // Must come after session and output exist: setPosition walks every grid, those two
        // included.
        setPosition(rows);
    }

    /** The module of the instrument on channel, or null without a running engine. */
    private static AudioModule moduleOf(AudioOutputCore core, int channel) {
        // A channel past the instrument list gives null: with 4 instruments, channel 5 has no
        // module.
        return core != null && channel < core.instruments.size() ? core.instruments.get(channel).module : null;
    }

    /** Notes that part triggered an event in this song. */
    public void markPart(int part) {
        // Any index below tracks plus parts is accepted, since markedParts has one entry per
        // channel; others are ignored.
        if (part >= 0 && part < markedParts.length) {
            markedParts[part] = true;
        }
    }

    // The master parameters as PatchSnapshot mirrors them: 0 is the master volume, 1 and 2 hold
    // the tempo, which the host keeps
    public byte getLow(int index) {
        // Every index but 0 reads as -128, the unset value, because this object keeps no tempo.
        return index == 0 ? volume : -128;
    }

    public void setParameter(int index, byte value) {
        // An unset -128 never overwrites the volume, and other indexes change nothing.
        if (index == 0 && value != -128) {
            volume = value;
        }
    }

    // Static header parameters: the song's option switches
    public byte getHigh(int index) {
        // A set flag reads as 1 and a clear one as 0; indexes past the flags read as unset.
        return index < optionFlags.length ? (byte) (optionFlags[index] ? 1 : 0) : -128;
    }

    public void rejectStatic(int index, byte value) {
        // Any value other than 1 and -128 clears the flag: 2 clears it, 1 sets it.
        if (value != -128 && index < optionFlags.length) {
            optionFlags[index] = value == 1;
        }
    }

    /** Sets the bar count and activates that many pages in every grid of the song. */
    public void setPosition(int bars) {
        position = bars;
        tracks(bars);
    }

    public void setWidth(int stepsPerBeat) {
        // Only the steps-per-beat value is stored, narrowed to a byte; unlike setPosition, no grid
        // changes.
        spread = (byte) stepsPerBeat;
    }

    public void seekStart(int current, int bars) {
        // An unchanged bar count skips the walk over every grid.
        if (current != bars) {
            setPosition(bars);
        }
    }

    private void tracks(int bars) {
        for (Entity t : tracks) t.setActiveRows(bars);
        for (PlayerPart p : midiTracks) p.setActiveRows(bars);
        for (ParameterSequencer s : sendTracks) s.setActiveRows(bars);
        for (ParameterSequencer s : returnTracks) s.setActiveRows(bars);
        session.setActiveRows(bars);
        output.setActiveRows(bars);
    }

    /**
     * After a copy from a song with fewer bars (from), the bars up to this song's count (to) repeat
     * the copied ones; mode selects which slot parts are copied, as in NoteSlot.copyFromExcept.
     */
    private static void repeatBars(TileGrid grid, int from, int to, int mode) {
        // A from at or below 0 would make the modulo below divide by zero.
        if (from <= 0) return;
        for (int bar = from; bar < to && bar < grid.cells.length; bar++) {
            // Example with from 2 and to 5: bars 2, 3 and 4 copy bars 0, 1 and 0; missing rows on
            // either side are skipped, and rows past the grid's end are never reached.
            if (grid.cells[bar] != null && grid.cells[bar % from] != null) {
                grid.copyRowTo(bar % from, bar, mode);
            }
        }
    }

    /**
     * The session is repeated with mode 0 here and with mode 1 in seekWithFade.
     */
    public void seekSilent(int from, int to) {
        repeatBars(session, from, to, 0);
    }

    public void seekWithFade(int from, int to) {
        repeatBars(session, from, to, 1);
    }

    public void seekFade(int from, int to) {
        repeatBars(output, from, to, 0);
    }

    public void seekTo(int from, int to, int track, int mode) {
        repeatBars(tracks[track], from, to, mode);
    }

    public void seekWithSend(int from, int to, int part, int mode) {
        repeatBars(midiTracks[part], from, to, mode);
    }

    /**
     * Effect tracks and output always copy with mode 0; only tracks and parts take the caller's
     * mode.
     */
    public void seekSolo(int from, int to, int send) {
        repeatBars(sendTracks[send], from, to, 0);
    }

    public void seekWithIndex(int from, int to, int ret) {
        repeatBars(returnTracks[ret], from, to, 0);
    }

    public void setTrackSoloed(int track, boolean soloed) {
        tracks[track].soloed = soloed;
        updateSolo();
    }

    public void setPartSoloed(int part, boolean soloed) {
        midiTracks[part].soloed = soloed;
        updateSolo();
    }

    private void updateSolo() {
        boolean any = false;
        // Recounted over all tracks and parts, so unsoloing one of two soloed tracks keeps solo
        // true.
        for (Entity t : tracks) any |= t.soloed;
        for (PlayerPart p : midiTracks) any |= p.soloed;
        solo = any;
    }

    public void setTrackFlag(int track, boolean value) {
        trackFlags[track] = value;
    }

    public void setMidiFlag(int part, boolean value) {
        subTrackFlags[part] = value;
    }

    /** A track sounds unless it is muted, or another track is soloed and it is not. */
    public boolean isPlayable(Entity track) {
        // Mute wins over solo, so a muted soloed track is silent; with solo on, an unsoloed track
        // is silent too.
        return !track.muted && (!solo || track.soloed);
    }

    public boolean isPlayable(PlayerPart part) {
        return !part.muted && (!solo || part.soloed);
    }

    public boolean isRecording(Entity track) {
        // An armed track silenced by another track's solo does not count as recording.
        return track.armed && isPlayable(track);
    }

    public boolean isRecording(PlayerPart part) {
        return part.armed && isPlayable(part);
    }

    /** Writes waveform values into parameter param of a track, over all active bars. */
    public void scheduleTrack(int param, int track, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        // The schedule forms pass false and 0 just before selected, while scheduleWave and
        // scheduleMidi pass true and the caller's level; the call is otherwise the same.
        tracks[track].applyWaveform(param, position, tracks[track].colCount, table, sparse, maxMods, false, 0, selected);
    }

    public void scheduleSpecial(int param, int part, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        midiTracks[part].applyWaveform(param, position, midiTracks[part].colCount, table, sparse, maxMods, false, 0, selected);
    }

    public void scheduleWave(int param, int track, int level, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        tracks[track].applyWaveform(param, position, tracks[track].colCount, table, sparse, maxMods, true, level, selected);
    }

    public void scheduleMidi(int param, int part, int level, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        midiTracks[part].applyWaveform(param, position, midiTracks[part].colCount, table, sparse, maxMods, true, level, selected);
    }

    public void renderSend(int param, int track, int level, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        // Goes to tracks[track] through scheduleWave; renderMidiTrack does the same for parts
        // through scheduleMidi.
        scheduleWave(param, track, level, table, sparse, selected, maxMods);
    }

    public void renderMidiTrack(int param, int part, int level, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        scheduleMidi(param, part, level, table, sparse, selected, maxMods);
    }

    public void scheduleSend(int param, int send, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        sendTracks[send].applyWaveform(param, position, sendTracks[send].colCount, table, sparse, maxMods, false, 0, selected);
    }

    /** Reads the engine's live values back into every track and part, as a save wants them. */
    public void syncAll() {
        // syncState alone covers the effect tracks, session and output, without tracks or parts.
        for (Entity t : tracks) t.load();
        for (PlayerPart p : midiTracks) p.load();
        syncState();
    }

    public void syncState() {
        for (ParameterSequencer s : sendTracks) s.load();
        for (ParameterSequencer s : returnTracks) s.load();
        session.load();
        output.load();
    }

    public void prepareFirst() {
        // Only the first track is refreshed, and an empty array is skipped.
        if (tracks.length > 0) tracks[0].refresh();
    }

    public void prepareFirstMidi() {
        if (midiTracks.length > 0) midiTracks[0].refresh();
    }

    /** Returns every track's sample to the pool. */
    public void releaseSamples() {
        for (Entity t : tracks) {
            // Parts in midiTracks are not walked here.
            t.prepare();
        }
    }

    // ---- Forwards for the parameter-list dialogs (ParamSelectionScreen, EffectSlotsScreen and
    // EfxEditorPanel listeners), in the shape of the schedule* ones above: the grid op runs over
    // all active bars. A track's or part's effect slot is its tracks[slot]. ----

    // The one-parameter op: ramps between the values set in the bars (TileGrid.interpolateBytes).
    public void setTrackPan(int param, int track) {
        // Each forward passes position and the target grid's own colCount, so the op spans every
        // active bar.
        tracks[track].interpolateBytes(param, position, tracks[track].colCount);
    }

    public void setMidiLevel(int param, int part) {
        midiTracks[part].interpolateBytes(param, position, midiTracks[part].colCount);
    }

    public void setSendVolume(int param, int send) {
        sendTracks[send].interpolateBytes(param, position, sendTracks[send].colCount);
    }

    public void setOutputVolume(int param) {
        output.interpolateBytes(param, position, output.colCount);
    }

    public void setTrackVolume(int param, int track, int slot) {
        // colCount comes from the slot's grid itself, not from the track.
        TileGrid grid = tracks[track].tracks[slot];
        grid.interpolateBytes(param, position, grid.colCount);
    }

    public void setMidiTrackVolume(int param, int part, int slot) {
        TileGrid grid = midiTracks[part].tracks[slot];
        grid.interpolateBytes(param, position, grid.colCount);
    }

    // The mixer page's track actions on a track's or part's first target: the primary one fades
    // it in over the active bars (0 up to its highest value), the secondary one fades it out.
    public void applyPrimary(int param, int track) {
        tracks[track].moveMaxToEnd(param, position, tracks[track].colCount);
    }

    public void applySecondary(int param, int track) {
        tracks[track].moveMaxToStart(param, position, tracks[track].colCount);
    }

    public void applySynthPrimary(int param, int part) {
        midiTracks[part].moveMaxToEnd(param, position, midiTracks[part].colCount);
    }

    public void applySynthSecondary(int param, int part) {
        midiTracks[part].moveMaxToStart(param, position, midiTracks[part].colCount);
    }

    // The target's value as the actions' confirm message shows it: its base value, "-" unset.
    public String drumPartName(int param, int track) {
        return baseValueText(tracks[track], param);
    }

    public String synthPartName(int param, int part) {
        return baseValueText(midiTracks[part], param);
    }

    private static String baseValueText(TileGrid grid, int param) {
        byte[] base = grid.baseBytes;
        // Shows "-" when there is no base array, the parameter lies past its end or its value is
        // the unset -128; otherwise the signed byte, so -5 shows as -5.
        return base == null || param >= base.length || base[param] == -128 ? "-" : String.valueOf(base[param]);
    }

    // Waveform into the master parameters, and the same for a track or part under the copy
    // dialog's names.
    public void scheduleMaster(int param, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        output.applyWaveform(param, position, output.colCount, table, sparse, maxMods, false, 0, selected);
    }

    /**
     * This overload and the jitter one below share a name and differ only in parameter types;
     * renderMidiSpecial does the same.
     */
    public void renderTrackB(int param, int track, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        scheduleTrack(param, track, table, sparse, selected, maxMods);
    }

    public void renderMidiSpecial(int param, int part, WaveTable table, int sparse, boolean[] selected, int maxMods) {
        scheduleSpecial(param, part, table, sparse, selected, maxMods);
    }

    // Random offsets of up to percent of the low..high range around the current values
    // (TileGrid.jitter).
    public void renderTrackB(int param, int track, int percent, int low, boolean[] selected, int high) {
        // The parameters run low, selected, high, while jitter is called with low, high, false, 0,
        // selected.
        tracks[track].jitter(param, position, tracks[track].colCount, percent, low, high, false, 0, selected);
    }

    public void renderMidiSpecial(int param, int part, int percent, int low, boolean[] selected, int high) {
        midiTracks[part].jitter(param, position, midiTracks[part].colCount, percent, low, high, false, 0, selected);
    }

    public void renderMidiB(int param, int send, int percent, int low, boolean[] selected, int high) {
        // Works on sendTracks[send], not on a part.
        sendTracks[send].jitter(param, position, sendTracks[send].colCount, percent, low, high, false, 0, selected);
    }

    public void renderOutput(int param, int percent, int low, boolean[] selected, int high) {
        // Takes no slot or index argument, since the song has a single output grid.
        output.jitter(param, position, output.colCount, percent, low, high, false, 0, selected);
    }
}
