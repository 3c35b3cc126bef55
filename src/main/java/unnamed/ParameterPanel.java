package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.ReleaseAware;
import com.jalvilix.audio.composer.SequencerEvent;

/**
 * The running engine of this variant and the hub the screens talk to. It holds the song slots
 * (PlaybackEngine.patterns) and plays the selected song: each audio block getController steps the
 * grids of the song's tracks and parts at the song tempo and hands their events to the output
 * core. The send methods route parameter values to the instruments and effects of the output core;
 * the bind methods keep the views of the pages in step with the transport and the selection.
 */
public class ParameterPanel extends PlaybackEngine
        implements Controllable, ProgressListener, MidiEventListener, ProcessorListener {

    // Set while an activity of the app is in front (GstBaseActivity.onStart/onStop)
    public static boolean globalFlagStatic;

    // ---- settings read at start-up and by the activities ----
    public boolean aftertouchEnabled;
    public boolean chainEnhanced;
    public boolean skipRestore;
    public String patchName;
    public String patchPath;

    // ---- transport ----
    public boolean playing;
    public boolean globalFlag;
    public boolean inputLocked;
    public boolean tempoLinked;
    public boolean tempoLocked;
    public boolean takeEnabled;
    public boolean loopEnabled = true;
    public boolean metronomeOn;
    public Metronome metronome;
    // The tempo page's step in BPM (1, 5 or 10)
    public int tempoStep = 1;
    public boolean previewEnabled = true;
    public boolean previewPlaying;
    public boolean recordArmed;
    public boolean recordActive;
    public boolean wasRecordingFlag;
    // Range of the tempo nudge in percent (prefs "bpmPitchRangePercent")
    public int presetIndex = 50;
    public int currentStep;
    public int currentPage;
    public int rowCount = 1;
    public long framesToNextStep;
    public int framesPlayed;

    // ---- selection ----
    public int activeChannel;
    public int currentBank;
    public int bankMode;
    public int bankIndex3;
    public int selectedIndex;
    public int selectedPart;
    public int selectedMix;
    public int selectedTrack;
    public int mutatedTrack;
    public int pageIndex3;
    // The pattern page's pending actions; the next slot tapped is their target
    public int pendingIndex = -1;
    public int pendingPart = -1;
    public int pendingLoad = -1;
    public int pendingMix = -1;
    public int editedPattern = -1;
    // A song switch asked for while playing waits for the end of the song's last bar
    public int queuedSlot = -1;
    // The take of the arrangement that plays in song mode
    public int arrangementPos;
    public int selectedPattern;
    public int scheduleLength = 1;
    public int listPosition;
    public int menuPosition;
    public boolean suppressCompletion;
    public boolean stepsEnabled = true;
    public int[] selectedSlots;
    public int coarseOffset;
    public boolean labelVisible;
    public boolean altProgressMode;
    public boolean keyTracking;
    public boolean bufferedFlag;
    public boolean busy;
    public boolean dirty;
    public boolean initialized;
    public boolean suspended;
    public boolean[] centerToggles = new boolean[3];
    // The pattern copied by a pending copy, and the steps selected for copies
    public PatternInfo pendingCopy;
    public SelectionModel selectedSteps = new SelectionModel(64);
    public String projectName = "";
    public String projectSource;
    public String patternSetPath;

    // ---- clipboard for track, part and song copies ----
    public Mixer clipboardSong;
    public int clipboardIndex = -1;
    public int clipboardType = -1;
    public CopyOptions copyOptions;
    public CompositeToggleState copyState;
    // The bars a part copy takes (all without), and the step selection of a song copy
    public int[] copySteps;
    public int[] patternSteps;

    // ---- audio ----
    public ResampledAudioSource source;
    public final ObjectArrayList blockEvents = new ObjectArrayList(SequencerEvent.class, 64);
    public final StreamCursor cursor = new StreamCursor(blockEvents);
    // The thread an export renders on; the output thread waits in getController meanwhile
    public volatile Thread exportThread;
    public boolean outputWaiting;
    public Handler uiHandler;
    public Handler handler;
    public final MidiInput midiInput = new MidiInput();
    public AudioExporter.ExportSettings capturedSample;
    public ValueListener saveListener;
    public int progressValue;

    // ---- views bound by the pages ----
    public ToggleButtonController transport;
    public Controller gainView;
    public KeyboardPanel keyboard;
    public KeyboardPanel altPanel;
    public KeyboardPanel footerOverlay;
    public BottomButtons bottomButtons;
    public HeaderButtons headerButtons;
    public HeaderButtons muteButtons;
    public TransportButtons rowButtons;
    public VolumeControl volumeA;
    public VolumeControl volumeB;
    public ButtonHolder[] stepRows;
    public ControlPanelView2[] effectPanels;
    public ToggleViewHolder masterPanel;
    public OscillatorControls oscControls;
    public ComboHolder comboControls;
    public ToggleButtonState[] sliderRows;
    public ControlPanel3 volumePanel;
    // The mixer page: its mode (0: drum tracks 1-12, 1: drum tracks 13-24, 2: synth parts), its
    // channel strips, the master strip and the open effect, primary and secondary panels (0: drum,
    // 1: synth)
    public int mode;
    public ChannelStrip[] channelStrips;
    public MasterStrip masterStrip;
    public ToggleStateHandler effectHeader;
    public ControlPanelView2[] effectRows;
    public int effectMode;
    public final ToggleSeekPanel[][] primaryBands = new ToggleSeekPanel[2][];
    public final ToggleSeekControl[] primaryControls = new ToggleSeekControl[2];
    public final ToggleStateHandler[] secondaryPanels = new ToggleStateHandler[2];
    public final int[] gridChannel = {-1, -1};
    // The bars a scheduled waveform is written into (Mixer.scheduleTrack): all of them
    public boolean[] mixerFlags = filled(64);
    public ChannelStrip[] trackStrips;
    // The step LEDs of the page in front, and its position label
    public Channel[] stepLeds;
    public GridHandler positionLabel;
    public LedgerView patternView;
    // The step and bar the LEDs show
    public int shownStep = -1;
    public int shownPage;
    public final Runnable stepLedUpdater = new Runnable() {
        @Override
        public void run() {
            showStep();
        }
    };
    public final Runnable viewRefresher = new Runnable() {
        @Override
        public void run() {
            ParameterPanel.this.updateKnobs();
        }
    };

    /**
     * The incoming MIDI routing of the screens: where notes go (the selected part or the drum
     * tracks), and the notes held from the keyboards.
     */
    public class MidiInput {
        public int noteMode;
        public int route;
        public final boolean[] held = new boolean[128];
        // MIDI learn: the next note or control change goes to this handler as a message (what:
        // key or controller, arg1: port, arg2: channel) instead of playing
        public Handler noteLearner;
        public Handler controlLearner;

        /** Hands a learned note or controller to handler; false without a learn waiting. */
        public boolean learn(boolean note, int value, int port, int channel) {
            Handler h = note ? noteLearner : controlLearner;
            if (h == null) {
                return false;
            }
            if (note) noteLearner = null;
            else controlLearner = null;
            h.sendMessage(h.obtainMessage(value, port, channel));
            return true;
        }

        /** Releases every held note. */
        public void clearQueue() {
            for (int key = 0; key < held.length; key++) {
                if (held[key]) {
                    held[key] = false;
                    noteOff(selectedPart, (byte) key, true, false);
                }
            }
        }

        public void setNoteMode(int mode) {
            clearQueue();
            noteMode = mode;
        }

        public void setMidiRoute(int route) {
            clearQueue();
            this.route = route;
        }

        /** Moves the MIDI input on to the next part. */
        public void nextTrack() {
            clearQueue();
            Mixer song = getCurrentPattern();
            int parts = song.midiTracks.length;
            if (parts > 0) {
                selectTrack((selectedPart + 1) % parts, true, false);
            }
        }
    }

    /** The name of a song slot, as the slot dialogs list them. */
    public static class SlotName {
        public String a;

        public SlotName(String name) {
            this.a = name;
        }
    }

    /** The grids of the current song as the linked faders see them. */
    public static class GridState {
        public TrackStateBase[] tracks;
        public NoteGridEditor[] grids;
    }

    /** The synth parts of the current song as the sample dialogs see them. */
    public static class PartBank {
        public PlayerPart[] channels;
    }

    /**
     * The master snapshot of the current song. applyOption takes a master parameter's present
     * value into it: 1 is the tempo (bytes 1 and 2), any other the parameter's byte.
     */
    public class PatchState {
        public PatchSnapshot snapshot;

        public void applyOption(int param) {
            PatchSnapshot snap = snapshot;
            if (snap == null) return;
            if (snap.baseBytes == null) {
                snap.initBaseData();
            }
            byte[] bytes = snap.baseBytes;
            if (param == 1 && bytes.length > 2) {
                short tempo = ShortFloatCodec.toShort(getTempo());
                bytes[1] = ShortFloatCodec.lowByte(tempo);
                bytes[2] = ShortFloatCodec.highByte(tempo);
            } else if (param >= 0 && param < bytes.length) {
                bytes[param] = currentPattern.getLow(param);
            }
        }
    }

    private static boolean[] filled(int n) {
        boolean[] flags = new boolean[n];
        java.util.Arrays.fill(flags, true);
        return flags;
    }

    public ParameterPanel() {
        eventBuffer = new ObjectPool(64, SequencerEvent.class);
        resetPatternFlags();
        currentPattern = patterns[0];
        currentSlot = 0;
        rowCount = currentPattern.position;
        bindSong(currentPattern);
    }

    /** The song that plays from now on, bound to the instruments. */
    private void setCurrent(Mixer song) {
        currentPattern = song;
        channel = song.tracks.length + selectedPart;
        bindSong(song);
    }

    /**
     * Binds the tracks and parts of a song to the instrument modules of their channels (tracks
     * first, then parts) and gives them an event pool: the module's, else the engine's. Songs are
     * built and read unbound; the one that plays is bound here.
     */
    public void bindSong(Mixer song) {
        // Every grid holds the steps of the song's bars
        song.setPosition(song.position);
        int n = song.tracks.length;
        for (int c = 0; c < n + song.midiTracks.length; c++) {
            TrackBase t = c < n ? song.tracks[c] : song.midiTracks[c - n];
            AudioModule m = moduleOf(c);
            if (m != null && t.settings != m) {
                t.settings = m;
                t.palette = m.eventBuffer;
            }
            if (t.palette == null) {
                t.palette = eventBuffer;
            }
            // The track's insert effect tracks drive the instrument's insert effects
            if (t.tracks != null) {
                for (int i = 0; i < t.tracks.length; i++) {
                    ParamEffect fx = t.tracks[i];
                    EfxProvider insert = insertOf(c, i);
                    if (fx != null && insert != null && fx.host != insert) {
                        fx.host = insert;
                        fx.palette = insert.eventBuffer;
                    }
                }
            }
        }
    }

    /** A track plays once it is bound to an instrument and its effects to theirs. */
    private static boolean isBound(TrackBase t) {
        if (t.settings == null || t.palette == null) return false;
        if (t.tracks != null) {
            for (ParamEffect fx : t.tracks) {
                if (fx != null && (fx.host == null || fx.palette == null)) return false;
            }
        }
        return true;
    }

    /**
     * Pushes a song's stored values to the engine: the tracks and parts that are bound to an
     * instrument module and hold their values, the effect tracks that hold theirs, the master
     * snapshot and the global parameters. Until then a track has nothing to push to.
     */
    public void sendSong(Mixer song) {
        bindSong(song);
        for (Entity t : song.tracks) {
            if (isBound(t) && t.baseBytes != null && t.altBytes != null) t.refresh();
        }
        for (PlayerPart p : song.midiTracks) {
            if (isBound(p) && p.baseBytes != null && p.altBytes != null) p.refresh();
        }
        // The send and master effects take the song's effect before its values
        for (ParameterSequencer fx : song.sendTracks) {
            if (fx.host != null && fx.baseBytes != null && fx.altBytes != null) fx.syncWithHost();
        }
        for (ParameterSequencer fx : song.returnTracks) {
            if (fx.host != null && fx.baseBytes != null && fx.altBytes != null) fx.syncWithHost();
        }
        song.session.ensureDefaults2();
        song.output.refresh();
        sendTempo();
    }

    /** The play tempo goes to the instruments (tempo-synced LFOs, arpeggiator) and the effects. */
    public void sendTempo() {
        AudioOutputCore core = ServiceHolder.session;
        if (core == null) return;
        float bpm = playTempo();
        for (Instrument instrument : core.instruments) {
            if (instrument.module != null) instrument.module.setTempo(bpm);
        }
        for (EfxProvider fx : core.processors) fx.setGain(bpm);
        for (EfxProvider fx : core.sendProcessors) fx.setGain(bpm);
        for (EfxProvider fx : core.masterProcessors) fx.setGain(bpm);
    }

    // =========================================================================
    // Song slots
    // =========================================================================

    public Mixer getMixer() {
        return currentPattern;
    }

    public Mixer getCurrentPattern() {
        return currentPattern;
    }

    public Mixer getCurrentBoard() {
        return currentPattern;
    }

    public Mixer getSong() {
        return currentPattern;
    }

    public int getCurrentPatternIndex() {
        return currentSlot;
    }

    public int getEditedPatternIndex() {
        return editedPattern >= 0 ? editedPattern : currentSlot;
    }

    /** The song of a slot; with create an empty slot gets an empty song. */
    public Mixer getPattern(int slot, boolean create) {
        if (create && patterns[slot] == null) {
            patterns[slot] = createEmptySong();
        }
        return patterns[slot];
    }

    public Mixer getPattern(int slot) {
        return getPattern(slot, true);
    }

    public Mixer getPatternAt(int slot) {
        return getPattern(slot, true);
    }

    public Mixer getBoard(int slot, boolean create) {
        return getPattern(slot, create);
    }

    /** The song of slot, or the playing one when slot is out of range. */
    public Mixer getPatternOrCurrent(int slot, boolean create) {
        if (slot < 0 || slot >= patterns.length) {
            return currentPattern;
        }
        return getPattern(slot, create);
    }

    public SlotName Y0(int slot) {
        Mixer song = slot >= 0 && slot < patterns.length ? patterns[slot] : null;
        return new SlotName(song != null ? song.name : null);
    }

    public Mixer createEmptyPattern() {
        return createEmptySong();
    }

    public void resetPattern(Mixer song, int slot) {
        replacePatternSlot(song, slot);
        if (slot == currentSlot) {
            setCurrent(song);
        }
    }

    public void loadPattern(int slot) {
        switchTo(slot, true, true);
    }

    /** The open pattern set as its file holds it: the songs and the arrangement. */
    public ProgramData getPatternSet() {
        ProgramData set = new ProgramData();
        set.readFrom(this);
        return set;
    }

    public GridState getState() {
        GridState state = new GridState();
        state.tracks = currentPattern.tracks;
        state.grids = currentPattern.midiTracks;
        return state;
    }

    public PartBank getSelectedBank() {
        PartBank bank = new PartBank();
        bank.channels = currentPattern.midiTracks;
        return bank;
    }

    public PatchState getPatchHolder() {
        PatchState holder = new PatchState();
        holder.snapshot = currentPattern.session;
        return holder;
    }

    public MidiInput getMidiHandler() {
        return midiInput;
    }

    /**
     * Makes slot the playing song. While playing, a switch that is not asked for now waits for
     * the end of the song's last bar (playStep takes it there).
     */
    public void switchTo(int slot, boolean now, boolean refresh) {
        if (playing && !now) {
            queuedSlot = slot;
            return;
        }
        queuedSlot = -1;
        currentSlot = slot;
        selectedPattern = slot;
        setCurrent(getPattern(slot, true));
        rowCount = currentPattern.position;
        if (currentPage >= rowCount) {
            currentPage = 0;
        }
        sendSong(currentPattern);
        if (refresh) {
            refreshAll();
        }
    }

    public void setPatternSlot(int slot) {
        switchTo(slot, !playing, true);
    }

    public void setCurrentSlot(int slot) {
        selectedIndex = slot;
        refresh();
    }

    public void setSelectedSlot(int slot) {
        selectedIndex = slot;
    }

    /** The pending copy: the copy source goes into slot with what its dialog's boxes chose. */
    public void restorePattern(int slot) {
        if (pendingIndex >= 0 && pendingIndex != slot) {
            if (copyOptions == null && copyState == null) {
                setSelectedSlots(new int[] {slot});
            } else {
                pastePatterns(new int[] {slot}, null);
            }
        }
        pendingIndex = -1;
        pendingCopy = null;
    }

    /** The pending swap: the songs of slot pendingIndex and slot change places. */
    public void swapPatterns(int slot) {
        int from = pendingIndex >= 0 ? pendingIndex : currentSlot;
        Mixer other = getPattern(slot, true);
        patterns[slot] = getPattern(from, true);
        patterns[from] = other;
        setCurrent(getPattern(currentSlot, true));
        pendingIndex = -1;
        bufferedFlag = false;
        markDirty();
    }

    public void clearPatterns() {
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = null;
        }
        resetPatternFlags();
        setCurrent(patterns[currentSlot]);
    }

    public boolean hasPendingPatternSwitch() {
        return pendingMix >= 0;
    }

    public boolean hasPendingIndex() {
        return pendingIndex >= 0;
    }

    public boolean hasPendingPart() {
        return pendingPart >= 0;
    }

    public boolean hasPendingLoad() {
        return pendingLoad >= 0;
    }

    public boolean hasAnyPending() {
        return hasPendingIndex() || hasPendingPart() || hasPendingLoad() || hasPendingPatternSwitch();
    }

    public void clearAllPending() {
        pendingIndex = -1;
        pendingPart = -1;
        pendingLoad = -1;
        pendingMix = -1;
        pendingCopy = null;
    }

    // ---- the pattern page's pending copies: the tapped slot is the target ----

    /** Sample track mutatedTrack of the playing song goes to the same track of slot. */
    public void copyParts(int slot) {
        Mixer target = getPattern(slot, true);
        int t = mutatedTrack;
        if (t >= 0 && t < target.tracks.length && target != currentPattern) {
            target.tracks[t].copyFrom(currentPattern.tracks[t], false, t);
            markDirty();
        }
        pendingPart = -1;
    }

    /** Synth part selectedPart of the playing song goes to the same part of slot. */
    public void copySelection(int slot) {
        Mixer target = getPattern(slot, true);
        int p = selectedPart;
        if (p >= 0 && p < target.midiTracks.length && target != currentPattern) {
            target.midiTracks[p].copyStateFrom(currentPattern.midiTracks[p], false, false, target.tracks.length + p);
            markDirty();
        }
        pendingLoad = -1;
    }

    /** The mix (sends, master effects and master settings) of slot selectedMix goes to slot. */
    public void copyTrack(int slot) {
        Mixer from = getPattern(selectedMix, true);
        Mixer target = getPattern(slot, true);
        if (from != target) {
            copyMix(from, target, slot == currentSlot);
            markDirty();
        }
        pendingMix = -1;
    }

    private static void copyMix(Mixer from, Mixer to, boolean send) {
        for (int i = 0; i < to.sendTracks.length && i < from.sendTracks.length; i++) {
            ((ParameterSequencer) to.sendTracks[i]).copyFrom(from.sendTracks[i], send, i, -1);
        }
        for (int i = 0; i < to.returnTracks.length && i < from.returnTracks.length; i++) {
            ((ParameterSequencer) to.returnTracks[i]).copyFrom(from.returnTracks[i], send, i, -1);
        }
        to.session.copyFrom(from.session, send);
        to.output.applyState(from.output);
        to.volume = from.volume;
    }

    /**
     * Copies song from into song to: the song header first (so to has all of from's bars) and the
     * mix, then every track and part, or with parts only those whose flag is set.
     */
    private static void copySong(Mixer from, Mixer to, boolean[] parts, boolean send) {
        if (parts == null) {
            copySongHeader(from, to);
            copyMix(from, to, send);
        }
        int tracks = Math.min(from.tracks.length, to.tracks.length);
        for (int i = 0; i < tracks; i++) {
            if (parts == null || (i < parts.length && parts[i])) {
                copyTrackSteps(from, to, i, send);
            }
        }
        int base = to.tracks.length;
        int synths = Math.min(from.midiTracks.length, to.midiTracks.length);
        for (int i = 0; i < synths; i++) {
            if (parts == null || (base + i < parts.length && parts[base + i])) {
                copyPartNotes(from, to, i, send);
            }
        }
    }

    // ---- copies of tracks and parts between songs (copy dialogs) ----

    /** Drum track i of from goes to track i of to: its sound and its steps. */
    private static void copyTrackSteps(Mixer from, Mixer to, int i, boolean send) {
        to.tracks[i].copyFrom(from.tracks[i], send, i);
        SequenceCopier.copyDataArrays(from.tracks[i], to.tracks[i], 0, false, -1, null);
    }

    /** Synth part i of from goes to part i of to: its sound and its notes. */
    private static void copyPartNotes(Mixer from, Mixer to, int i, boolean send) {
        to.midiTracks[i].copyStateFrom(from.midiTracks[i], send, false, to.tracks.length + i);
        SequenceCopier.copyDataArrays(from.midiTracks[i], to.midiTracks[i], 0, false, -1, null);
    }

    /** Keeps the playing song before an edit so a paste can read it. */
    public void prepareEdit() {
        prepareEdit(false, true);
    }

    /** Starts an edit of the songs: with stop the transport stops first. */
    public void prepareEdit(boolean stop, boolean keepSource) {
        if (stop) {
            stopPlayback(false);
        }
        if (!keepSource || clipboardSong == null) {
            clipboardSong = currentPattern;
        }
    }

    public void beginEdit() {
        suppressCompletion = false;
        flushState();
    }

    /**
     * The part copy dialog's copy: synth part index of the playing song goes to the clipboard,
     * with the bars in positions only (all bars without). mode tells whether the source and the
     * destination are chosen by pages; the four flags are the dialog's part options.
     */
    public void copyTrack(int index, int mode, boolean notes, boolean params, boolean effects, boolean names, int[] positions) {
        clipboardSong = currentPattern;
        clipboardIndex = index;
        clipboardType = mode;
        copySteps = positions;
    }

    /** Copies synth part index of the playing song into the same part of every other slot. */
    public void copyTrackToAll(int index, int mode, boolean notes, boolean params, boolean effects, boolean names) {
        copyTrack(index, mode, notes, params, effects, names, null);
        for (int slot = 0; slot < patterns.length; slot++) {
            if (slot != currentSlot) {
                copyInto(getPattern(slot, true), index, false);
            }
        }
        markDirty();
    }

    /** The copied part overwrites synth part index of the playing song. */
    public void overwriteTrack(int index, int mode, boolean notes, boolean params, boolean effects, boolean names) {
        copyInto(currentPattern, index, true);
        markDirty();
    }

    /** Pastes the copied part into synth part index of the slots (the playing song without). */
    public void pasteTrack(int index, int[] slots) {
        if (clipboardSong == null || clipboardIndex < 0) {
            return;
        }
        if (slots == null) {
            copyInto(currentPattern, index, true);
        } else {
            for (int slot : slots) {
                if (slot >= 0 && slot < patterns.length) {
                    copyInto(getPattern(slot, true), index, slot == currentSlot);
                }
            }
        }
        markDirty();
    }

    /**
     * The clipboard part into part index of target: whole, or only the copied bars. Copying a part
     * onto itself changes nothing.
     */
    private void copyInto(Mixer target, int index, boolean send) {
        Mixer from = clipboardSong != null ? clipboardSong : currentPattern;
        int src = clipboardIndex >= 0 ? clipboardIndex : index;
        if ((target == from && src == index) || index < 0 || index >= target.midiTracks.length || src >= from.midiTracks.length) {
            return;
        }
        PlayerPart to = target.midiTracks[index];
        PlayerPart part = from.midiTracks[src];
        int[] bars = copySteps;
        if (bars == null) {
            to.copyStateFrom(part, send, false, target.tracks.length + index);
            return;
        }
        for (int bar : bars) {
            if (bar >= 0 && bar < part.cells.length && bar < to.cells.length && part.cells[bar] != null) {
                NoteSlot[] row = part.cells[bar];
                NoteSlot[] copy = new NoteSlot[row.length];
                for (int i = 0; i < row.length; i++) {
                    copy[i] = row[i] != null ? row[i].copy() : null;
                }
                to.cells[bar] = copy;
            }
        }
        to.modified = true;
    }

    public void refreshTracks() {
        sendSong(currentPattern);
        refreshAll();
    }

    public void updateViews() {
        refreshAll();
    }

    // ---- copies of whole songs (pattern copy dialogs) ----

    public void resetCopyState() {
        clipboardSong = null;
        copyOptions = null;
        copyState = null;
        copySteps = null;
    }

    /**
     * The song of slot index is the copy source, pending till a paste; options pick what a paste
     * takes.
     */
    public void setCopySource(int index, CopyOptions options) {
        clipboardSong = getPattern(index, true);
        clipboardIndex = index;
        pendingIndex = index;
        copyOptions = options;
        copyState = null;
    }

    /** Pastes the copy source into slots targets, or into every other slot with null. */
    public void pasteTo(int[] targets) {
        pastePatterns(targets, null);
    }

    /**
     * The song of slot source is the copy source, pending till a paste; state flags pick its
     * tracks and parts.
     */
    public void copyPattern(int source, CompositeToggleState state, int[] steps) {
        clipboardSong = getPattern(source, true);
        clipboardIndex = source;
        pendingIndex = source;
        copyState = state;
        copyOptions = null;
        patternSteps = steps;
    }

    public void copyPatternSecondary(int source, CompositeToggleState state) {
        copyPattern(source, state, null);
    }

    /** The playing song overwrites the song of slot target. */
    public void overwritePattern(int target, CompositeToggleState state) {
        copyPattern(currentSlot, state, null);
        pastePatterns(new int[] {target}, null);
    }

    /**
     * Pastes the copy source into targets (null: every other slot); done runs per slot. Nothing
     * stays pending.
     */
    public void pastePatterns(int[] targets, Callback done) {
        Mixer from = clipboardSong;
        if (from == null) {
            return;
        }
        boolean[] parts = copyState != null ? copyFlags(copyState) : null;
        for (int slot = 0; slot < patterns.length; slot++) {
            if (targets != null && !contains(targets, slot)) continue;
            Mixer to = getPattern(slot, true);
            if (to != from) {
                if (copyOptions != null) {
                    copyByOptions(from, to, copyOptions, slot == currentSlot);
                } else if (copyState != null) {
                    SequenceCopier.copySongState(from, to, copyState, null);
                } else {
                    copySong(from, to, parts, slot == currentSlot);
                }
            }
            if (done != null) {
                done.invoke();
            }
        }
        pendingIndex = -1;
        markDirty();
    }

    /**
     * A song copy by the five options of the copy dialog: A the drum tracks, B the synth parts, C
     * the send and master effect tracks, D the master snapshot and global parameters, E the song
     * header (tempo, swing, bars, name), first so that to has all of from's bars.
     */
    private static void copyByOptions(Mixer from, Mixer to, CopyOptions o, boolean send) {
        if (o.flagE) {
            copySongHeader(from, to);
        }
        if (o.flagA) {
            for (int i = 0; i < Math.min(from.tracks.length, to.tracks.length); i++) {
                copyTrackSteps(from, to, i, send);
            }
        }
        if (o.flagB) {
            for (int i = 0; i < Math.min(from.midiTracks.length, to.midiTracks.length); i++) {
                copyPartNotes(from, to, i, send);
            }
        }
        if (o.flagC) {
            for (int i = 0; i < to.sendTracks.length && i < from.sendTracks.length; i++) {
                ((ParameterSequencer) to.sendTracks[i]).copyFrom(from.sendTracks[i], send, i, -1);
            }
            for (int i = 0; i < to.returnTracks.length && i < from.returnTracks.length; i++) {
                ((ParameterSequencer) to.returnTracks[i]).copyFrom(from.returnTracks[i], send, i, -1);
            }
        }
        if (o.flagD) {
            to.session.copyFrom(from.session, send);
            to.output.applyState(from.output);
            to.volume = from.volume;
        }
    }

    /** The song header: tempo, swing, bars, name; to gets all of from's bars. */
    private static void copySongHeader(Mixer from, Mixer to) {
        to.tempo = from.tempo;
        to.swing = from.swing;
        to.limit = from.limit;
        to.spread = from.spread;
        to.name = from.name;
        to.label = from.label;
        to.setPosition(from.position);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    /** The twelve flags of the copy options, one a track. */
    private static boolean[] copyFlags(CompositeToggleState s) {
        return new boolean[] {s.stateFlag1, s.stateFlag2, s.stateFlag3, s.stateFlag4, s.stateFlag5, s.stateFlag6,
                s.stateFlag7, s.stateFlag8, s.stateFlag9, s.stateFlag10, s.stateFlag11, s.stateFlag12};
    }

    /** The song of slot position is emptied. */
    public void clearPattern(int position) {
        resetPattern(createEmptySong(), position);
        markDirty();
    }

    public void refreshPattern(int position) {
        if (position == currentSlot) {
            sendSong(currentPattern);
        }
        refreshAll();
    }

    public void updateStatus() { postRefresh(); }
    public void updateControls() { postRefresh(); }
    public void refreshViews() { refreshAll(); }
    public void refreshControls() { updateKnobs(); }

    // ---- the pattern copy dialogs: a source song with the groups to copy, then the targets ----

    // The groups of a song copy (0: drum tracks, 1: synth parts, 2: the mix) and the copy's flag
    // (the song header goes along)
    public int[] copyGroups;
    public boolean copyHeader;

    /** Clears the song copy's source. */
    public void clearSelection() {
        clipboardSong = null;
        copyGroups = null;
        selectedSlots = null;
    }

    /** The song of slot code is the copy source, pending till a paste; flags name the groups copied. */
    public void assignSlots(int code, FlaggedArray flags) {
        busy = true;
        clipboardSong = getPatternOrCurrent(code, true);
        clipboardIndex = code;
        pendingIndex = code;
        copyOptions = null;
        copyState = null;
        copyGroups = flags != null ? flags.values : null;
        copyHeader = flags != null && flags.flag;
        busy = false;
    }

    /** Pastes the copy source into the slots (every other slot with null). Nothing stays pending. */
    public void setSelectedSlots(int[] slots) {
        selectedSlots = slots;
        Mixer from = clipboardSong;
        if (from == null) {
            return;
        }
        busy = true;
        for (int slot = 0; slot < patterns.length; slot++) {
            if (slots != null && !contains(slots, slot)) continue;
            Mixer to = getPattern(slot, true);
            if (to != from) {
                copyGroups(from, to, copyGroups, copyHeader, slot == currentSlot);
            }
        }
        busy = false;
        pendingIndex = -1;
        markDirty();
    }

    /**
     * Copies the groups of from (0: drum tracks, 1: synth parts, 2: the mix) into to, after the
     * header.
     */
    private static void copyGroups(Mixer from, Mixer to, int[] groups, boolean header, boolean send) {
        if (header) {
            copySongHeader(from, to);
        }
        int tracks = Math.min(from.tracks.length, to.tracks.length);
        int parts = Math.min(from.midiTracks.length, to.midiTracks.length);
        if (groups == null || contains(groups, 0)) {
            for (int i = 0; i < tracks; i++) {
                copyTrackSteps(from, to, i, send);
            }
        }
        if (groups == null || contains(groups, 1)) {
            for (int i = 0; i < parts; i++) {
                copyPartNotes(from, to, i, send);
            }
        }
        if (groups == null || contains(groups, 2)) {
            copyMix(from, to, send);
        }
    }

    /** The slot dialogs' copy: j2 clears the source, r1 sets it, i0 pastes into the slots. */
    public void j2() {
        clearSelection();
    }

    public void r1(int sourceSlot, IntArrayFlag groups) {
        assignSlots(sourceSlot, new FlaggedArray(groups.values, groups.flag));
    }

    public void i0(int[] indices) {
        setSelectedSlots(indices);
    }

    /** Before a copy: playback may stop (stop) and the views catch up (notify). */
    public void o4(boolean stop, boolean notify) {
        prepareEdit(stop, false);
        if (notify) {
            postRefresh();
        }
    }

    public void updateState(boolean stop, boolean notify) {
        o4(stop, notify);
    }

    public void onListPosition(int position) {
        listPosition = position;
    }

    public void onMenuPosition(int position) {
        menuPosition = position;
    }

    /**
     * Imports a MIDI file into the song slots, moved by first bars (bars before A-01 are dropped):
     * its bars fill song after song, each song taking as many bars as it has. A MIDI track marked
     * for drums (hasFlag) goes onto the drum tracks, one track a drum key in the order the keys
     * first sound; a track given a part (pendingIndex) into that synth part, each note on its
     * nearest step (four a beat) with its length in steps. With tempo the songs take the file's
     * tempo, with names the parts the MIDI track names. Returns the number of songs the file needs
     * (more than fit are dropped).
     */
    public int importKit(PatternInfo file, boolean tempo, boolean names, int first) {
        Sequence seq = file.source;
        PatternEvent[] midiTracks = file.sections;
        int stepTicks = Math.max(1, seq.getResolution() / 4);
        float bpm = midiTracks.length > 0 ? MidiUtils.getTempo(midiTracks[0]) : -1f;
        int needed = 0;
        int[] drumKeys = filledInt(128, -1);
        int drumCount = 0;
        boolean[] filled = new boolean[patterns.length];
        for (int m = 0; m < file.count; m++) {
            PendingState2 target = file.slots[m];
            boolean drums = target.hasFlag;
            int part = target.pendingIndex;
            if (!drums && part < 0) continue;
            PatternEvent events = midiTracks[m];
            for (int i = 0; i < events.size(); i++) {
                TimestampedValue ev = events.get(i);
                if (!MidiUtils.isNoteOn(ev)) continue;
                ChannelEvent note = (ChannelEvent) ev.getValue();
                int key = note.getData1();
                long step = (ev.getTimestamp() + stepTicks / 2) / stepTicks;
                int perBar = stepsPerBar();
                int bar = (int) (step / perBar) + first;
                int col = (int) (step % perBar);
                if (bar < 0) continue;
                Mixer song0 = getPattern(0, true);
                int barsPerSong = Math.max(1, song0.position);
                int slot = bar / barsPerSong;
                needed = Math.max(needed, slot + 1);
                if (slot >= patterns.length) continue;
                Mixer song = getPattern(slot, true);
                if (!filled[slot]) {
                    // The grids get the steps of all of the song's bars
                    song.setPosition(song.position);
                    filled[slot] = true;
                }
                int page = bar % barsPerSong;
                if (drums) {
                    if (drumKeys[key] < 0 && drumCount < song.tracks.length) {
                        drumKeys[key] = drumCount++;
                    }
                    int t = drumKeys[key];
                    if (t < 0) continue;
                    NoteSlot cell = cellAt(song.tracks[t], page, col);
                    if (cell != null) {
                        cell.locked = true;
                        cell.level = (byte) note.getData2();
                    }
                } else if (part < song.midiTracks.length) {
                    NoteSlot cell = cellAt(song.midiTracks[part], page, col);
                    if (cell == null || findKey(cell, key) >= 0) continue;
                    TimestampedValue off = MidiUtils.findNoteOff(events, i + 1, key);
                    long ticks = off != null ? off.getTimestamp() - ev.getTimestamp() : stepTicks;
                    int length = (int) Math.max(1, Math.min(128, (ticks + stepTicks / 2) / stepTicks));
                    cell.add((short) length, (byte) key, (byte) note.getData2(), (byte) 0);
                    if (names && file.names[m] != null) {
                        song.midiTracks[part].customName = file.names[m];
                    }
                }
            }
        }
        // only the songs from the file's first bar on take its name and tempo
        int start = Math.max(0, first) / Math.max(1, getPattern(0, true).position);
        for (int slot = start; slot < needed && slot < patterns.length; slot++) {
            Mixer song = getPattern(slot, true);
            if (tempo && bpm > 0) {
                song.tempo = Math.max(20.0f, Math.min(999.0f, bpm));
            }
            song.name = file.encodedName;
        }
        pendingCopy = file;
        markDirty();
        return needed;
    }

    /** The step of a grid at bar page and column col, or null. */
    private static NoteSlot cellAt(TrackBase grid, int page, int col) {
        NoteSlot[][] cells = grid.cells;
        if (cells == null || page >= cells.length || cells[page] == null || col >= cells[page].length) return null;
        return cells[page][col];
    }

    /** The slot menu's sample rows are a full-version feature. */
    public boolean hidesSampleRows() {
        return AppLimits.isFeatureLocked();
    }

    /** The selected drum track of the selected song holds a sample. */
    public boolean hasActiveSample() {
        Mixer song = getPatternOrCurrent(selectedPattern, false);
        return song != null && selectedTrack >= 0 && selectedTrack < song.tracks.length
                && song.tracks[selectedTrack].getSlot() != null;
    }

    public void selectPosition(int position, boolean refresh) {
        selectedIndex = position;
        if (refresh) {
            refresh();
        }
    }

    public void bindVolumeSlider(ControlPanel3 panel) {
        volumePanel = panel;
    }

    // =========================================================================
    // Tracks and parts
    // =========================================================================

    public int getCurrentTrackIndex() {
        return selectedPart;
    }

    public int getCurrentTrack() {
        return selectedTrack;
    }

    public int getCurrentPart() {
        return selectedPart;
    }

    /** The sound module of the selected part: its instrument's, else the part's own; or null. */
    public AudioModule partSource() {
        AudioModule m = moduleOf(currentPattern.tracks.length + selectedPart);
        if (m == null && selectedPart >= 0 && selectedPart < currentPattern.midiTracks.length) {
            m = currentPattern.midiTracks[selectedPart].settings;
        }
        return m;
    }

    public void selectTrack(int index) {
        selectTrack(index, true, true);
    }

    /** Selects synth part index; the MIDI input then plays it. */
    public void selectTrack(int index, boolean refresh, boolean notify) {
        midiInput.clearQueue();
        selectedPart = index;
        channel = currentPattern.tracks.length + index;
        if (refresh) {
            refreshAll();
        }
    }

    /** The synth part the sequencer page edits (its track buttons select it). */
    public int selectedItem() {
        return selectedPart;
    }

    public static int getPrimarySlot(ParameterPanel panel) {
        return panel.selectedPart;
    }

    public static int getPrimarySlotOf(ParameterPanel panel) {
        return panel.selectedPart;
    }

    public static int getSecondarySlot(ParameterPanel panel) {
        return panel.selectedTrack;
    }

    public static int getSecondarySlotOf(ParameterPanel panel) {
        return panel.selectedTrack;
    }

    /** Sets parameter index of synth part part to value (stored with the part) and sends it live. */
    public void applyParamChange(int part, int index, byte value, boolean record, int step) {
        Mixer song = currentPattern;
        if (part < 0 || part >= song.midiTracks.length) return;
        AudioModule stored = song.midiTracks[part].settings;
        if (stored != null) {
            stored.setParameter(index, value);
        }
        sendModulation(song.tracks.length + part, index, value, -1, -1, true);
        if (record) {
            markDirty();
        }
    }

    /**
     * The first automation value of parameter id in track's grid over the song's bars, -128 when
     * no step sets it.
     */
    public byte getPadByte(int id, TrackBase track) {
        NoteSlot[][] cells = track.cells;
        if (cells == null) return -128;
        int bars = Math.min(cells.length, Math.max(1, currentPattern.position));
        for (int bar = 0; bar < bars; bar++) {
            NoteSlot[] row = cells[bar];
            if (row == null) continue;
            for (NoteSlot slot : row) {
                if (slot != null && slot.markers != null && id >= 0 && id < slot.markers.length && slot.markers[id] != -128) {
                    return slot.markers[id];
                }
            }
        }
        return -128;
    }

    /** The stored value of parameter id of track, -128 when it is unset. */
    public byte getStoredByte(int id, TrackBase track) {
        return track.settings != null ? track.settings.getLow(id) : -128;
    }

    public void updateSecondaryProgressAt(int id) {
        postRefresh();
    }

    public void setParameter(int slot, byte value, boolean record) {
        playDrum(slot, value, record);
    }

    /** Plays sample track track once at velocity. */
    public void playDrum(int track, byte velocity, boolean record) {
        Entity t = currentPattern.tracks[track];
        if (t.muted) return;
        queueNote(track, (byte) 60, velocity);
        sendNote(track, (byte) 60, velocity, -1, -1, true);
    }

    // Live notes being recorded: the step (bar * steps + step) each key started on, its velocity
    // and part; -1 while the key is not recorded
    private final int[] recordStart = filledInt(128, -1);
    private final byte[] recordVelocity = new byte[128];
    private final int[] recordPart = new int[128];

    private static int[] filledInt(int n, int value) {
        int[] a = new int[n];
        java.util.Arrays.fill(a, value);
        return a;
    }

    private int stepsPerBar() {
        return Math.max(1, currentPattern.limit * currentPattern.spread);
    }

    /**
     * While recording, a released live note is written into its part's grid at the step it
     * started on, as long as it was held (in steps, at least one).
     */
    private void recordNote(int part, byte key) {
        int start = recordStart[key];
        recordStart[key] = -1;
        Mixer song = currentPattern;
        if (start < 0 || part < 0 || part >= song.midiTracks.length) return;
        int perBar = stepsPerBar();
        int now = Math.max(0, shownPage) * perBar + Math.max(0, shownStep);
        int total = perBar * Math.max(1, song.position);
        int length = Math.max(1, Math.min(128, ((now - start) % total + total) % total));
        NoteSlot[][] cells = song.midiTracks[part].cells;
        int page = start / perBar;
        int col = start % perBar;
        if (cells != null && page < cells.length && cells[page] != null && col < cells[page].length && cells[page][col] != null) {
            cells[page][col].add((short) length, key, recordVelocity[key], (byte) 0);
            markDirty();
        }
    }

    /** A live note of synth part part: it sounds in the next block, goes out as MIDI and shows. */
    public void noteOn(int part, byte key, byte velocity, boolean live) {
        int ch = currentPattern.tracks.length + part;
        if (recording && playing && live) {
            recordStart[key] = Math.max(0, shownPage) * stepsPerBar() + Math.max(0, shownStep);
            recordVelocity[key] = velocity;
            recordPart[key] = part;
        }
        midiInput.held[key] = true;
        queueNote(ch, key, velocity);
        midiNote(ch, key, velocity);
        onChange(ch, key, true, live);
    }

    public void noteOff(int part, byte key, boolean live, boolean release) {
        int ch = currentPattern.tracks.length + part;
        if (recordStart[key] >= 0) {
            recordNote(recordPart[key], key);
        }
        midiInput.held[key] = false;
        queueNote(ch, key, (byte) 0);
        midiNote(ch, key, 0);
        onChange(ch, key, false, live);
    }

    public void enableTrackOption(int track, int option) {
        currentPattern.optionFlags[track] = true;
        sendFlag(track, option, (byte) 1, -1, -1, true);
    }

    public void disableTrackOption(int track, int option) {
        currentPattern.optionFlags[track] = false;
        sendFlag(track, option, (byte) 0, -1, -1, true);
    }

    public void enablePartOption(int part, int option) {
        sendExpression(part, option, (byte) 1, -1, -1, true);
    }

    public void disablePartOption(int part, int option) {
        sendExpression(part, option, (byte) 0, -1, -1, true);
    }

    public void setTrackParams(int track, int param, boolean send, boolean refresh, boolean record) {
        if (send && isBound(currentPattern.tracks[track])) {
            currentPattern.tracks[track].sendAll(track);
        }
        if (refresh) {
            refreshTrack(track);
        }
    }

    /** Selects effect type of send track seq. */
    public void releaseNote(ParameterSequencer seq, byte type, int paramId) {
        seq.host.selectEffect(type);
        sendControl(paramId, type, -1, -1, true);
        markDirty();
    }

    public void sendEffectParams(ControlPanelView2 panel, EfxProvider provider, boolean centered, boolean autoGain) {
        // setGain takes the effect's tempo: tempo-synced effects follow the song
        provider.setGain(playTempo());
        // the row shows the effect's values and whether it is on
        if (provider.hasEffect()) {
            if (panel.xyPad != null) panel.xyPad.setPosition(provider.getLow(0), provider.getLow(1));
            if (panel.primarySeekBar != null) panel.primarySeekBar.setProgress(provider.getLow(3));
            if (panel.secondarySeekBar != null) panel.secondarySeekBar.setProgress(provider.getLow(4));
        }
        if (panel.mainToggle != null) panel.mainToggle.setChecked(provider.hasEffect() && provider.getLow(2) == 0);
    }

    // =========================================================================
    // Transport
    // =========================================================================

    @Override
    public float getTempo() {
        return currentPattern.tempo;
    }

    public float getBpm() {
        return currentPattern.tempo;
    }

    public void setTempo(float tempo) {
        currentPattern.tempo = tempo;
        AblLinkManager.notifyTempo(tempo);
        sendTempo();
        if (transport != null) {
            transport.setTempo(tempo);
        }
    }

    @Override
    public boolean isPlayingIdle() {
        return metronomeOn;
    }

    @Override
    public boolean isPlayingOnly() {
        return playing && !recording;
    }

    @Override
    public boolean isStopped() {
        return !playing;
    }

    public boolean isRunning() {
        return playing;
    }

    public boolean isPunchedNow() {
        return playing;
    }

    public boolean wasRecording() {
        return recording;
    }

    public boolean isActive() {
        return playing;
    }

    /** The play button: starts from the top, or stops while playing. */
    @Override
    public void startPlayback(boolean fromStart, boolean fromUser, boolean sync) {
        if (playing) {
            stopPlayback(fromUser);
            return;
        }
        if (fromStart) {
            resetPosition();
            // Song mode starts with the first take of the arrangement
            if (recordMode && arrangement.count > 0) {
                switchTo(arrangement.states[0].index, true, false);
            }
        }
        playing = true;
        stepPending = true;
        recording = recordEnabled;
        recordActive = recording;
        sendSong(currentPattern);
        midiTransport(fromStart ? 250 : 251);
        AblLinkManager.notifyIsPlaying(1);
        updateTransport();
    }

    @Override
    public void stopPlayback(boolean fromUser) {
        wasRecordingFlag = recording;
        if (playing) {
            midiTransport(252);
            AblLinkManager.notifyIsPlaying(0);
        }
        playing = false;
        stepPending = false;
        recording = false;
        silenceParts();
        postStep();
        updateTransport();
    }

    /**
     * The output lets go of a pause (it stopped for good): the position goes back to the start;
     * while playing, fromStart restarts the song.
     */
    @Override
    public void refreshPlayback(boolean fromStart, boolean fromUser, boolean sync) {
        if (!playing || fromStart) {
            resetPosition();
        }
        updateTransport();
    }

    @Override
    public void toggleRecord() {
        recording = !recording;
        recordActive = recording;
        if (recording && !playing) {
            startPlayback(true, false, false);
        }
        updateTransport();
    }

    /** The stop button: stops and goes back to the start. */
    public void asyncRefresh(boolean rewind, boolean fromUser) {
        stopPlayback(fromUser);
        if (rewind) {
            resetPosition();
        }
    }

    /** The record button: arms or disarms recording; while playing, recording starts at once. */
    public void toggleLoop(boolean fromUser) {
        recordEnabled = !recordEnabled;
        recordArmed = recordEnabled;
        recording = recordEnabled && playing;
        recordActive = recording;
        updateTransport();
    }

    public void toggleLoop() {
        loopEnabled = !loopEnabled;
        if (transport != null) {
            transport.setLoop(loopEnabled);
        }
    }

    public void toggleMetronome() {
        metronomeOn = !metronomeOn;
    }

    public void setPlaying(boolean on, boolean fromUser) {
        if (on != playing) {
            startPlayback(true, fromUser, false);
        }
    }

    public void resetPosition() {
        currentStep = 0;
        currentPage = 0;
        framesToNextStep = 0;
        framesToNextClock = 0;
        framesPlayed = 0;
        stepCounter = 0;
        arrangementPos = 0;
    }

    public void resetPlaybackState() {
        resetPosition();
        stepPending = false;
    }

    public int getCurrentPosition() {
        return source != null && source.getSampleRateIn() > 0
                ? (int) (framesPlayed * 1000L / source.getSampleRateIn()) : 0;
    }

    /** The length of the song in milliseconds at its tempo. */
    public int getDuration() {
        Mixer song = currentPattern;
        float beats = song.position * song.limit;
        return (int) (beats * 60000.0f / song.tempo);
    }

    public void restartRecord() {
        recording = false;
        recordActive = false;
    }

    public void setTakeEnabled(boolean on, boolean notify) {
        takeEnabled = on;
    }

    public void setTempoLinked(boolean linked) {
        tempoLinked = linked;
    }

    public void relinkTempo() {
        tempoLinked = true;
    }

    /** The master volume and the tempo go back to those of a new song. */
    public void resetVolumeAndTempo() {
        Mixer fresh = createDefaultPattern();
        currentPattern.volume = fresh.volume;
        sendPitchBend(0, fresh.volume, -1, -1);
        setTempo(fresh.tempo);
        showTempo();
    }

    /**
     * The tempo dialog's seek bar (0..9790) sets the tempo along the BPM curve, 20 to 999 BPM, to
     * one decimal.
     */
    public void setGainValue(int progress, boolean fromUser, boolean notify) {
        float bpm = 20.0f + MathTables2.curve(progress / 9790.0f) * 979.0f;
        setTempo(Math.round(bpm * 10.0f) / 10.0f);
        if (fromUser) {
            markDirty();
        }
    }

    public float currentGainValue() {
        return getTempo();
    }

    /** The nudge buttons of the tempo dialog: the tempo moves by step BPM, within 20..999. */
    public void nudgeGain(float step) {
        float bpm = Math.round((getTempo() + step) * 10.0f) / 10.0f;
        setTempo(Math.max(20.0f, Math.min(999.0f, bpm)));
        markDirty();
        showTempo();
    }

    /** The open tempo dialog shows the tempo as text and on its seek bar. */
    public void showTempo() {
        if (oscControls != null) oscControls.setLevel(getTempo());
        Controller view = gainView;
        if (view != null) {
            view.setValue(getTempo());
            if (view.seekBar != null) {
                view.seekBar.setProgress(DeviceSetup.floatToSetting(getTempo()));
            }
        }
    }

    public void setController(Controller view) {
        gainView = view;
    }

    /** The metronome dialog's on/off toggle: the metronome (isPlayingIdle, toggleMetronome). */
    public boolean isMetronomeOn() {
        return metronomeOn;
    }

    public void setMetronomeOn(boolean on) {
        metronomeOn = on;
    }

    public static void setGlobalFlag(boolean on) {
        globalFlagStatic = on;
    }

    public void setGlobalFlagAndRefresh(boolean on) {
        globalFlag = on;
        updateTransport();
    }

    public void setPresetIndex(int percent, boolean notify) {
        presetIndex = percent;
    }

    /** After a set is loaded: its song index plays, refreshed when notify is set. */
    public void setPresetIndex(int index, boolean notify, boolean save) {
        switchTo(index, true, notify);
    }

    public void setPreviewEnabled(boolean on) {
        previewEnabled = on;
    }

    public void setPreviewPlaying(boolean on) {
        previewPlaying = on;
    }

    public void setActive(boolean on) {
        engineActive = on;
    }

    /** The demo edition is the limited one. */
    public boolean isLimited() {
        return AppLimits.isDemoLimited();
    }

    public boolean usesCustomFolder() {
        return patternSetPath != null;
    }

    public void showTrackLimitToast(Context context) {
        Toast.makeText(context, "Track limit reached", Toast.LENGTH_SHORT).show();
    }

    public void setBeatCount(int bars) {
        currentPattern.setPosition(bars);
        rowCount = bars;
        markDirty();
    }

    public void setPatternLength(byte beats) {
        currentPattern.limit = beats;
        markDirty();
    }

    public void setResolution(byte stepsPerBeat, boolean notify) {
        currentPattern.setWidth(stepsPerBeat);
        markDirty();
    }

    // =========================================================================
    // Edit state
    // =========================================================================

    public void markDirty() {
        dirty = true;
    }

    public void setModified() {
        dirty = true;
    }

    public void clearDirty() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasUnsavedChanges() {
        return dirty;
    }

    public void commitEdits() {
        markDirty();
        refreshAll();
    }

    public void initialize() {
        initialized = true;
        suspended = false;
    }

    public void prepareImport() {
        suspended = true;
    }

    /** The import is done: the engine that was deactivated for it is active again. */
    public void finishImport() {
        suspended = false;
        engineActive = true;
        setCurrent(getPattern(currentSlot, true));
        sendSong(currentPattern);
    }

    /** Drops the pending copies and the clipboard before every slot is reset. */
    public void beginReset() {
        clearAllPending();
        resetCopyState();
        midiInput.clearQueue();
    }

    public void resetAll(ValueListener listener) {
        resetAll(playing, listener);
    }

    /**
     * Every slot gets an empty song (listener.onComplete once a slot) and the arrangement is
     * cleared; the transport keeps running when playing was on.
     */
    public void resetAll(boolean keepPlaying, ValueListener listener) {
        if (!keepPlaying) {
            stopPlayback(false);
        }
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = createEmptySong();
            if (listener != null) {
                listener.onComplete();
            }
        }
        setCurrent(patterns[currentSlot]);
        rowCount = currentPattern.position;
        resetAndFlush();
        currentStep = 0;
        currentPage = 0;
        projectName = "";
        projectSource = null;
        sendSong(currentPattern);
        clearDirty();
    }

    @Override
    public void replacePatternSlot(Mixer song, int slot) {
        super.replacePatternSlot(song, slot);
        if (slot == currentSlot) {
            setCurrent(song);
            rowCount = song.position;
            sendSong(song);
        }
    }

    @Override
    public void selectFirstPattern(boolean fromArrangement) {
        super.selectFirstPattern(fromArrangement);
        setCurrent(getPattern(currentSlot, true));
        rowCount = currentPattern.position;
        arrangementPos = 0;
    }

    public void flushState() {
        sendSong(currentPattern);
    }

    public void applyChanges() {
        sendSong(currentPattern);
        markDirty();
    }

    public void applyCurrentBoard() {
        sendSong(currentPattern);
    }

    public void clearSerializedState() {
        projectSource = null;
    }

    public void notifyChanged() {
        markDirty();
        postRefresh();
    }

    public void notifySampleChanged() {
        notifyChanged();
    }

    /** Step editing of the grid is on again once no track waits on a pending load. */
    public void enableSteps() {
        stepsEnabled = true;
        renderGrid();
    }

    public void clearSliderBinding() {
        sliderRows = null;
    }

    /** The songs changed under the transport: held notes end and the song is sent again. */
    public void onIdle() {
        silenceParts();
        sendSong(currentPattern);
        refreshAll();
    }

    public void onIdle2() {
        onIdle();
    }

    public void onInitDone() {
        initialized = true;
        sendSong(currentPattern);
    }

    public void onPageChangedB() {
        postRefresh();
    }

    public int getProgressValue() {
        return progressValue;
    }

    // ---- capture and export ----

    /** The file a capture or an export writes: folder and file name, else description and name. */
    public static String exportPath(AudioExporter.ExportSettings settings) {
        if (settings.fileName != null && settings.folder != null) {
            return SampleFiles.joinPath(settings.folder, settings.fileName) + SampleFiles.getFolderExtension(8);
        }
        return SampleFiles.joinPath(settings.description, settings.name) + SampleFiles.getFolderExtension(8);
    }

    private static AudioExporter inputExporter() {
        AudioDecoder input = AudioEngine.driver;
        return input != null ? input.effect : null;
    }

    /** Starts recording the audio input into the capture file of settings. */
    public void captureSample(AudioExporter.ExportSettings settings) {
        AudioExporter exporter = inputExporter();
        if (exporter == null) {
            throw new IllegalStateException("No audio input");
        }
        // The input's raw frames go to tmp.rec beside the file; a kept take becomes the file
        String temp = SampleFiles.joinPath(SampleFiles.getParentPath(exportPath(settings)), "tmp.rec");
        if (settings.stream == null) {
            settings.stream = ResourceLoader.openFileOutput(temp, false);
        }
        exporter.startExport(settings);
        AudioEngine.driver.start();
        capturedSample = settings;
        recordActive = true;
    }

    public AudioExporter.ExportSettings getCapturedSample() {
        return capturedSample;
    }

    public void setListener(ValueListener listener) {
        saveListener = listener;
    }

    /**
     * Bounces the song to the file of settings: it plays format times from the top, rendered block by
     * block through the output core while the output thread waits. Only the chosen drum tracks and
     * synth parts (slots: the export dialog's parts, as in its file names _T01 / _VT01) sound.
     */
    public void exportSample(AudioExporter.ExportSettings settings, boolean all, boolean asFile, int[] tracks, int[] slots, boolean normalize, int format) {
        ResampledAudioSource out = source;
        AudioOutputCore core = ServiceHolder.session;
        if (out == null || core == null || out.sampleProcessor == null || out.getBufferFrames() <= 0) {
            throw new IllegalStateException("Audio output not running");
        }
        // The exporter writes raw frames to tmp.rec beside the file; finishExport makes the WAV
        String temp = SampleFiles.joinPath(SampleFiles.getParentPath(exportPath(settings)), "tmp.rec");
        if (settings.stream == null) {
            settings.stream = ResourceLoader.openFileOutput(temp, false);
        }
        AudioExporter exporter = out.sampleProcessor;
        boolean wasPlaying = playing;
        boolean wasLooping = loopEnabled;
        boolean wasSongMode = recordMode;
        int wasSlot = currentSlot;
        stopPlayback(false);
        // Only the loop below moves the song and feeds the exporter: the output thread is let
        // come to its wait in getController first (it has no block to come with when not running)
        synchronized (this) {
            exportThread = Thread.currentThread();
            long end = System.currentTimeMillis() + 500;
            while (!outputWaiting && System.currentTimeMillis() < end) {
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        try {
            // Each of the Repeats (format) plays the song once: no loop, no song mode
            recordMode = false;
            int frames = out.getBufferFrames();
            float[][] buffers = new float[Math.max(2, out.getChannelCount())][frames];
            exporter.startExport(settings);
            int[] order = filledInt(format, currentSlot);
            for (int slot : order) {
                switchTo(slot, true, false);
                boolean[] muted = muteExcept(tracks, slots);
                loopEnabled = false;
                resetPosition();
                playing = true;
                // The song's length: all its bars of steps; the last block is cut there
                long left = (long) stepsPerBar() * Math.max(1, currentPattern.position) * framesPerStep();
                while (left > 0) {
                    StreamCursor c = getController();
                    core.setSource(c.source);
                    core.blockNanos = c.offset;
                    core.render(buffers, c.index);
                    // Rendering outruns the writer thread: wait for a free block, none is dropped
                    while (exporter.freeBlocks.isEmpty()) ThreadUtils.sleepQuietly(1);
                    int n = (int) Math.min(c.index, left);
                    exporter.submitBlock(buffers, n);
                    left -= n;
                }
                restoreMutes(muted);
            }
            while (!exporter.filledBlocks.isEmpty()) ThreadUtils.sleepQuietly(2);
            exporter.stopExport();
            finishExport(settings, exporter, temp, normalize);
        } finally {
            loopEnabled = wasLooping;
            recordMode = wasSongMode;
            playing = false;
            switchTo(wasSlot, true, false);
            synchronized (this) {
                exportThread = null;
                notifyAll();
            }
            if (wasPlaying) {
                startPlayback(true, false, false);
            }
        }
    }

    /**
     * The export's finish, as the recording's (SequencerBase.loadInstantRecording): the last partial
     * block is written, tmp.rec is closed and becomes the WAV file of settings with its header
     * (normalized on request), and tmp.rec is deleted.
     */
    private void finishExport(AudioExporter.ExportSettings settings, AudioExporter exporter, String temp, boolean normalize) {
        java.io.DataOutputStream raw = settings.stream;
        settings.stream = null;
        try {
            exporter.flushPending(raw);
            raw.close();
            try (java.io.DataInputStream in = ServiceHolder.eventBus.openResource(temp)) {
                AudioFormat3 format = new AudioFormat3(settings.sampleRate, settings.channels, settings.bitDepth, false, in.available(), false, settings.ieeeFloat);
                try (java.io.DataOutputStream wav = ResourceLoader.openFileOutput(exportPath(settings), false)) {
                    if (normalize) {
                        AudioFileIo.encodeSamples(in, wav, format, exporter.peakLevels, true, null);
                    } else {
                        AudioFileIo.copyData(in, wav, format, null);
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            new java.io.File(temp).delete();
        }
    }

    /** Mutes every track and part of the song not in tracks / parts; the old mutes. */
    private boolean[] muteExcept(int[] tracks, int[] parts) {
        Mixer song = currentPattern;
        int n = song.tracks.length + song.midiTracks.length;
        boolean[] old = new boolean[n];
        for (int i = 0; i < n; i++) {
            TrackBase t = i < song.tracks.length ? song.tracks[i] : song.midiTracks[i - song.tracks.length];
            old[i] = t.muted;
            boolean chosen = i < song.tracks.length ? tracks == null || contains(tracks, i) : parts == null || contains(parts, i - song.tracks.length);
            if (!chosen) {
                t.muted = true;
            }
        }
        return old;
    }

    private void restoreMutes(boolean[] old) {
        Mixer song = currentPattern;
        for (int i = 0; i < old.length; i++) {
            TrackBase t = i < song.tracks.length ? song.tracks[i] : song.midiTracks[i - song.tracks.length];
            t.muted = old[i];
        }
    }

    /** Ends a running bounce of the output (the export was cut short). */
    public void saveInstantRecordingAs(String name) {
        ResampledAudioSource out = ServiceHolder.engine;
        if (out != null && out.sampleProcessor != null && out.sampleProcessor.isRunning()) {
            out.sampleProcessor.stopExport();
        }
        wasRecordingFlag = false;
    }

    /**
     * Ends a running capture and lets the audio input go. With a name (the captured sample's) the
     * take is kept: tmp.rec becomes the captured sample's WAV file, as the export's finish does.
     */
    public void finishInstantRecording(String name) {
        AudioExporter exporter = inputExporter();
        if (exporter != null && exporter.isRunning()) {
            exporter.stopExport();
        }
        if (AudioEngine.driver != null) AudioEngine.driver.start2();
        recordActive = false;
        wasRecordingFlag = false;
        if (name != null) {
            String temp = SampleFiles.joinPath(SampleFiles.getParentPath(exportPath(capturedSample)),
                "tmp.rec");
            finishExport(capturedSample, exporter, temp, false);
        }
    }

    // =========================================================================
    // Audio: the engine's block of events
    // =========================================================================

    /**
     * The audio output is there: untouched song slots are laid out again, so their send and
     * master effect tracks match the output core's effects.
     */
    public void attachSource(ResampledAudioSource source) {
        this.source = source;
        // The metronome clicks through its own sample player, mixed by the output core
        SampleAudioSource click = new SampleAudioSource();
        click.init(2, 5, source);
        ServiceHolder.session.register(click);
        metronome = new Metronome(1, 0, click);
        metronome.setSample(SampleLibrary.getMetronomeSample());
        if (!dirty) {
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = createEmptySong();
            }
            setCurrent(patterns[currentSlot]);
            rowCount = currentPattern.position;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setUiHandler(Handler handler) {
        this.uiHandler = handler;
    }

    public void clearHandlers() {
        handler = null;
        uiHandler = null;
    }

    public void cancelPendingTaskA() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(viewRefresher);
        }
    }

    public void cancelPendingTaskB() {
        if (handler != null) {
            handler.removeCallbacks(viewRefresher);
        }
    }

    /** Frames of one step at the song's tempo and step resolution. */
    public long framesPerStep() {
        int rate = source != null && source.getSampleRateIn() > 0 ? source.getSampleRateIn() : 44100;
        Mixer song = currentPattern;
        int stepsPerBeat = song.spread > 0 ? song.spread : 4;
        return Math.max(1L, (long) (rate * 60.0 / (playTempo() * stepsPerBeat)));
    }

    /**
     * One audio block: while playing, every step that starts in the block plays the song's tracks
     * and parts at its page and column. The cursor carries the events and the block length.
     */
    @Override
    public StreamCursor getController() {
        if (exportThread != null && exportThread != Thread.currentThread()) {
            awaitExport();
        }
        ObjectArrayList events = blockEvents;
        events.clear();
        drainLiveNotes(events);
        int frames = source != null ? source.getBufferFrames() : 0;
        if (playing && frames > 0) {
            long pos = framesToNextStep;
            while (pos < frames) {
                // A step on a beat: the metronome clicks
                int spread = currentPattern.spread > 0 ? currentPattern.spread : 4;
                if (metronome != null && currentStep % spread == 0) {
                    metronome.render(cursor, (int) pos, currentStep / spread, metronomeOn);
                }
                playStep();
                pos += framesPerStep();
            }
            framesToNextStep = pos - frames;
            framesPlayed += frames;
            sendClocks(frames);
        }
        int rate = source != null && source.getSampleRateIn() > 0 ? source.getSampleRateIn() : 44100;
        cursor.index = frames;
        cursor.offset = frames * 1000000000L / rate;
        return cursor;
    }

    /** The output thread's wait while an export renders: it says it is there, then waits for the end. */
    private synchronized void awaitExport() {
        outputWaiting = true;
        notifyAll();
        while (exportThread != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        outputWaiting = false;
    }

    /**
     * A track or part sounds when bound to its instrument, unless muted, or another one is soloed
     * and it is not.
     */
    private static boolean sounds(Mixer song, TrackBase t) {
        return isBound(t) && !t.muted && (!song.solo || t.soloed);
    }

    /** Plays the current step of every sounding track and part, then moves on one step. */
    public void playStep() {
        Mixer song = currentPattern;
        int page = currentPage;
        int col = currentStep;
        shownStep = col;
        shownPage = page;
        postStep();
        int stepFrames = (int) framesPerStep();
        for (int i = 0; i < song.tracks.length; i++) {
            Entity t = song.tracks[i];
            if (sounds(song, t)) {
                // The step's length sets the spacing of a step's repeats (parameter 15)
                t.playNote(cursor, page, col, col == 0, true, true, stepFrames, i, false, i, false);
            }
        }
        int base = song.tracks.length;
        for (int i = 0; i < song.midiTracks.length; i++) {
            PlayerPart p = song.midiTracks[i];
            if (isBound(p)) {
                // The step's length in frames scales the parts' humanised note offsets; the
                // note changes are shown on the keys (onChange). A part that does not sound
                // starts no notes but still ends the ones it plays
                p.processTick(cursor, page, col, sounds(song, p), true, stepFrames, true, base + i, false);
            }
        }
        stepCounter++;
        int steps = song.limit * song.spread;
        if (++currentStep >= Math.max(1, steps)) {
            currentStep = 0;
            if (++currentPage >= Math.max(1, song.position)) {
                currentPage = 0;
                if (queuedSlot >= 0) {
                    switchTo(queuedSlot, true, false);
                } else if (recordMode && arrangement.count > 0) {
                    // Song mode: the next take of the arrangement, from the top at its end
                    if (++arrangementPos >= arrangement.count) {
                        arrangementPos = 0;
                        if (stopAtEnd) {
                            playing = false;
                            stepPending = false;
                        }
                    }
                    switchTo(arrangement.states[arrangementPos].index, true, false);
                } else if (!loopEnabled) {
                    // Without the loop the song plays once
                    playing = false;
                    stepPending = false;
                }
            }
        }
    }

    @Override
    public void onProgress(int frames) {
        progressValue = frames;
        // Link: each block ticks the session, and a tempo it changed becomes the song's
        if (AblLinkManager.isLinkActive()) {
            int changes = AblLinkManager.tick(frames);
            if ((changes & 0x10) != 0) {
                currentPattern.tempo = AblLinkManager.getTempo();
                postRefresh();
            }
            // 0x10000: the session started or stopped; the song follows on the main thread
            Handler h = AblLinkManager.handler;
            if ((changes & 0x10000) != 0 && h != null) {
                final boolean linkPlaying = AblLinkManager.getIsPlaying() > 0;
                h.post(() -> {
                    if (linkPlaying && isStopped()) startPlayback(true, false, true);
                    else if (!linkPlaying && !isStopped()) stopPlayback(false);
                });
            }
        } else {
            AblLinkManager.disabledTick(frames);
        }
    }

    /** The output's latency changed, or the engine finished starting: views catch up. */
    @Override
    public void onComplete() {
        engineActive = true;
        postRefresh();
    }

    public void postRefresh() {
        Handler h = uiHandler;
        if (h != null) {
            h.post(viewRefresher);
        }
    }

    /** The keyboard flash was switched off: the keys lit by the song go dark. */
    public void pushTimeToPanels() {
        releaseKeys();
    }

    /** The LED bar follow was switched on or off: the step LEDs show it at once. */
    public void releaseAllPlayers() {
        postStep();
    }

    private void releaseKeys() {
        if (keyboard != null) {
            keyboard.releaseAll(0L);
        }
        if (altPanel != null && altPanel != keyboard) {
            altPanel.releaseAll(0L);
        }
    }

    /** Silences every part and the keyboards. */
    public void silenceParts() {
        for (PlayerPart p : currentPattern.midiTracks) {
            if (isBound(p)) p.stopAll();
        }
        releaseKeys();
    }

    // =========================================================================
    // Sends: the grids' and the screens' values on their way out. Values of a step (row and
    // column set) reach the instruments as events of the block; live values (row and column -1)
    // are set on the instrument here. Notes and controls also go out as MIDI where enabled.
    // =========================================================================

    // The MIDI output a device registry handed over (ProcessorListener)
    public MidiOutputBase midiOutput;

    private static AudioModule moduleOf(int channel) {
        AudioOutputCore core = ServiceHolder.session;
        if (core == null || channel < 0 || channel >= core.instruments.size()) {
            return null;
        }
        return core.instruments.get(channel).module;
    }

    private static EfxProvider insertOf(int channel, int slot) {
        AudioOutputCore core = ServiceHolder.session;
        if (core == null || channel < 0 || channel >= core.instruments.size()) {
            return null;
        }
        EfxProvider[] inserts = core.instruments.get(channel).processors;
        return inserts != null && slot >= 0 && slot < inserts.length ? inserts[slot] : null;
    }

    private static EfxProvider sendOf(int slot) {
        AudioOutputCore core = ServiceHolder.session;
        return core != null && slot >= 0 && slot < core.getSendEffectCount() ? core.getSendEffectProvider(slot) : null;
    }

    private static EfxProvider masterOf(int slot) {
        AudioOutputCore core = ServiceHolder.session;
        return core != null && slot >= 0 && slot < core.getMasterEffectCount() ? core.getMasterEffectProvider(slot) : null;
    }

    private static boolean isLive(int row, int col) {
        return row < 0 && col < 0;
    }

    private static void setLow(AudioModule m, int index, byte value) {
        if (m != null && value != -128) m.setParameter(index, value);
    }

    private static void setHigh(AudioModule m, int index, byte value) {
        if (m != null && value != -128) m.setStaticParameter(index, value);
    }

    /** The MIDI route of a channel: a drum track's or a synth part's. */
    public MidiAddress routeOf(int channel) {
        int tracks = currentPattern.tracks.length;
        if (channel >= 0 && channel < tracks) {
            return channel < AppLimits.drumRoutes.length ? AppLimits.drumRoutes[channel] : null;
        }
        int part = channel - tracks;
        return part >= 0 && part < AppLimits.synthRoutes.length ? AppLimits.synthRoutes[part] : null;
    }

    /** Mode bytes of the MIDI settings: bit 0 in, bit 4 out. */
    private static boolean midiOut(byte mode) {
        return (mode & 16) != 0;
    }

    private static boolean midiIn(byte mode) {
        return (mode & 1) != 0;
    }

    /** A note of channel out as MIDI on its route (velocity 0: note off). */
    public void midiNote(int channel, int key, int velocity) {
        MidiOutputBase out = midiOutput;
        MidiAddress route = routeOf(channel);
        if (out == null || route == null || !route.isComplete() || !midiOut(AppLimits.midiNoteData)) return;
        int note = key + AppLimits.midiNoteTranspose;
        if (note < 0 || note > 127) return;
        if (velocity > 0) out.onLevelChange(route.getResolvedGroup(), route.key, note, velocity);
        else out.onRangeChange(route.getResolvedGroup(), route.key, note, 0);
    }

    @Override
    public void setHiresParameter(int index, short value) {
        if (index == 1) {
            setTempo(ShortFloatCodec.toFloat(value));
        }
    }

    // ---- drum tracks (Entity) ----

    @Override
    public void sendParam(int track, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setLow(moduleOf(track), index, value);
    }

    @Override
    public void sendHighParam(int track, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setHigh(moduleOf(track), index, value);
    }

    @Override
    public void sendFlag(int track, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setHigh(moduleOf(track), index, value);
    }

    /** A drum track's hit: out as MIDI, and shown on the keys when it is the selected channel. */
    @Override
    public void sendNote(int channel, byte key, byte velocity, int row, int col, boolean live) {
        midiNote(channel, key, velocity);
        onChange(channel, key, velocity > 0, live);
    }

    // ---- synth parts (PlayerPart) ----

    @Override
    public void sendModulation(int channel, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setLow(moduleOf(channel), index, value);
    }

    @Override
    public void sendPan(int channel, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setHigh(moduleOf(channel), index, value);
    }

    @Override
    public void sendExpression(int channel, int index, byte value, int row, int col, boolean live) {
        if (isLive(row, col)) setHigh(moduleOf(channel), index, value);
    }

    /** A part's note starts on a step: out as MIDI. */
    @Override
    public void sendCutoff(int channel, byte key, byte velocity, int row, int col, boolean live) {
        midiNote(channel, key, velocity);
    }

    /** A part's note ends. */
    @Override
    public void sendPatchChange(int channel, byte key, int row, int col, boolean live) {
        midiNote(channel, key, 0);
    }

    /** A note of channel starts or ends: the keyboard shows the notes of the selected part. */
    @Override
    public void onChange(int channel, byte key, boolean on, boolean fromUser) {
        KeyboardPanel keys = keyboard;
        // The song's notes flash on the keys only with the keyboard flash on; played ones always
        if (keys != null && channel == this.channel && (fromUser || DeviceSetup.keybFlashFollow)) {
            if (on) keys.noteOn(key, 0L);
            else keys.noteOff(key, 0L);
        }
    }

    // ---- insert, send and master effects (ParameterSequencer) ----

    @Override
    public void sendSustain(int part, int slot, byte value, int index, int row, int col, boolean live) {
        EfxProvider fx = insertOf(part, slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setParameter(index, value);
    }

    @Override
    public void sendChannelEvent(int slot, int index, byte value, int part, int row, int col, boolean live) {
        EfxProvider fx = insertOf(part, slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setStaticParameter(index, value);
    }

    @Override
    public void sendFxLow(int slot, int index, byte value, int part, int row, int col, boolean live) {
        EfxProvider fx = insertOf(part, slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setParameter(index, value);
    }

    @Override
    public void sendFxHigh(int slot, int index, byte value, int part, int row, int col, boolean live) {
        EfxProvider fx = insertOf(part, slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setStaticParameter(index, value);
    }

    @Override
    public void sendFxSelect(int part, int slot, byte value, int row, int col, boolean live) {
        EfxProvider fx = insertOf(part, slot);
        if (fx != null && value != -128 && fx.getSelectedIndex() != value) fx.selectEffect(value);
    }

    @Override
    public void sendLowEvent(int index, byte value, int slot, int row, int col) {
        EfxProvider fx = sendOf(slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setParameter(index, value);
    }

    @Override
    public void sendPanEvent(int index, byte value, int slot, int row, int col) {
        EfxProvider fx = sendOf(slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setStaticParameter(index, value);
    }

    @Override
    public void sendNoteOn(int index, byte value, int slot, int row, int col) {
        EfxProvider fx = masterOf(slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setParameter(index, value);
    }

    @Override
    public void sendNoteOff(int index, byte value, int slot, int row, int col) {
        EfxProvider fx = masterOf(slot);
        if (fx != null && isLive(row, col) && value != -128) fx.setStaticParameter(index, value);
    }

    // ---- the mixer and the song's master ----

    /** A mixer control: the output core's mix parameter, and a control change on the global route. */
    @Override
    public void sendControl(int control, byte value, int x, int y, boolean fromUser) {
        if (value == -128) return;
        AudioOutputCore core = ServiceHolder.session;
        if (core != null && control >= 0 && control < AudioOutputCore.MIX_PARAM_COUNT) {
            core.setParameter(control, value);
        }
        MidiOutputBase out = midiOutput;
        MidiAddress route = AppLimits.globalRoute;
        if (out != null && route != null && route.isComplete() && midiOut(AppLimits.midiCtrlData)
                && control >= 0 && control < 128) {
            out.onReset(route.getResolvedGroup(), route.key, control, value & 0x7f);
        }
    }

    /** The song's master parameters; 0 is the master volume. */
    @Override
    public void sendPitchBend(int index, int value, int x, int y) {
        currentPattern.setParameter(index, (byte) value);
        if (index == 0) {
            sendControl(0, (byte) value, x, y, false);
        }
    }

    @Override
    public void sendAftertouch(int index, int value, int x, int y) {
        currentPattern.rejectStatic(index, (byte) value);
    }

    // ---- live notes: queued for the next block ----

    private final java.util.ArrayList<SequencerEvent> liveNotes = new java.util.ArrayList<>();

    /** Queues a note of channel for the next audio block (velocity 0 ends it). */
    public void queueNote(int channel, byte key, byte velocity) {
        SequencerEvent e = new SequencerEvent();
        e.status = 0;
        e.channel = channel;
        e.data1 = key;
        e.data2 = velocity;
        e.active = velocity > 0;
        synchronized (liveNotes) {
            liveNotes.add(e);
        }
    }

    /** Moves the queued live notes into the block's events. */
    private void drainLiveNotes(ObjectArrayList events) {
        synchronized (liveNotes) {
            for (SequencerEvent e : liveNotes) {
                events.add(e);
            }
            liveNotes.clear();
        }
    }

    // =========================================================================
    // MIDI in: notes play the tracks and parts their routes name, controllers set the selected
    // part's parameters; a learn takes the next note or controller
    // =========================================================================

    @Override
    public void onNoteOff(Canvas2 source, int port, int channel, int key, int velocity) {
        midiInNote(port, channel, key, 0);
    }

    @Override
    public void onNoteOn(Canvas2 source, int port, int channel, int key, int velocity) {
        if (velocity > 0 && midiInput.learn(true, key, port, channel)) {
            return;
        }
        midiInNote(port, channel, key, velocity);
    }

    /** A MIDI note to every synth part and drum track whose route matches (cable, channel). */
    public void midiInNote(int port, int channel, int key, int velocity) {
        if (!midiIn(AppLimits.midiNoteData)) return;
        int note = key - AppLimits.midiNoteTranspose;
        if (note < 0 || note > 127) return;
        Mixer song = currentPattern;
        for (int part = 0; part < song.midiTracks.length; part++) {
            if (AppLimits.matchesSlot(part, selectedPart, port, channel)) {
                int vel = velocity > 0 && !AppLimits.processSynthMidiInVelocity ? 127 : velocity;
                if (vel > 0) noteOn(part, (byte) note, (byte) vel, true);
                else noteOff(part, (byte) note, true, false);
            }
        }
        for (int track = 0; track < song.tracks.length; track++) {
            if (velocity > 0 && AppLimits.matchesSlotAlt(track, selectedTrack, port, channel)) {
                int vel = !AppLimits.processSampleMidiInVelocity ? 127 : velocity;
                playDrum(track, (byte) vel, recording);
            }
        }
    }

    @Override
    public void onPolyPressure(Canvas2 source, int port, int channel, int key, int pressure) {
        if (aftertouchEnabled) {
            sendModulation(this.channel, 41, (byte) pressure, -1, -1, true);
        }
    }

    @Override
    public void onControlChange(Canvas2 source, int port, int channel, int controller, int value) {
        if (midiInput.learn(false, controller, port, channel)) {
            return;
        }
        if (midiIn(AppLimits.midiCtrlData) && AppLimits.matchesControlChannel(port, channel)) {
            // The synth mapping names the controller's parameter: a knob's or a switch's of that id
            int id = ParamIdTable.synthChannelTable.slotOf(controller);
            for (int p = 0; id >= 0 && p < 66; p++) {
                if (ParamIdTable.getSynthKnobParamId(p) == id) {
                    sendModulation(this.channel, p, ParamIdTable.fromMidiSynthParam(id, value), -1, -1, true);
                }
                if (ParamIdTable.getSynthSwitchParamId(p) == id) {
                    sendPan(this.channel, p, ParamIdTable.fromMidiSynthParam(id, value), -1, -1, true);
                }
            }
        }
    }

    // RPNs, system exclusive data and the USB-MIDI misc and cable codes carry nothing this engine
    // plays or sets
    @Override
    public void onRpnChange(Canvas2 source, int port, int channel, int param, int value) {
    }

    @Override
    public void onNrpnChange(Canvas2 source, int port, int channel, int param, int value) {
        if (midiIn(AppLimits.midiCtrlData) && AppLimits.matchesControlChannel(port, channel)) {
            sendModulation(this.channel, param & 0x7f, (byte) (value >> 7), -1, -1, true);
        }
    }

    /** A program change picks the song slot of that number. */
    @Override
    public void onProgramChange(Canvas2 source, int port, int channel, int program) {
        if (midiIn(AppLimits.midiProgramChangeData) && program < patterns.length) {
            switchTo(program, !playing, true);
        }
    }

    @Override
    public void onChannelPressure(Canvas2 source, int port, int channel, int pressure) {
        if (aftertouchEnabled) {
            sendModulation(this.channel, 41, (byte) pressure, -1, -1, true);
        }
    }

    /** The pitch bend wheel of the selected part (parameter 41, centre 0). */
    @Override
    public void onPitchBend(Canvas2 source, int port, int channel, int value) {
        sendModulation(this.channel, 41, (byte) ((value - 8192) >> 7), -1, -1, true);
    }

    @Override
    public void onSysEx(Canvas2 source, int cable, byte[] data) {
    }

    @Override
    public void onSysExChunk(Canvas2 source, int cable, byte[] data) {
    }

    /** Start (0xFA), continue (0xFB) and stop (0xFC) drive the transport where enabled. */
    @Override
    public void onTimestamped(Canvas2 source, int port, int status, long timestamp) {
        if (!midiIn(AppLimits.midiStartStopContData)) return;
        switch (status) {
            case 0xFA:
                if (!playing) startPlayback(true, false, true);
                break;
            case 0xFB:
                if (!playing) startPlayback(false, false, true);
                break;
            case 0xFC:
                if (playing) stopPlayback(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMiscFunction(Canvas2 source, int cable, int byte1, int byte2, int byte3) {
    }

    @Override
    public void onCableEvent(Canvas2 source, int cable, int byte1, int byte2, int byte3) {
    }

    @Override
    public void onAdded(MidiOutputBase output) {
        midiOutput = output;
    }

    @Override
    public void onRemoved(MidiOutputBase output) {
        if (midiOutput == output) {
            midiOutput = null;
        }
        midiInput.clearQueue();
    }

    // Frames to the next MIDI clock out
    private long framesToNextClock;

    /** MIDI clock out where set: the block's clocks (24 a beat) on the global route. */
    private void sendClocks(int frames) {
        MidiOutputBase out = midiOutput;
        MidiAddress route = AppLimits.globalRoute;
        if (out == null || route == null || !midiOut(AppLimits.midiClockData)) return;
        int rate = source != null && source.getSampleRateIn() > 0 ? source.getSampleRateIn() : 44100;
        long perClock = Math.max(1L, (long) (rate * 60.0 / (playTempo() * 24)));
        long pos = framesToNextClock;
        for (; pos < frames; pos += perClock) out.onSelect(route.getResolvedGroup(), 248);
        framesToNextClock = pos - frames;
    }

    /** Start (250) and stop (252) out on the global route where enabled. */
    public void midiTransport(int status) {
        MidiOutputBase out = midiOutput;
        MidiAddress route = AppLimits.globalRoute;
        if (out != null && route != null && midiOut(AppLimits.midiStartStopContData)) {
            out.onSelect(route.getResolvedGroup(), status);
        }
    }

    // =========================================================================
    // Views of the pages
    // =========================================================================

    /** The transport buttons of the editor bars: play, stop and record. */
    public void attachSequencer(ToggleButtonController buttons) {
        transport = buttons;
        updateTransport();
    }

    public void detachSequencer() {
        transport = null;
    }

    /** The step LEDs and position label of an editor; the first step of each beat is marked. */
    public void setVoices(Channel[] leds, GridHandler label) {
        stepLeds = leds;
        positionLabel = label;
        int stepsPerBeat = Math.max(1, (int) currentPattern.spread);
        for (int i = 0; i < leds.length; i++) {
            if (leds[i] != null) {
                leds[i].setBeatMarker(i % stepsPerBeat == 0);
            }
        }
        showStep();
    }

    /** The sequencer page's step LEDs. */
    public void bindMappings(Channel[] leds, GridHandler label) {
        setVoices(leds, label);
    }

    public void clearVoices() {
        stepLeds = null;
        positionLabel = null;
    }

    /** Lights the LED of the step that plays, marks it on the ledger and shows bar and step; on the UI thread. */
    public void showStep() {
        Channel[] leds = stepLeds;
        if (leds != null) {
            int lit = playing && DeviceSetup.ledBarFollow && shownStep >= 0 ? shownStep % leds.length : -1;
            for (int i = 0; i < leds.length; i++) {
                if (leds[i] != null && leds[i].playing != (i == lit)) {
                    leds[i].setPlaying(i == lit);
                }
            }
        }
        LedgerView ledger = patternView;
        if (ledger != null) {
            ledger.showStep(shownStep);
        }
        GridHandler label = positionLabel;
        if (label != null && label.label != null) {
            int step = Math.max(0, shownStep);
            label.label.setText((shownPage + 1) + "." + (step + 1));
        }
    }

    /** Posts showStep to the LEDs' view, so it runs on the UI thread. */
    public void postStep() {
        Channel[] leds = stepLeds;
        if (leds != null && leds.length > 0 && leds[0] != null) {
            leds[0].view.post(stepLedUpdater);
        }
    }

    public void clearViews() {
        keyboard = null;
        altPanel = null;
        footerOverlay = null;
        bottomButtons = null;
        headerButtons = null;
    }

    public void clearPanels() {
        oscControls = null;
        comboControls = null;
    }

    public void clearCaches() {
        effectPanels = null;
        masterPanel = null;
        sliderRows = null;
    }

    public void clearPopup() {
        gainView = null;
    }

    public void releaseGrid() {
        stepRows = null;
    }

    public void clearReferences() {
        rowButtons = null;
        volumeA = null;
        volumeB = null;
        muteButtons = null;
    }

    public void unregisterUpdates() {
        cancelPendingTaskA();
        cancelPendingTaskB();
    }

    /** The two keyboards of the keyboard page; the first plays the selected part. */
    public void bindLinkedViews(KeyboardPanel main, KeyboardPanel alt) {
        keyboard = main;
        altPanel = alt;
        footerOverlay = alt;
        // the left keyboard (alt) an octave below the right one
        bindKeys(main, 4);
        bindKeys(alt, 3);
        // its pitch wheel bends the selected part (parameter 41, centre 100, springs back), its mod
        // wheel sets the part's modulation depth (parameter 60) and its cutoff wheel the cutoff of
        // the part's first filter (42, as on the synth page)
        if (alt.wheelOne != null) {
            alt.wheelOne.setMax(200);
            alt.wheelOne.setProgress(100);
            alt.wheelOne.setOnWheelChangeListener(new PrimaryWheelListener(this, alt.wheelOne));
        }
        bindWheel(alt.wheelTwo, 60);
        bindWheel(alt.wheelThree, 42);
    }

    /** A wheel that sets parameter param (0..100) of the selected part where it is left. */
    private void bindWheel(VerticalWheel wheel, final int param) {
        if (wheel == null) return;
        wheel.setMax(100);
        wheel.setProgress(partValue(param));
        wheel.setOnWheelChangeListener(new WheelListener() {
            @Override
            public void onProgressChanged(VerticalWheel wheel, int progress, boolean fromUser) {
                if (fromUser) {
                    applyParamChange(selectedPart, param, (byte) progress, false, -999);
                    wheel.setLabel(FormatUtils.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalWheel wheel) {
            }

            @Override
            public void onStopTrackingTouch(VerticalWheel wheel) {
            }
        });
    }

    /**
     * A key held down plays its note on the selected part until it is let go (with the panel's
     * "Keep pressed" on, until that is switched off): key i of the panel is note
     * (octave + 1) * 12 + i. A panel without an octave yet starts at octave.
     */
    public void bindKeys(final KeyboardPanel panel, int octave) {
        if (panel.octave < 0) panel.setOctave(octave);
        // the arrows beside the octave label shift the keys an octave down (0 at least) or up (8
        // at most); held notes end first, as their keys move
        if (panel.latchButton != null && panel.allNotesButton != null) {
            panel.latchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    midiInput.clearQueue();
                    panel.setOctave(Math.max(0, panel.octave - 1));
                }
            });
            panel.allNotesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    midiInput.clearQueue();
                    panel.setOctave(Math.min(8, panel.octave + 1));
                }
            });
        }
        // "Keep pressed": while it is on, keys let go keep sounding; switching it off ends them
        if (panel.checkToggle != null) {
            panel.checkToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panel.checked = panel.checkToggle.isChecked();
                    if (!panel.checked) midiInput.clearQueue();
                }
            });
        }
        for (int i = 0; i < panel.keys.length; i++) {
            final int index = i;
            panel.keys[i].button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteOn(selectedPart, (byte) ((panel.octave + 1) * 12 + index), humanised(127), true);
                }
            });
            panel.keys[i].button.setOnReleaseListener(new ReleaseAware.OnReleaseListener() {
                @Override
                public void onRelease(View v) {
                    if (!panel.checked) noteOff(selectedPart, (byte) ((panel.octave + 1) * 12 + index), true, true);
                }
            });
        }
    }

    public void bindHeaderButtons(BottomButtons bottom, HeaderButtons header) {
        bottomButtons = bottom;
        headerButtons = header;
        showSelectedTab();
        if (bottom.humaniseButton != null) {
            showHumanise();
            bottom.humaniseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    humaniseLevel = (humaniseLevel + 1) % 4;
                    showHumanise();
                }
            });
        }
        if (bottom.panicButton != null) {
            bottom.panicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    silenceParts();
                    midiInput.clearQueue();
                }
            });
        }
    }

    /**
     * The twelve track buttons of the keyboard page: a tap selects the track the keys play; the
     * selected one is highlighted.
     */
    public void bindStrips2(ChannelStrip[] strips, Object showHandler, Object handler) {
        trackStrips = strips;
        for (int i = 0; i < strips.length; i++) {
            final int track = i;
            ChannelStrip strip = strips[i];
            if (strip == null || strip.button == null) continue;
            strip.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTrack = track;
                    selectTrack(track, true, false);
                    updateTrackButtons();
                }
            });
        }
        updateTrackButtons();
    }

    /** The sequencer page's part buttons: a tap selects the part the grid edits. */
    public void bindStrips(ChannelStrip[] strips, Object first, Object last) {
        trackStrips = strips;
        for (int i = 0; i < strips.length; i++) {
            final int part = i;
            ChannelStrip strip = strips[i];
            if (strip == null || strip.button == null) continue;
            strip.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (part < currentPattern.midiTracks.length) {
                        selectTrack(part, true, false);
                    }
                }
            });
        }
    }

    /** The pattern view of the sequencer page. */
    public void bindPanel(LedgerView view) {
        patternView = view;
    }

    public void setSelectedTab(int tab) {
        activeChannel = tab;
        showSelectedTab();
        postRefresh();
    }

    /** The keyboard page's selector shows its tab: GENERAL, ENV, LFO or ARP. */
    public void showSelectedTab() {
        HeaderButtons h = headerButtons;
        if (h != null && h.selectorButton != null) {
            String[] labels = {h.generalLabel, h.envLabel, h.lfoLabel, h.arpLabel};
            h.selectorButton.setText(labels[Math.max(0, Math.min(3, activeChannel))]);
        }
    }

    // HUMANISE on the keyboard page: 0 (off) to 3; the keys' velocities vary by up to 12 a level
    public int humaniseLevel;

    public void showHumanise() {
        BottomButtons b = bottomButtons;
        if (b != null && b.humaniseButton != null) {
            android.graphics.drawable.Drawable[] levels = {b.levelNoneBackground, b.levelOneBackground, b.levelTwoBackground, b.levelThreeBackground};
            b.humaniseButton.setBackground(levels[humaniseLevel]);
        }
    }

    /** A key's velocity with the humanise level's spread taken off full velocity. */
    public byte humanised(int velocity) {
        return (byte) (velocity - (humaniseLevel > 0 ? AudioSource.RANDOM.nextInt(humaniseLevel * 12 + 1) : 0));
    }

    /** The next of the keyboard page's four tabs. */
    public int nextAltDivision() {
        return (activeChannel + 1) % 4;
    }

    /** The next of the grid's four banks (TonalGridFragment's bank choice). */
    public int nextDivision() {
        return (currentBank + 1) % 4;
    }

    public void setBank(int bank) {
        currentBank = bank;
        showBank();
        updateStepView(true, 0);
    }

    /** The sequencer page's header button names the bank the grid shows. */
    private void showBank() {
        HeaderButtons h = muteButtons;
        if (h != null && h.headerButton != null) {
            String[] labels = {h.firstLabel, h.secondLabel, h.thirdLabel, h.fourthLabel};
            h.headerButton.setText(labels[currentBank & 3]);
        }
    }

    /** The key of row row of the sequencer page's grid: rows are semitones up from the bank's C. */
    public int gridKey(int row) {
        return 48 + 12 * currentBank + row;
    }

    /** The entry of key in slot, -1 without one. */
    private static int findKey(NoteSlot slot, int key) {
        for (int i = 0; i < slot.size; i++) {
            if (slot.keys[i] == key) return i;
        }
        return -1;
    }

    /** The step of the selected part at col of the shown bar, or null. */
    private NoteSlot gridSlot(int col) {
        Mixer song = currentPattern;
        if (selectedPart < 0 || selectedPart >= song.midiTracks.length) return null;
        NoteSlot[][] cells = song.midiTracks[selectedPart].cells;
        int bar = Math.max(0, currentPage);
        if (cells == null || bar >= cells.length || cells[bar] == null || col >= cells[bar].length) return null;
        return cells[bar][col];
    }

    /** Sets or clears the note of row at step col of the selected part's shown bar. */
    public void toggleGridStep(int row, int col) {
        NoteSlot slot = gridSlot(col);
        if (slot == null) return;
        byte key = (byte) gridKey(row);
        int entry = findKey(slot, key);
        if (entry >= 0) {
            slot.removeAt(entry);
        } else {
            // A new note has the length and velocity of the note settings
            slot.add(DeviceSetup.pseqDefaultNoteLen, key, DeviceSetup.pseqDefaultVelocity, (byte) 0);
        }
        markDirty();
        updateStepView(true, 0);
    }

    /** Moves the note of row at step col to row toRow at step toCol, length and velocity kept. */
    public void moveGridNote(int row, int col, int toRow, int toCol) {
        NoteSlot from = gridSlot(col);
        NoteSlot to = gridSlot(toCol);
        int entry = from == null ? -1 : findKey(from, gridKey(row));
        if (entry < 0 || to == null || (row == toRow && col == toCol)) return;
        short length = from.weights[entry];
        byte velocity = from.levels[entry];
        byte time = from.times[entry];
        from.removeAt(entry);
        byte key = (byte) gridKey(toRow);
        if (findKey(to, key) < 0) {
            to.add(length, key, velocity, time);
        }
        markDirty();
        updateStepView(true, 0);
    }

    // A finger on the step grid: the note it holds (row and step, -1 none), where it is over now,
    // whether it moved, and the key it sounds with play on touch (-1 none)
    private int dragRow = -1, dragCol, overRow, overCol;
    private boolean dragMoved;
    private int touchKey = -1;

    /** With play on touch, the touched note sounds (key -1: none) until another one or the lift. */
    private void touchSound(int key) {
        if (touchKey == key) return;
        if (touchKey >= 0) {
            noteOff(selectedPart, (byte) touchKey, true, false);
        }
        touchKey = key >= 0 && DeviceSetup.pseqPlayOnTouchGrid ? key : -1;
        if (touchKey >= 0) {
            noteOn(selectedPart, (byte) touchKey, DeviceSetup.pseqDefaultVelocity, true);
        }
    }

    /**
     * Down on an empty step enters a note; down on a note takes hold of it: with touch move it
     * follows the finger, with drag and drop it goes where the finger is lifted. A note lifted
     * where it was taken is deleted. With play on touch the note sounds while the finger is down.
     */
    private boolean onGridTouch(View v, android.view.MotionEvent e, int row, int col) {
        switch (e.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                v.setPressed(true);
                NoteSlot slot = gridSlot(col);
                if (slot == null) break;
                if (findKey(slot, gridKey(row)) >= 0) {
                    dragRow = overRow = row;
                    dragCol = overCol = col;
                    dragMoved = false;
                } else {
                    toggleGridStep(row, col);
                }
                touchSound(gridKey(row));
                break;
            }
            case android.view.MotionEvent.ACTION_MOVE:
            case android.view.MotionEvent.ACTION_UP: {
                if (dragRow >= 0 && v.getWidth() > 0 && v.getHeight() > 0) {
                    // Whole steps and rows away from the touched one; higher rows are above
                    int c = Math.max(0, Math.min(15, col + (int) Math.floor(e.getX() / v.getWidth())));
                    int r = Math.max(0, Math.min(stepRows.length - 1, row - (int) Math.floor(e.getY() / v.getHeight())));
                    if (r != overRow || c != overCol) {
                        overRow = r;
                        overCol = c;
                        dragMoved = true;
                        if (DeviceSetup.tonalGridSingleNoteTouchMoveDrp) {
                            moveGridNote(dragRow, dragCol, r, c);
                            dragRow = r;
                            dragCol = c;
                            touchSound(gridKey(r));
                        }
                    }
                }
                if (e.getActionMasked() == android.view.MotionEvent.ACTION_MOVE) break;
                if (dragRow >= 0) {
                    if (!dragMoved) {
                        toggleGridStep(dragRow, dragCol);
                    } else if (!DeviceSetup.tonalGridSingleNoteTouchMoveDrp) {
                        moveGridNote(dragRow, dragCol, overRow, overCol);
                    }
                }
            }
            // fall through: the finger is lifted
            case android.view.MotionEvent.ACTION_CANCEL: {
                v.setPressed(false);
                touchSound(-1);
                dragRow = -1;
                break;
            }
        }
        return true;
    }

    /**
     * The step grid of the sequencer page: one row a semitone, one button a step. A tap sets or
     * clears that note on the selected part's shown bar; a note is moved by dragging it.
     */
    public void bindStepRows(ButtonHolder[] rows) {
        stepRows = rows;
        for (int r = 0; r < rows.length; r++) {
            final ButtonHolder row = rows[r];
            if (row == null || row.items == null) continue;
            final int rowIndex = r;
            for (int c = 0; c < row.items.length; c++) {
                final int col = c;
                ThemedToggleButton item = row.items[c];
                if (item == null || item.button == null) continue;
                item.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleGridStep(rowIndex, col);
                    }
                });
                item.button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, android.view.MotionEvent e) {
                        return onGridTouch(v, e, rowIndex, col);
                    }
                });
            }
        }
        updateStepView(true, 0);
    }

    /**
     * The transport row of the sequencer page: play toggle, stop (back to the start), loop, and
     * the left and right buttons that page through the song's bars (the counter shows the bar).
     */
    public void bindRowButtons(TransportButtons buttons, VolumeControl first, VolumeControl second) {
        rowButtons = buttons;
        volumeA = first;
        volumeB = second;
        if (buttons.toggleButton != null) {
            buttons.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayback(true, true, false);
                }
            });
        }
        if (buttons.stopButton != null) {
            buttons.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    asyncRefresh(true, true);
                }
            });
        }
        if (buttons.loopButton != null) {
            buttons.loopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoop();
                }
            });
        }
        if (buttons.leftButton != null) {
            buttons.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBar(currentPage - 1);
                }
            });
        }
        if (buttons.rightButton != null) {
            buttons.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBar(currentPage + 1);
                }
            });
        }
        updateTransport();
    }

    /** While stopped, the grid shows bar bar of the song (wrapping round). */
    public void showBar(int bar) {
        if (playing) return;
        int bars = Math.max(1, currentPattern.position);
        currentPage = ((bar % bars) + bars) % bars;
        shownPage = currentPage;
        updateStepView(true, 0);
        updateTransport();
    }

    public void bindMuteButton(HeaderButtons buttons) {
        muteButtons = buttons;
        showBank();
        if (buttons.soloButton != null) {
            buttons.soloButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mixer song = currentPattern;
                    if (selectedPart < song.midiTracks.length) {
                        song.setPartSoloed(selectedPart, !song.midiTracks[selectedPart].soloed);
                        markDirty();
                    }
                }
            });
        }
    }

    public void bindControls(ControlPanelView2[] panels, ToggleViewHolder master) {
        effectPanels = panels;
        masterPanel = master;
        for (int i = 0; i < panels.length; i++) {
            bindEffectRow(panels[i], 2, i, 0);
            ParamEffect fx = effectRowSlot(2, i, 0);
            if (fx != null && fx.host != null) sendEffectParams(panels[i], fx.host, false, false);
        }
    }

    /**
     * The tempo page: its title shows the tempo step (1, 5 or 10 BPM) that next and previous
     * choose; up and down move the tempo by that step, the fine buttons by 0.1 BPM (the tempo
     * setting's unit, DeviceSetup.floatToSetting); its value shows the tempo.
     */
    public void bindControls(final OscillatorControls controls, ComboHolder combo) {
        oscControls = controls;
        comboControls = combo;
        controls.levelText = controls.valueLabel;
        controls.setLabelForMode(tempoStep);
        controls.setLevel(getTempo());
        controls.nextButton.setOnClickListener(v -> controls.setLabelForMode(tempoStep = tempoStep == 1 ? 5 : 10));
        controls.prevButton.setOnClickListener(v -> controls.setLabelForMode(tempoStep = tempoStep == 10 ? 5 : 1));
        controls.upButton.setOnClickListener(v -> nudgeGain(tempoStep));
        controls.downButton.setOnClickListener(v -> nudgeGain(-tempoStep));
        controls.incButton.setOnClickListener(v -> nudgeGain(0.1f));
        controls.decButton.setOnClickListener(v -> nudgeGain(-0.1f));
    }

    public void setSliderRows(ToggleButtonState[] rows) {
        sliderRows = rows;
    }

    public void updateSequenceData() {
        postRefresh();
    }

    /**
     * The tempo nudge slider of the song screen (-100..100, back to 0 on release): the song plays
     * faster or slower by offset percent of the bpm pitch range (presetIndex percent).
     */
    public void octaveOffset(int offset, boolean fromUser) {
        coarseOffset = offset;
        sendTempo();
        if (offset == 0) {
            labelVisible = false;
        }
        if (transport != null) {
            transport.setTempo(playTempo());
        }
    }

    /** The tempo the song plays at: its tempo with the nudge applied. */
    public float playTempo() {
        return Math.max(1.0f, currentPattern.tempo * (1.0f + coarseOffset * presetIndex / 10000.0f));
    }

    /** The transport shows the nudged tempo while the slider is held. */
    public void showTrackLabel() {
        labelVisible = true;
        if (transport != null) {
            transport.setTempo(playTempo());
        }
    }

    public void updateProgressBar(KeyboardPanel panel) {
        if (panel != null && panel.wheelOne != null) {
            panel.wheelOne.refresh();
        }
    }

    // ---- the mixer page ----

    // The mix parameters a track's and a part's level fader set (those also sent as mixer controls)
    public static final int TRACK_LEVEL_PARAM = 2;
    public static final int PART_LEVEL_PARAM = 1;

    /** The track or part behind strip index of the mixer page in mode, or null. */
    public TrackBase stripTrack(int index, int mode) {
        Mixer song = currentPattern;
        if (mode == 2) {
            return index < song.midiTracks.length ? song.midiTracks[index] : null;
        }
        int t = mode == 1 ? 12 + index : index;
        return t < song.tracks.length ? song.tracks[t] : null;
    }

    /** The channel number (tracks first, then parts) of strip index in mode. */
    public int stripChannel(int index, int mode) {
        return mode == 2 ? currentPattern.tracks.length + index : (mode == 1 ? 12 + index : index);
    }

    /** The track (kind 0) or part (kind 1) of a panel, or null. */
    public TrackBase findTrack(int index, int kind) {
        return stripTrack(index, kind == 1 ? 2 : 0);
    }

    /**
     * The twelve channel strips: mute and solo toggle the track or part, the level fader sets its
     * level; the strips then show the song's state.
     */
    public void attachChannelStrips(ChannelStrip[] strips) {
        channelStrips = strips;
        final int stripMode = mode;
        for (int i = 0; i < strips.length; i++) {
            final int index = i;
            final ChannelStrip strip = strips[i];
            if (strip == null) continue;
            if (strip.muteButton != null) {
                strip.muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackBase t = stripTrack(index, stripMode);
                        if (t != null) {
                            t.muted = !t.muted;
                            markDirty();
                            refreshChannel(index);
                        }
                    }
                });
            }
            if (strip.soloButton != null) {
                strip.soloButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackBase t = stripTrack(index, stripMode);
                        if (t == null) return;
                        if (stripMode == 2) {
                            currentPattern.setPartSoloed(index, !t.soloed);
                        } else {
                            currentPattern.setTrackSoloed(stripMode == 1 ? 12 + index : index, !t.soloed);
                        }
                        markDirty();
                        refreshChannels();
                    }
                });
            }
            if (strip.selectButton != null) {
                strip.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cycleStripSend(index, stripMode);
                        markDirty();
                        refreshChannel(index);
                    }
                });
            }
            if (strip.levelSlider != null) {
                strip.levelSlider.setOnSeekBarChangeListener(new com.jalvilix.android.common.seekbar.VerticalSeekBar.VerticalSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(com.jalvilix.android.common.seekbar.VerticalSeekBar bar, int progress, boolean fromUser) {
                        if (fromUser) {
                            setStripLevel(index, stripMode, (byte) Math.min(127, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar bar) {
                        markDirty();
                    }
                });
            }
        }
        refreshChannels();
    }

    /** Sets the level of strip index's track or part and sends it. */
    public void setStripLevel(int index, int mode, byte level) {
        TrackBase t = stripTrack(index, mode);
        if (t == null) return;
        int param = mode == 2 ? PART_LEVEL_PARAM : TRACK_LEVEL_PARAM;
        if (t.settings != null) {
            t.settings.setParameter(param, level);
        }
        sendParam(stripChannel(index, mode), param, level, -1, -1, true);
    }

    // The parameter holding where a track's and a part's output goes: -1 the sum, 0 to 2 a send
    public static final int TRACK_SEND_PARAM = 9;
    public static final int PART_SEND_PARAM = 3;

    /** Strip index's output steps to the next send, after the third back to the sum. */
    public void cycleStripSend(int index, int mode) {
        TrackBase t = stripTrack(index, mode);
        if (t == null || t.settings == null) return;
        int param = mode == 2 ? PART_SEND_PARAM : TRACK_SEND_PARAM;
        byte send = t.settings.getLow(param);
        t.settings.setParameter(param, (byte) (send >= 2 ? -1 : send + 1));
    }

    /** Strip index shows the mute, solo and level of its track or part. */
    public void refreshChannel(int index) {
        ChannelStrip[] strips = channelStrips;
        if (strips == null || index < 0 || index >= strips.length || strips[index] == null) return;
        ChannelStrip strip = strips[index];
        TrackBase t = stripTrack(index, mode);
        strip.setActive(t != null);
        if (t == null) return;
        if (strip.button != null) { // the mixer's strips show their state on their own toggles
            strip.setStatus(t.muted, t.soloed, index == selectedTrack);
        }
        if (strip.selectButton != null) {
            byte send = getStoredByte(mode == 2 ? PART_SEND_PARAM : TRACK_SEND_PARAM, t);
            strip.selectButton.setText(send == 0 ? strip.firstOutputLabel : send == 1 ? strip.secondOutputLabel
                    : send == 2 ? strip.thirdOutputLabel : strip.noOutputLabel);
        }
        if (strip.levelSlider != null) {
            byte level = getStoredByte(mode == 2 ? PART_LEVEL_PARAM : TRACK_LEVEL_PARAM, t);
            if (level != -128) {
                strip.levelSlider.setProgress(level);
            }
        }
    }

    public void refreshChannels() {
        ChannelStrip[] strips = channelStrips;
        if (strips != null) {
            for (int i = 0; i < strips.length; i++) {
                refreshChannel(i);
            }
        }
        postRefresh();
    }

    public void refreshDrumMixer() {
        if (mode != 2) refreshChannels();
    }

    public void refreshSynthMixer() {
        if (mode == 2) refreshChannels();
    }

    public void refreshDrumEffects() {
        if (effectMode == 0) refreshEffectMode(0);
    }

    public void refreshEffectMode(int mode) {
        effectMode = mode;
        postRefresh();
    }

    public void refreshEffectChannel(int channel) {
        refreshChannel(channel);
    }

    /**
     * The effect chain of drum track channel (mode 0) or synth part channel (mode 1) on the mixer
     * page: the track or part itself, whose tracks are its two effect slots; null past the end.
     */
    public TrackBase effectChain(int channel, int mode) {
        return findTrack(channel, mode);
    }

    // The mixer page's effect slots: the centre state of slot [mode][channel][slot] (0: drum
    // tracks, 1: synth parts), handed to the row with the slot's effect as for the sends.
    public final boolean[][][] effectStates = {new boolean[AppLimits.MAX_TRACKS][2], new boolean[AppLimits.MAX_PARTS][2]};

    public void updateEffectRow(ControlPanelView2 row, EfxProvider unit, boolean centered, boolean autoGain) {
        sendEffectParams(row, unit, centered, autoGain);
    }

    /**
     * The effect picker of the mixer page: slot of drum track track (synth part part) gets effect
     * type, sent under the channel's parameter paramId (its "INS FX - Type") as the slot's own
     * sends do (ParameterSequencer.sendEvents).
     */
    public void setDrumEffect(int track, ParamEffect slot, byte type, int paramId) {
        slot.index = type;
        slot.syncWithHost();
        sendFxSelect(track, paramId, type, -1, -1, true);
        markDirty();
    }

    public void setSynthEffect(int part, ParamEffect slot, byte type, int paramId) {
        slot.index = type;
        slot.syncWithHost();
        sendExpression(currentPattern.tracks.length + part, paramId, type, -1, -1, true);
        markDirty();
    }

    public void attachMasterStrip(final MasterStrip master) {
        masterStrip = master;
        // The up and down buttons show the drum tracks' (mode 0) or the synth parts' strips
        // (mode 2); the screen's handler rebuilds the strips for the new mode.
        master.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMixerMode(master, 0);
            }
        });
        master.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMixerMode(master, 2);
            }
        });
    }

    public void showMixerMode(MasterStrip master, int newMode) {
        if (mode != newMode) {
            mode = newMode;
            master.handler.sendEmptyMessage(0);
        }
    }

    public void attachEffectPanel(ToggleStateHandler header, ControlPanelView2[] rows, int mode) {
        effectHeader = header;
        effectRows = rows;
        effectMode = mode;
        for (int i = 0; i < rows.length; i++) {
            bindEffectRow(rows[i], mode, rows[i].panelIndex, i);
            ParamEffect fx = effectRowSlot(mode, rows[i].panelIndex, i);
            if (fx != null && fx.host != null) sendEffectParams(rows[i], fx.host, false, false);
        }
    }

    /**
     * The effect of an effect row: slot of the insert chain of channel (kind 0 drum track, 1 synth
     * part), or send channel (kind 2); null when there is none.
     */
    public ParamEffect effectRowSlot(int kind, int channel, int slot) {
        if (kind == 2) {
            ParameterSequencer[] sends = currentPattern.sendTracks;
            return channel >= 0 && channel < sends.length ? sends[channel] : null;
        }
        TrackBase chain = effectChain(channel, kind);
        return chain != null && chain.tracks != null && slot < chain.tracks.length ? chain.tracks[slot] : null;
    }

    /**
     * An effect row edits its effect: the XY pad sets the first and second value, the sliders the
     * third and fourth, and the main toggle switches the effect on (off bypasses it).
     */
    public void bindEffectRow(final ControlPanelView2 row, final int kind, final int channel, final int slot) {
        if (row.xyPad != null) {
            row.xyPad.setOnXyPadChangeListener(new com.jalvilix.android.common.xypad.XyPad.OnXyPadChangeListener() {
                @Override
                public void onProgressChanged(com.jalvilix.android.common.xypad.XyPad pad, int x, int y, boolean fromUser) {
                    if (fromUser) {
                        setEffectValue(kind, channel, slot, 0, x);
                        setEffectValue(kind, channel, slot, 1, y);
                    }
                }

                @Override
                public void onStartTracking(com.jalvilix.android.common.xypad.XyPad pad) {
                }

                @Override
                public void onStopTracking(com.jalvilix.android.common.xypad.XyPad pad) {
                    markDirty();
                }
            });
        }
        bindEffectSlider(row.primarySeekBar, kind, channel, slot, 3);
        bindEffectSlider(row.secondarySeekBar, kind, channel, slot, 4);
        if (row.mainToggle != null) {
            row.mainToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // value 2 of an effect slot is its bypass (EfxProvider.processAudio)
                    setEffectValue(kind, channel, slot, 2, row.mainToggle.isChecked() ? 0 : 1);
                    markDirty();
                }
            });
        }
    }

    private void bindEffectSlider(com.jalvilix.android.common.seekbar.VerticalSeekBar bar, final int kind, final int channel,
            final int slot, final int param) {
        if (bar == null) return;
        bar.setOnSeekBarChangeListener(new com.jalvilix.android.common.seekbar.VerticalSeekBar.VerticalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(com.jalvilix.android.common.seekbar.VerticalSeekBar b, int progress, boolean fromUser) {
                if (fromUser) setEffectValue(kind, channel, slot, param, progress);
            }

            @Override
            public void onStartTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar b) {
            }

            @Override
            public void onStopTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar b) {
                markDirty();
            }
        });
    }

    /** Value param (0 to 4) of an effect row's effect; its slot keeps what the effect took. */
    public void setEffectValue(int kind, int channel, int slot, int param, int value) {
        ParamEffect fx = effectRowSlot(kind, channel, slot);
        if (fx != null && fx.host != null) {
            fx.host.setParameter(param, (byte) value);
            fx.load();
        }
    }

    public void attachPrimaryPanel(ToggleSeekPanel[] bands, ToggleSeekControl controls, int kind) {
        primaryBands[kind] = bands;
        primaryControls[kind] = controls;
        // The channel's EQ (its module's effect chain): each band's sliders set its frequency, Q
        // and gain and its switch turns it on; the strip slider sets the EQ's output. The ids are
        // those DialogPanel.buildBandLabels names; the switches are the module's static ones.
        TrackBase t = stripTrack(controls.position, kind == 1 ? 2 : mode);
        if (t == null || t.settings == null) return;
        int[] ids = DialogPanel.buildBandLabels(kind).indices;
        int[] switches = kind == 1 ? new int[] {51, 52, 53} : new int[] {2, 3, 4};
        // the low and high bands' shelf/peak modes
        int[] modes = kind == 1 ? new int[] {54, -1, 55} : new int[] {5, -1, 6};
        for (int b = 0; b < bands.length; b++) {
            bindEqSlider(bands[b].primarySlider, t.settings, ids[b * 3], bands[b].titleLabel);
            bindEqSlider(bands[b].secondarySlider, t.settings, ids[b * 3 + 1], bands[b].valueLabel);
            bindEqSlider(bands[b].tertiarySlider, t.settings, ids[b * 3 + 2], bands[b].hintLabel);
            final AudioModule module = t.settings;
            final int on = switches[b];
            final ToggleSeekPanel band = bands[b];
            final int modeParam = modes[b];
            if (band.actionButton != null && modeParam >= 0) {
                band.setMode(module.getStaticParameter(modeParam));
                band.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        byte m = (byte) (module.getStaticParameter(modeParam) == 1 ? 0 : 1);
                        module.setStaticParameter(modeParam, m);
                        band.setMode(m);
                        markDirty();
                    }
                });
            }
            if (band.toggle == null) continue;
            band.toggle.setChecked(module.getStaticParameter(on) == 1);
            band.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    module.setStaticParameter(on, (byte) (band.toggle.isChecked() ? 1 : 0));
                    markDirty();
                }
            });
        }
        bindEqSlider(controls.seekBar, t.settings, ids[9], controls.valueLabel);
    }

    /** The slider sets the EQ value param; its label above it shows the value. */
    private void bindEqSlider(com.jalvilix.android.common.seekbar.VerticalSeekBar bar, final AudioModule module, final int param,
            final TextView label) {
        if (bar == null) return;
        bar.setProgress(Math.max(0, module.getParameter(param)));
        label.setText(FormatUtils.format(bar.getProgress()));
        bar.setOnSeekBarChangeListener(new com.jalvilix.android.common.seekbar.VerticalSeekBar.VerticalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(com.jalvilix.android.common.seekbar.VerticalSeekBar b, int progress, boolean fromUser) {
                if (fromUser) {
                    module.setParameter(param, (byte) progress);
                    label.setText(FormatUtils.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar b) {
            }

            @Override
            public void onStopTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar b) {
                markDirty();
            }
        });
    }

    public void attachSecondaryPanel(ToggleStateHandler panel, int kind) {
        secondaryPanels[kind] = panel;
    }

    /** A value of an effect panel changed: the channel grid of kind is shown again. */
    public void clearChannelGrid(int kind) {
        gridChannel[kind & 1] = -1;
        postRefresh();
    }

    public void releaseMeters() {
        clearVoices();
    }

    public void releaseLevels() {
        channelStrips = null;
    }

    public void releaseMaster() {
        masterStrip = null;
    }

    public void releasePrimary(int kind) {
        primaryBands[kind] = null;
        primaryControls[kind] = null;
    }

    public void releaseSecondary(int kind) {
        secondaryPanels[kind] = null;
    }

    // ---- refreshes: the views follow the engine state ----

    /** Play, record and tempo states to the bound transport views. */
    public void updateTransport() {
        ToggleButtonController t = transport;
        if (t != null) {
            t.setHighlighted(playing);
            t.setUpperOn(recordEnabled);
            t.setTempo(getTempo());
        }
        TransportButtons rows = rowButtons;
        if (rows != null) {
            if (rows.stopButton != null) rows.setPlaying(playing);
            if (rows.toggleButton != null) rows.setChecked(playing);
            if (rows.counterText != null) rows.setCounter(currentPage + 1);
        }
    }

    public void updateLatency() {
        postRefresh();
    }

    public void updateKnobs() {
        updateTransport();
        showTempo();
        updateStepView(false, 0);
        showSwitches();
    }

    /** The step rows show the notes of the selected part's shown bar; the playing step is lit. */
    public void updateStepView(boolean all, int from) {
        ButtonHolder[] rows = stepRows;
        if (rows == null) return;
        for (int r = 0; r < rows.length; r++) {
            ButtonHolder row = rows[r];
            if (row == null || row.items == null) continue;
            int key = gridKey(r);
            // A white key's row is labelled with its note and octave (key 60 is C4)
            row.updateLabel(key / 12 - 1);
            for (int c = Math.max(0, from); c < row.items.length; c++) {
                ThemedToggleButton item = row.items[c];
                if (item == null || item.button == null) continue;
                NoteSlot slot = gridSlot(c);
                boolean set = slot != null && findKey(slot, key) >= 0;
                item.setLabel(set, item.text, playing && c == shownStep);
            }
        }
    }

    /**
     * Finishes a capture that is running and keeps it as the captured sample's file (progress to
     * the save listener), then the views catch up.
     */
    public void refresh() {
        AudioExporter exporter = inputExporter();
        if (exporter != null && exporter.isRunning()) {
            ValueListener listener = saveListener;
            if (listener != null) listener.onProgress(0);
            finishInstantRecording(capturedSample.name);
            if (listener != null) {
                listener.onProgress(100);
                listener.onComplete();
            }
        }
        postRefresh();
    }

    /** Drops the captured sample: a running capture stops and is not kept. */
    public void reset() {
        finishInstantRecording(null);
        capturedSample = null;
        saveListener = null;
    }

    public void redraw() {
        postRefresh();
    }

    public void redraw(boolean transport, boolean notify) {
        refreshAll(transport, true, true);
    }

    public void renderGrid() {
        updateStepView(true, 0);
    }

    public void refreshAll() {
        refreshAll(true, true, true);
    }

    public void refreshAll(boolean transport, boolean grid, boolean mixer) {
        if (transport) updateTransport();
        if (grid) updateStepView(true, 0);
        postRefresh();
    }

    public void reloadPage() {
        refreshAll();
    }

    public void refreshGrid() {
        renderGrid();
    }

    public void refreshTrack(int track) {
        Entity t = currentPattern.tracks[track];
        if (isBound(t) && t.baseBytes != null && t.altBytes != null) {
            t.refresh();
        }
        postRefresh();
    }

    public void updateDrumTrack(int track) {
        refreshTrack(track);
    }

    public void refreshLabels() { postRefresh(); }
    public void refreshLabels(int group) { postRefresh(); }
    public void refreshMeters(int group) { postRefresh(); }
    public void refreshMeters(boolean all, boolean notify) { postRefresh(); }
    public void refreshMixer() { postRefresh(); }
    public void refreshMixer(int group) { postRefresh(); }
    public void refreshEffectRack(boolean all, int group) { postRefresh(); }
    public void refreshMasterRack(int group) { postRefresh(); }
    public void refreshPanels(boolean all, int group) { postRefresh(); }
    public void refreshSelectedItem() { postRefresh(); }
    public void refreshTrackHeaders() { postRefresh(); }
    public void refreshTrackList() { postRefresh(); }
    public void updateSelectionState() { postRefresh(); }
    public void updateAmp() { postRefresh(); }
    public void updateArpeggiator() { postRefresh(); }
    public void updateChannelEffects() { postRefresh(); }
    public void updateChannelName(int track) { postRefresh(); }
    public void updateChannelStrip() { postRefresh(); }
    public void updateEffectButtons() { postRefresh(); }
    public void updateEffects() { postRefresh(); }
    public void updateEnvelopePanel() { postRefresh(); }
    public void updateEnvelopes() { postRefresh(); }
    public void updateFilterPanel() { postRefresh(); }
    public void updateFilters() { postRefresh(); }
    public void updateKeyboardPanel() { postRefresh(); }
    public void updateLevelLabels() { postRefresh(); }
    public void updateLevelMeters() { postRefresh(); }
    public void updateLfoPanel() { postRefresh(); }
    public void updateLfos() { postRefresh(); }
    public void updateLoopView() { postRefresh(); }
    public void updateMasterEffects() { postRefresh(); }
    public void updateMixer() { postRefresh(); }
    public void updateMixerLabels() { postRefresh(); }
    public void updateMixerLevels() { postRefresh(); }
    public void updateMixerView() { postRefresh(); }
    public void updateModPanel() { postRefresh(); }
    public void updateModulation() { postRefresh(); }
    public void updateMuteStates() { postRefresh(); }
    public void updateOscPanel() { postRefresh(); }
    public void updateOscillators() { postRefresh(); }
    public void updatePartEffects() { postRefresh(); }
    public void updatePartLevels() { postRefresh(); }
    public void updatePartMixer() { postRefresh(); }
    public void updatePatternDisplay() { postRefresh(); }
    public void updatePatternView() { postRefresh(); }
    public void updatePitch() { postRefresh(); }
    public void updatePresetViews() { postRefresh(); }
    public void updateRecordButton() { updateTransport(); }
    public void updateRouting() { postRefresh(); }
    public void updateSampleViews() { postRefresh(); }
    public void updateSendEffects() { postRefresh(); }
    public void updateSends() { postRefresh(); }
    public void updateSequencerPanel() { postRefresh(); }
    public void updateSongDisplay() { postRefresh(); }
    public void updateStatusPanel() { postRefresh(); }
    public void updateStepColors(int from) { updateStepView(true, from); }
    public void updateStepLabels(int from) { updateStepView(true, from); }
    public void updateSynthPanel() { postRefresh(); }
    public void updateTrackButtons() {
        ChannelStrip[] strips = trackStrips;
        if (strips != null) {
            for (int i = 0; i < strips.length; i++) {
                if (strips[i] != null && strips[i].button != null) {
                    strips[i].button.setSelected(i == selectedTrack);
                }
            }
        }
    }
    public void updateTrackEffects() { postRefresh(); }
    public void updateTrackLabels() { postRefresh(); }
    public void updateTrackLevels() { postRefresh(); }
    public void updateTrackMixer() { postRefresh(); }
    public void updateTrackSelection() { postRefresh(); }
    public void updateTrackSends() { postRefresh(); }
    public void updateVolumeFaders() { postRefresh(); }
    public void updateWaveformView() { postRefresh(); }
    public void updateWaveforms() { postRefresh(); }

    // =========================================================================
    // The synth page (SynthPanelScreen): its keyboard, action pad, mod slots and views. The page
    // edits the selected part (getSelectedSynth), one of its oscillators (its event buffers) and a
    // sample row of that oscillator.
    // =========================================================================

    public boolean keyboardVisible;
    public boolean keyboardDoubleSize;
    // The pad action the page's action toggle runs (SynthPanelScreen.selectOptionDialog numbers)
    public int selectedAction;
    public int selectedOscillator;
    public int selectedVoice;
    // The mod slots behind the page's two target buttons: LFO 1 and mod envelope 1 (AudioSource
    // mod slots 0..2 are the LFOs, 3..5 the mod envelopes)
    public int firstModSlot = 0;
    public int secondModSlot = 3;
    public ParamPanel paramPanel;
    public RoundButtonHolder[] optionRow;
    public ToggleRowView channelRow;
    // Closes the page's open waveform editor with message 0; set while it is shown
    public Handler dismissHandler;

    public int getSelectedSynth() {
        return selectedPart;
    }

    public void setSelectedAction(int action) {
        selectedAction = action;
    }

    /** The synth page's menu pages are the song's bars, as on the pattern pages. */
    public void setCurrentPage(int page) {
        showBar(page);
    }

    public int getDefaultPage() {
        return 0;
    }

    /** The instrument of the selected part, or null. */
    private AudioSource selectedSound() {
        Mixer song = currentPattern;
        AudioModule m = selectedPart < song.midiTracks.length ? song.midiTracks[selectedPart].settings : null;
        return m instanceof AudioSource ? (AudioSource) m : null;
    }

    /** The target of mod slot slot of the selected part, -1 without an instrument. */
    public int getAssignment(int slot) {
        AudioSource sound = selectedSound();
        return sound != null ? sound.gains[slot] : -1;
    }

    public void setAssignment(int slot, int target) {
        AudioSource sound = selectedSound();
        if (sound != null) {
            sound.setModTarget(slot, (byte) target);
            notifyChanged();
        }
    }

    /** The loop mode (0..8) of a sample row, as the waveform editor steps it. */
    public int getLoopMode(EnvelopeSettings sample) {
        return sample.loopMode;
    }

    public void setLoopMode(EnvelopeSettings sample, int mode) {
        sample.loopMode = mode;
        notifySampleChanged();
    }

    /**
     * The pad's confirmed actions (1, 2, 3, 7, 8). Which change of the sound each one makes is not
     * known here, so none is made.
     */
    public void executeAction(int option) {
        Logger.log("ERROR: The synth page action is not supported: ", option);
    }

    /**
     * The pad's hold actions (4, 5, 6): the selected part's instrument takes a chord while the
     * action is held, from the keys played (4) or from the notes sounding (5, 6).
     */
    public void startHoldAction(int option) {
        AudioSource sound = selectedSound();
        if (sound != null) {
            sound.startChordCapture(option == 4);
        }
    }

    public void stopHoldAction(boolean notify) {
        AudioSource sound = selectedSound();
        if (sound != null && sound.isCapturingChord()) {
            sound.finishChordCapture();
            if (notify) {
                notifyChanged();
            }
        }
    }

    /**
     * Pad action 9, held: the selected oscillator's sample row sounds through the part's preview
     * stream, and stops when released.
     */
    public void setPreviewActive(boolean on) {
        AudioSource sound = selectedSound();
        if (sound == null || sound.previewStream == null) {
            return;
        }
        if (!on) {
            sound.previewStream.stop();
            return;
        }
        ObjectArrayList rows = currentPattern.midiTracks[selectedPart].buffers[selectedOscillator];
        if (selectedVoice < rows.size) {
            sound.previewStream.play(((ViewStateHolder[]) rows.elements)[selectedVoice].state.sampleRef);
        }
    }

    /**
     * The synth page's faders and pads set parameters of the selected part's instrument (the
     * AudioSource table, values 0..100, named as ParamIdTable.getSynthKnobParamId maps them): amp,
     * filter 1 and filter 2 envelope (16-19 and 20 its level, 21-25, 53-57), LFO 1 and 2 rate and
     * depth (4-7), oscillator 1 and 2 shape (26, 27), glide (36), arpeggiator rate (37); the two
     * filters' cutoff and resonance (32, 33 and 58, 59) on their faders and on the XY pads (x
     * cutoff, y resonance). Its buttons set the switches (the static table, named as
     * getSynthSwitchParamId maps them): the filters' types (35, 58; a tap on the type set switches
     * the filter off) and key tracking (44, 59), the oscillators' waveforms (26, 29) and sync (27,
     * 30), the oscillator mod type (33), noise (34) and octave shift (43), LFO 1's waveform (1),
     * sync (5) and invert (2). Button orders are those the panels show the values in.
     */
    public void bindParamPanel(ParamPanel panel) {
        paramPanel = panel;
        bindFader(panel.env1AttackBar, 16);
        bindFader(panel.env1DecayBar, 17);
        bindFader(panel.env1SustainBar, 18);
        bindFader(panel.env1ReleaseBar, 19);
        bindFader(panel.env1AmountBar, 20);
        bindFader(panel.env2AttackBar, 21);
        bindFader(panel.env2DecayBar, 22);
        bindFader(panel.env2SustainBar, 23);
        bindFader(panel.env2ReleaseBar, 24);
        bindFader(panel.env2AmountBar, 25);
        bindFader(panel.env3AttackBar, 53);
        bindFader(panel.env3DecayBar, 54);
        bindFader(panel.env3SustainBar, 55);
        bindFader(panel.env3ReleaseBar, 56);
        bindFader(panel.env3AmountBar, 57);
        bindFader(panel.lfo1RateBar, 4);
        bindFader(panel.lfo1DepthBar, 5);
        bindFader(panel.lfo2RateBar, 6);
        bindFader(panel.lfo2DepthBar, 7);
        bindFader(panel.osc1Bar, 26);
        bindFader(panel.osc2Bar, 27);
        bindFader(panel.glideBar, 36);
        bindFader(panel.arpBar, 37);
        bindFader(panel.filter1CutoffBar, 32);
        bindFader(panel.filter1ResonanceBar, 33);
        bindFader(panel.filter2CutoffBar, 58);
        bindFader(panel.filter2ResonanceBar, 59);
        bindPad(panel.filter1Pad, 32, 33);
        bindPad(panel.filter2Pad, 58, 59);
        ModeButtonPanel[] filters = {panel.filter1Modes, panel.filter2Modes};
        int[] filterTypes = {35, 58};
        int[] keyTracks = {44, 59};
        for (int f = 0; f < filters.length; f++) {
            ModeButtonPanel m = filters[f];
            if (m == null) continue;
            // ModeButtonPanel.applyMode: types 1..4 on buttons four to one, 5..8 on five to eight
            View[] types = {m.typeButton4, m.typeButton3, m.typeButton2, m.typeButton1, m.typeButton5, m.typeButton6, m.typeButton7, m.typeButton8};
            for (int t = 0; t < types.length; t++) bindSwitch(types[t], filterTypes[f], t + 1, 0);
            bindToggle(m.keyTrackToggle, keyTracks[f]);
            // the display fields requestMode and the toggle setters light
            m.buttonOne = m.typeButton1;
            m.buttonTwo = m.typeButton2;
            m.buttonThree = m.typeButton3;
            m.buttonFour = m.typeButton4;
            m.buttonFive = m.typeButton5;
            m.buttonSix = m.typeButton6;
            m.buttonSeven = m.typeButton7;
            m.buttonEight = m.typeButton8;
            m.activeBgOne = m.typeOnDrawable1;
            m.activeBgTwo = m.typeOnDrawable2;
            m.activeBgThree = m.typeOnDrawable3;
            m.activeBgFour = m.typeOnDrawable4;
            m.activeBgFive = m.typeOnDrawable5;
            m.activeBgSix = m.typeOnDrawable6;
            m.activeBgSeven = m.typeOnDrawable7;
            m.activeBgEight = m.typeOnDrawable8;
            m.defaultBgOne = m.typeOffDrawable1;
            m.defaultBgTwo = m.typeOffDrawable2;
            m.defaultBgThree = m.typeOffDrawable3;
            m.defaultBgFour = m.typeOffDrawable4;
            m.defaultBgFive = m.typeOffDrawable5;
            m.defaultBgSix = m.typeOffDrawable6;
            m.defaultBgSeven = m.typeOffDrawable7;
            m.defaultBgEight = m.typeOffDrawable8;
            m.labelText = m.cutoffText;
            m.defaultLabel = m.altLabel = m.cutoffText.getText().toString(); // applyMode keeps the layout's caption
            m.autoToggle = m.keyTrackToggle;
            m.toggleTwo = m.dualToggle;
        }
        if (panel.filter2Modes != null) bindToggle(panel.filter2Modes.dualToggle, 60);
        ButtonGroupPanel g = panel.buttonGroup;
        if (g != null) {
            // ButtonGroupPanel.applyState: mod types 5, 4, 3, 0, 1, 2, 6 on buttons one to seven
            View[] modTypes = {g.modTypeButton1, g.modTypeButton2, g.modTypeButton3, g.modTypeButton4, g.modTypeButton5, g.modTypeButton6, g.modTypeButton7};
            int[] modValues = {5, 4, 3, 0, 1, 2, 6};
            for (int t = 0; t < modTypes.length; t++) bindSwitch(modTypes[t], 33, modValues[t], modValues[t]);
            // applySelection: octave shifts -2..2 from left to right
            View[] shifts = {g.octaveShiftButton1, g.octaveShiftButton2, g.octaveShiftButton3, g.octaveShiftButton4, g.octaveShiftButton5};
            for (int t = 0; t < shifts.length; t++) bindSwitch(shifts[t], 43, t - 2, t - 2);
            bindToggle(g.noiseToggle, 34);
            g.firstButton = g.modTypeButton1;
            g.secondButton = g.modTypeButton2;
            g.thirdButton = g.modTypeButton3;
            g.fourthButton = g.modTypeButton4;
            g.fifthButton = g.modTypeButton5;
            g.sixthButton = g.modTypeButton6;
            g.seventhButton = g.modTypeButton7;
            g.firstDefault = g.modTypeOffDrawable1;
            g.secondDefault = g.modTypeOffDrawable2;
            g.thirdDefault = g.modTypeOffDrawable3;
            g.fourthDefault = g.modTypeOffDrawable4;
            g.fifthDefault = g.modTypeOffDrawable5;
            g.sixthDefault = g.modTypeOffDrawable6;
            g.seventhDefault = g.modTypeOffDrawable7;
            g.firstPressed = g.modTypeOnDrawable1;
            g.secondPressed = g.modTypeOnDrawable2;
            g.thirdPressed = g.modTypeOnDrawable3;
            g.fourthPressed = g.modTypeOnDrawable4;
            g.fifthPressed = g.modTypeOnDrawable5;
            g.sixthPressed = g.modTypeOnDrawable6;
            g.seventhPressed = g.modTypeOnDrawable7;
            g.leftButton = g.octaveShiftButton1;
            g.leftMidButton = g.octaveShiftButton2;
            g.centerButton = g.octaveShiftButton3;
            g.rightMidButton = g.octaveShiftButton4;
            g.rightButton = g.octaveShiftButton5;
            g.leftDefault = g.octaveShiftOffDrawable1;
            g.leftMidDefault = g.octaveShiftOffDrawable2;
            g.centerDefault = g.octaveShiftOffDrawable3;
            g.rightMidDefault = g.octaveShiftOffDrawable4;
            g.rightDefault = g.octaveShiftOffDrawable5;
            g.leftActive = g.octaveShiftOnDrawable1;
            g.leftMidActive = g.octaveShiftOnDrawable2;
            g.centerActive = g.octaveShiftOnDrawable3;
            g.rightMidActive = g.octaveShiftOnDrawable4;
            g.rightActive = g.octaveShiftOnDrawable5;
            g.toggleButton = g.noiseToggle;
        }
        // the oscillators' six waveforms (PolySynth's engines) and LFO 1's seven (ModePanel's step
        // backgrounds) step on with each tap
        if (panel.osc1Panel != null) bindCycle(panel.osc1Panel.waveButton, 26, 6);
        if (panel.osc2Panel != null) bindCycle(panel.osc2Panel.waveButton, 29, 6);
        // their sync toggles set Sync/FM (27, 30)
        if (panel.osc1Panel != null) bindToggle(panel.osc1Panel.syncToggle, 27);
        if (panel.osc2Panel != null) bindToggle(panel.osc2Panel.syncToggle, 30);
        // the display fields setStyleIndex lights: the shapes in the engines' order, the sync toggle's words
        for (ControlPanelView o : new ControlPanelView[] {panel.osc1Panel, panel.osc2Panel}) {
            if (o == null) continue;
            o.primaryButton = o.waveButton;
            o.style0Background = o.sawDrawable;
            o.style1Background = o.pulseDrawable;
            o.style2Background = o.triangleDrawable;
            o.style3Background = o.sineDrawable;
            o.style4Background = o.noiseDrawable;
            o.style5Background = o.dualSineDrawable;
            o.toggleButton = o.syncToggle;
            o.toggleBackground = o.syncOnDrawable;
            // Sync, what it sets; syncLabel1 is the Invert toggles' word
            o.toggleText = o.syncToggle.getResources().getString(StringIds.syncLabel);
            o.toggleTextStyle5 = o.syncLabel2;
        }
        // LFO 1 is statics 1 to 5 (wave, invert, free/key sync/env 0..2, target, sync), LFO 2 is 6 to 10
        // (ControlPanel2's panel shows them so); invert is the Invert toggle
        ModePanel l = panel.lfo1Panel;
        if (l != null) {
            bindCycle(l.waveButton, 1, 7);
            bindToggle(l.syncToggle, 5);
            bindToggle(l.invertToggle, 2);
            View[] modes = {l.firstModeButton, l.secondModeButton, l.thirdModeButton};
            for (int t = 0; t < modes.length; t++) bindSwitch(modes[t], 3, t, t);
            l.mainButton = l.firstModeButton;
            l.middleButton = l.secondModeButton;
            l.bottomButton = l.thirdModeButton;
            l.zeroStateBg = l.firstModeOnDrawable;
            l.upperStateBg = l.firstModeOffDrawable;
            l.middleStateBg = l.secondModeOnDrawable;
            l.lowerStateBg = l.secondModeOffDrawable;
            l.lastStateBg = l.thirdModeOnDrawable;
            l.fallbackBg = l.thirdModeOffDrawable;
            // the step backgrounds in Oscillator's shape order
            l.stepButton = l.waveButton;
            l.stepBg0 = l.triangleDrawable;
            l.stepBg1 = l.sawDrawable;
            l.stepBg2 = l.pulseDrawable;
            l.stepBg3 = l.randomDrawable;
            l.stepBg4 = l.randomSmoothDrawable;
            l.stepBg5 = l.triplePeakDrawable;
            l.stepBg6 = l.sineDrawable;
            l.labelButton = l.targetButton;
            l.label1 = l.targetLabel1;
            l.label2 = l.targetLabel2;
            l.label3 = l.targetLabel3;
            l.label4 = l.targetLabel4;
            l.label5 = l.targetLabel5;
            l.label6 = l.targetLabel6;
            l.label7 = l.targetLabel7;
            l.label8 = l.targetLabel8;
            l.label9 = l.targetLabel9;
            l.label10 = l.targetLabel10;
            l.label11 = l.targetLabel11;
            l.label12 = l.targetLabel12;
            l.label13 = l.targetLabel13;
            l.label14 = l.targetLabel14;
            l.label15 = l.targetLabel15;
            l.label16 = l.targetLabel16;
            l.thirdToggle = l.invertToggle;
            l.autoToggle = l.syncToggle;
        }
        ModePanel2 l2 = panel.lfo2Panel;
        if (l2 != null) {
            View[] modes = {l2.firstModeButton, l2.secondModeButton, l2.thirdModeButton};
            for (int t = 0; t < modes.length; t++) bindSwitch(modes[t], 8, t, t);
        }
        postRefresh();
    }

    /** The LFO, filter and oscillator panels show the selected part's switches, as ControlPanel2 shows them. */
    private void showSwitches() {
        ParamPanel panel = paramPanel;
        if (panel == null) return;
        ModePanel l = panel.lfo1Panel;
        if (l != null) {
            l.setStepIndex(partSwitch(1));
            l.setThirdToggle(partSwitch(2) == 1);
            l.setLevelIndex(partSwitch(3));
            l.setLabelIndex(partSwitch(4));
            l.setAutoToggle(partSwitch(5) == 1);
        }
        ModePanel2 l2 = panel.lfo2Panel;
        if (l2 != null) {
            l2.firstModeButton.setBackground(partSwitch(8) == 0 ? l2.firstModeOnDrawable : l2.firstModeOffDrawable);
            l2.secondModeButton.setBackground(partSwitch(8) == 1 ? l2.secondModeOnDrawable : l2.secondModeOffDrawable);
            l2.thirdModeButton.setBackground(partSwitch(8) == 2 ? l2.thirdModeOnDrawable : l2.thirdModeOffDrawable);
        }
        ModeButtonPanel[] filters = {panel.filter1Modes, panel.filter2Modes};
        int[] filterTypes = {35, 58};
        int[] keyTracks = {44, 59};
        for (int f = 0; f < filters.length; f++) {
            if (filters[f] == null) continue;
            filters[f].requestMode(partSwitch(filterTypes[f]));
            filters[f].setAutoChecked(partSwitch(keyTracks[f]) == 1);
        }
        if (panel.filter2Modes != null) panel.filter2Modes.setToggleTwoChecked(partSwitch(60) == 1);
        if (panel.osc1Panel != null) panel.osc1Panel.setStyleIndex(partSwitch(26));
        if (panel.osc2Panel != null) panel.osc2Panel.setStyleIndex(partSwitch(29));
        if (panel.osc1Panel != null) panel.osc1Panel.setToggleChecked(partSwitch(27) == 1);
        if (panel.osc2Panel != null) panel.osc2Panel.setToggleChecked(partSwitch(30) == 1);
        ButtonGroupPanel g = panel.buttonGroup;
        if (g != null) {
            g.setState(partSwitch(33));
            g.setChecked(partSwitch(34) == 1);
            g.setSelection(partSwitch(43));
        }
    }

    /** The selected part's value of switch param, 0 without an instrument. */
    private int partSwitch(int param) {
        AudioSource sound = selectedSound();
        return sound != null ? sound.getStaticParameter(param) : 0;
    }

    private void setPartSwitch(int param, int value) {
        sendExpression(currentPattern.tracks.length + selectedPart, param, (byte) value, -1, -1, true);
        markDirty();
        showSwitches();
    }

    /** A tap sets switch param to value, or to again when it is value already. */
    private void bindSwitch(View button, final int param, final int value, final int again) {
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPartSwitch(param, partSwitch(param) == value ? again : value);
            }
        });
    }

    private void bindCycle(View button, final int param, final int count) {
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPartSwitch(param, (partSwitch(param) + 1) % count);
            }
        });
    }

    private void bindToggle(final android.widget.CompoundButton toggle, final int param) {
        if (toggle == null) return;
        toggle.setChecked(partSwitch(param) == 1);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPartSwitch(param, toggle.isChecked() ? 1 : 0);
            }
        });
    }

    /** The selected part's value of parameter param, 0 without an instrument. */
    private int partValue(int param) {
        AudioSource sound = selectedSound();
        return sound != null ? Math.max(0, sound.getParameter(param)) : 0;
    }

    private void bindFader(com.jalvilix.android.common.seekbar.VerticalSeekBar bar, final int param) {
        if (bar == null) return;
        bar.setMax(100);
        bar.setProgress(partValue(param));
        bar.setOnSeekBarChangeListener(new com.jalvilix.android.common.seekbar.VerticalSeekBar.VerticalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(com.jalvilix.android.common.seekbar.VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyParamChange(selectedPart, param, (byte) progress, true, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(com.jalvilix.android.common.seekbar.VerticalSeekBar seekBar) {
            }
        });
    }

    private void bindPad(com.jalvilix.android.common.xypad.XyPad pad, final int paramX, final int paramY) {
        if (pad == null) return;
        pad.setMaxValues(100, 100);
        pad.setPosition(partValue(paramX), partValue(paramY));
        pad.setOnXyPadChangeListener(new com.jalvilix.android.common.xypad.XyPad.OnXyPadChangeListener() {
            @Override
            public void onProgressChanged(com.jalvilix.android.common.xypad.XyPad view, int x, int y, boolean fromUser) {
                if (fromUser) {
                    applyParamChange(selectedPart, paramX, (byte) x, true, -1);
                    applyParamChange(selectedPart, paramY, (byte) y, true, -1);
                }
            }

            @Override
            public void onStartTracking(com.jalvilix.android.common.xypad.XyPad view) {
            }

            @Override
            public void onStopTracking(com.jalvilix.android.common.xypad.XyPad view) {
            }
        });
    }

    /** The page's twelve option buttons; labels, when given, are shown on them. */
    public void bindOptionRow(RoundButtonHolder[] holders, String[] labels, int[] colors) {
        optionRow = holders;
        if (labels != null) {
            for (int i = 0; i < holders.length && i < labels.length; i++) {
                if (labels[i] != null) holders[i].setValueText(labels[i]);
            }
        }
        if (colors != null) {
            for (int i = 0; i < holders.length && i < colors.length; i++) {
                holders[i].tooltipText.setTextColor(colors[i]);
            }
        }
    }

    /**
     * The page's channel row and keyboard: the arrows step the selected part, panic silences the
     * parts and the held keys; the keys play the selected part, as on the keyboard page.
     */
    public void bindChannelControls(ToggleRowView row, KeyboardPanel keys) {
        channelRow = row;
        keyboard = keys;
        bindKeys(keys, 4);
        // the keyboard's pitch and mod wheels, as on the keyboard page
        if (keys.pitchWheel != null) {
            keys.pitchWheel.setMax(200);
            keys.pitchWheel.setProgress(100);
            keys.pitchWheel.setOnWheelChangeListener(new PrimaryWheelListener(this, keys.pitchWheel));
        }
        bindWheel(keys.modWheel, 60);
        if (row.nextChannelButton != null) {
            row.nextChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    midiInput.nextTrack();
                }
            });
        }
        if (row.prevChannelButton != null) {
            row.prevChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int parts = currentPattern.midiTracks.length;
                    if (parts > 0) {
                        midiInput.clearQueue();
                        selectTrack((selectedPart + parts - 1) % parts, true, false);
                    }
                }
            });
        }
        if (row.panicButton != null) {
            row.panicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    silenceParts();
                    midiInput.clearQueue();
                }
            });
        }
    }

    /** The synth page's header: kept with the other pages' header buttons. */
    public void bindHeaderButtons(HeaderButtons header) {
        headerButtons = header;
    }

    /** The waveform editor closed: the sample rows it changed are sent again. */
    public void onEditorClosed() {
        dismissHandler = null;
        notifySampleChanged();
    }

    /** The synth page went out of view: its pending view updates are dropped. */
    public void pauseMeters() {
        cancelPendingTaskA();
    }

    public void pauseVisualizers() {
        cancelPendingTaskB();
    }

    /** Keys held on the hidden page can no longer be released there: they end now. */
    public void onScreenHidden() {
        midiInput.clearQueue();
    }
}
