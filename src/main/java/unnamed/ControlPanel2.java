package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.xypad.CustomXyPad;
import com.jalvilix.audio.efx.Effect;

/**
 * Maps parameter bytes from the current voice onto the faders and holders of controlPanel, and
 * fills the grid rows in deviceGroups. Each updater returns early when its target is null or
 * paramSet is not sequencer type 1.
 */
// Control panel: level meters, spectrum and phase views, control-change handling and panel refreshes.
/**
 * Panel that turns incoming parameter messages into track, slot and global changes. It also holds
 * runnables and tick tasks that call back into this panel.
 */
public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
    public static final int[] stepIndexTableA = {0, 1, 2, 3, 4};
    public static final int[] filterModes = {0, 1, 2, 3, 4};
    public static final int[] envelopeModes = {0, 1, 2, 3, 4};
    public static final int[] lfoModes = {0, 1, 2, 3, 4};
    public static final int[] PROFILE_STEPS = {1, 2, 3};
    public static final int[] beatSizes = {1, 2, 3};
    public static final int[] sizeStepsC = {1, 2, 3};
    public static final int[] defaultSteps2 = {1, 2, 3};
    public static boolean active = true;
    public static boolean forceStop = false;
    public KeyboardPanel leftPanelState;
    public boolean linkEnabled;
    public HandlerThread inputHandlerThread;
    public ChannelStrip[] channelStrips;
    public Handler inputHandler;
    public KeyboardPanel rightPanelState;
    public KeyboardPanel bottomPanelState;
    public SidePanel sidePanel;
    /**
     * Read by pendingNoteTask when it runs, so it must hold the note before that task is posted.
     */
    public byte pendingNote;
    public long lastTickTime;
    public ChannelStrip[] altChannelStrips;
    public RepeatingTimer mStop;
    public boolean loopEnabled;
    public boolean metronomeEnabled;
    public long lastUpdateTime;
    public boolean countInEnabled;
    public LayoutState layoutState;
    public Dispatcher[] dispatchers;
    public int[] indexMap;
    public boolean tempoLocked;
    public int[] columnOffsets;
    public boolean overdub;
    public int columnCount;
    public int activeVoice;
    public int pendingRow;
    public PanelButtons filterButtons;
    public XyLane[] xyLanes;
    public RecordPanel recordPanel;
    public RepeatingTimer scrollTimer;
    public VoiceParams[] keySlots;
    public VoiceParams[] filterArray;
    public VoiceParams[] altMeterBars;
    public PanelButtons mixButtons;
    public AutoCloneHolder leftFader;
    public AutoCloneHolder rightFader;
    public NoteRow[] noteRows;
    public AutoCloneHolder topFader;
    public AutoCloneHolder bottomFader;
    public ZoneStrip[] zoneStrips;
    public PanelButtons transportButtons;
    public VoiceParams[] auxUnits;
    public QuantizeView quantizeView;
    public ActionHistory actionHistory;
    public GridRenderer gridRenderer;
    public LaneView[] laneViews;
    public int pendingSlot;
    public boolean restartPending;
    public ParamPanel controlPanel;
    public ChannelStrip[] keyStripsHighlight = null;
    public ChannelStrip[] nameStrips = null;
    public boolean sustainHeld = false;
    public int displayMode = 0;
    public boolean enabled = true;
    public boolean dirtyFlag = false;
    public int defaultLevel2 = 4;
    public int levelIndex = 4;
    public boolean armed = false;
    public int selectedSlot = -1;
    public int displayLevel = 4;
    public boolean animate = true;
    public boolean linkedFlag = false;
    public int fadeSteps = 3;
    public int gridSize = 4;
    public int loopStartBar = 1;
    public int loopEndBar = 1;
    public int mStep = 1;
    public int punchOutBar = 1;
    public int countInBeats = 0;
    public int beatsPerBar = 4;
    public int metronomeMode = 0;
    public int rowOffset = 0;
    public int pageHalf = 0;
    public int recordChannel = 0;
    public boolean syncPending = false;
    public boolean layoutPending = false;
    public boolean refreshPending = false;
    public TickListener animationTickTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onAnimationTick();
        }
    };
    public TickListener animationEndTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onAnimationEnd();
        }
    };
    public PeriodicTimer animationTimer = null;
    public boolean selectionChanged = false;
    public boolean selectionCopied = false;
    public boolean trackChanged = false;
    public boolean patternChanged = false;
    public TickListener meterTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.refreshMeters();
        }
    };
    public PeriodicTimer meterTimer = null;
    public boolean meterActive = false;
    public TickListener pollTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.pollRemote();
        }
    };
    public PeriodicTimer pollingTimer = null;
    public int pageIndex = 0;
    public RepeatingTimer padReleaseTimer = null;
    /**
     * -1 in the row and column fields means no pad press is pending.
     */
    public int padRowDown = -1;
    public byte padColumnDown = -1;
    public int padRowUp = -1;
    public byte padColumnUp = -1;
    public View padView = null;
    /**
     * Runs on the pad release timer. Nothing happens while padView is null, and the timer field is
     * not cleared then. While the view is still pressed, the recorded coordinates stay but the
     * timer reference is dropped.
     */
    public TickListener padReleaseTask = new TickListener() {
        @Override
        public void onTick() {
            View view = ControlPanel2.this.padView;
            if (view != null) {
                if (!view.isPressed()) {
                    ControlPanel2 panel = ControlPanel2.this;
                    int row = panel.padRowDown;
                    byte column = panel.padColumnDown;
                    if (row != -1 || column != -1) {
                        Sequencer sequencer = ControlPanel2.sequencerOfA(panel);
                        // Only step sequencers (type 0) are handled. For any other type this
                        // returns before the coordinates and the timer field are reset.
                        if (sequencer == null || sequencer.type != 0) {
                            return;
                        }
                        TrackBase track = ((AbstractRenderer) sequencer.pattern).engine;
                        NoteSlot[][] cells = track.cells;
                        ControlPanel2 owner = ControlPanel2.this;
                        NoteSlot cell = cells[owner.activeVoice][row];
                        byte columnUp = owner.padColumnUp;
                        int i = 0;
                        // Press and release landed on the same pad
                        if (column == columnUp && row == owner.padRowUp) {
                            // This parameter is written whenever press and release match; clearing
                            // active/accent and resetting the cell only happens when the panel is
                            // enabled.
                            cell.markers[14] = -128;
                            if (owner.enabled) {
                                cell.flagged = false;
                                cell.marked = false;
                                cell.resetAll();
                            }
                            // The per-cell update is pushed to the track only when
                            // AppLimits.flagsEnabled is set.
                            if (AppLimits.flagsEnabled) {
                                track.updateCell(ControlPanel2.this.activeVoice, row, AppLimits.flagsMask);
                            }
                            ControlPanel2.this.postSlotUpdate(row, view);
                        }
                        // Selected or pressed cells in the active voice are cleared whether or not
                        // press and release matched. Only the first getWidth() cells are visited.
                        int width = sequencer.getWidth();
                        NoteSlot[] voiceCells = track.cells[ControlPanel2.this.activeVoice];
                        for (; i < width; i++) {
                            NoteSlot other = voiceCells[i];
                            if (other.flagged || other.marked) {
                                other.clearFlags();
                            }
                        }
                    }
                    // Setting both coordinates to -1 marks "no pending press"; the check above
                    // treats any non -1 value as pending.
                    ControlPanel2 self = ControlPanel2.this;
                    self.padColumnDown = -1;
                    self.padRowDown = -1;
                    self.padColumnUp = -1;
                    self.padRowUp = -1;
                }
                ControlPanel2.this.padReleaseTimer = null;
                return;
            }
        }
    };
    /**
     * The slot is always selected; settings, level and views are applied only when the panel is
     * enabled.
     */
    public Runnable slotRefreshTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2 panel = ControlPanel2.this;
            int slot = panel.pendingSlot;
            panel.selectSlot(slot);
            ControlPanel2 owner = ControlPanel2.this;
            if (owner.enabled) {
                owner.applySlotSettings(slot);
                ControlPanel2.this.refreshSlotLevel(slot);
                ControlPanel2.this.updateSlotViews();
            }
        }
    };
    public Runnable deferredTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.onDeferredUpdate();
        }
    };
    public RepeatingTimer noteReleaseTimer = null;
    public int noteRowDown = -1;
    public byte noteColumnDown = -1;
    public int noteRowUp = -1;
    public byte noteColumnUp = -1;
    public View noteView = null;
    /**
     * Mirrors padReleaseTask for note sequencers (type 1). Here releaseNote runs for the pressed
     * note even when press and release were on different notes.
     */
    public TickListener noteReleaseTask = new TickListener() {
        @Override
        public void onTick() {
            View view = ControlPanel2.this.noteView;
            if (view != null) {
                if (!view.isPressed()) {
                    ControlPanel2 panel = ControlPanel2.this;
                    int row = panel.noteRowDown;
                    byte note = panel.noteColumnDown;
                    if (row != -1 || note != -1) {
                        Sequencer sequencer = ControlPanel2.sequencerOfB(panel);
                        if (sequencer == null || sequencer.type != 1) {
                            return;
                        }
                        TrackBase track = ((AbstractRenderer) sequencer.pattern).engine;
                        NoteSlot[][] cells = track.cells;
                        ControlPanel2 owner = ControlPanel2.this;
                        NoteSlot cell = cells[owner.activeVoice][row];
                        // Press and release landed on the same note
                        if (note == owner.noteColumnUp && row == owner.noteRowUp) {
                            cell.flushKey(note, true);
                            if (AppLimits.flagsEnabled) {
                                track.updateCell(ControlPanel2.this.activeVoice, row, AppLimits.flagsMask);
                            }
                            ControlPanel2.this.postNoteRowRefresh(note, view);
                        }
                        cell.flushKey(note, false);
                        int width = sequencer.getWidth();
                        NoteSlot[] voiceCells = track.cells[ControlPanel2.this.activeVoice];
                        for (int i = 0; i < width; i++) {
                            NoteSlot other = voiceCells[i];
                            if (other.anyFlagged()) {
                                other.clearFlags();
                            }
                        }
                    }
                    ControlPanel2 self = ControlPanel2.this;
                    self.noteColumnDown = -1;
                    self.noteRowDown = -1;
                    self.noteColumnUp = -1;
                    self.noteRowUp = -1;
                }
                ControlPanel2.this.noteReleaseTimer = null;
                return;
            }
        }
    };
    public Runnable noteViewTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.refreshNoteRows();
        }
    };
    public Runnable pendingNoteTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2 panel = ControlPanel2.this;
            panel.refreshNoteRow(panel.pendingNote);
        }
    };
    public int scrollOffset = 0;
    public int defaultSteps = 3;
    public int currentPattern = 0;
    public int scrollRow = 0;
    public boolean autoScrollActive = false;
    public int lastSlot2 = -1;
    public float mScaleX = 0.5F;
    public float mScaleY = 0.667F;
    public Runnable layoutTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.onLayoutReady();
            ControlPanel2.this.updateAfterTempoChange();
        }
    };
    public boolean scrolling = false;
    public TickListener scrollEndTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2 panel = ControlPanel2.this;
            panel.scrolling = false;
            panel.scrollTimer = null;
        }
    };
    public boolean autoRefresh = true;
    /**
     * idleTicks belongs to this listener instance and counts only while not muted; muting sets it
     * back to 0.
     */
    public TickListener idleTask = new TickListener() {
        public int idleTicks = 0;

        @Override
        public void onTick() {
            ControlPanel2 panel = ControlPanel2.this;
            // Reset the playhead after more than five idle ticks
            if (!panel.isMuted) {
                // The counter is not cleared after firing, so resetPlayhead repeats on every
                // unmuted tick from the sixth on.
                if (++idleTicks > 5) {
                    panel.resetPlayhead();
                }
            } else {
                idleTicks = 0;
            }
            ControlPanel2 owner = ControlPanel2.this;
            if (owner.autoRefresh) {
                owner.refreshIfNeeded(false);
            }
        }
    };
    public TickListener flagTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.refreshIfNeeded(false);
        }
    };
    public PeriodicTimer idleTimer = null;
    public TickListener tempoTickTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onTempoTick();
        }
    };
    public int modeFlag = 0;
    public int modeIndex = 0;
    public Runnable bulkUpdateTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.resetControls();
            ControlPanel2.this.applyDefaults();
            ControlPanel2.this.resetAll();
            ControlPanel2.this.updateTrackLevels();
            ControlPanel2.this.updateTrackUi();
            ControlPanel2.this.updateSwitchStatesSafe();
            ControlPanel2.this.refreshAll();
            ControlPanel2.this.applyFlags(true);
            ControlPanel2.this.applyState(true);
            ControlPanel2.this.setHighlightState(true);
            ControlPanel2.this.resetCore(true);
        }
    };
    public RepeatingTimer coreResetTimer = null;
    /**
     * Runs resetCore(false) and drops the timer reference so a new reset timer can be scheduled.
     */
    public TickListener coreResetTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.resetCore(false);
            ControlPanel2.this.coreResetTimer = null;
        }
    };
    public Runnable stripRefreshTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.pushVolumeLevels();
            ControlPanel2.this.refreshStripStates();
            ControlPanel2.this.refreshStripLevels();
            ControlPanel2.this.refreshStripLabels();
            ControlPanel2.this.refreshStripHighlights(true);
        }
    };
    /**
     * Sized for four mode groups and three cell rows; the inner arrays start null until filled.
     */
    public ModeState[][] modeStates = new ModeState[4][];
    public ToggleStateHandler[] bankCache = new ToggleStateHandler[4];
    public boolean[][][] maskA = null;
    public boolean[][][] gateMatrix = null;
    public ToggleSeekPanel[][] cellRows = new ToggleSeekPanel[3][];
    public ToggleSeekControl[] cellStates = new ToggleSeekControl[3];
    public MeterPanelView[] effectCache = new MeterPanelView[3];
    public RepeatingTimer activeTask = null;
    public TickListener clearHandler = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.releaseTracks();
            ControlPanel2.this.activeTask = null;
        }
    };
    public int pendingIndex = -1;
    public Runnable pendingRunnable = null;
    public RepeatingTimer pendingTaskG = null;
    public RepeatingTimer loopTimer = null;
    public TickListener loopResetTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setLoopState(false);
            ControlPanel2.this.loopTimer = null;
        }
    };
    public Handler handlerA = null;
    public Handler altHandler = null;
    public int frameSamples = -1;
    public boolean playing = false;
    public double tempo = 120.0;
    /**
     * mStop is cleared before onRecordingStart runs, so that call sees no pending stop timer.
     */
    public TickListener finishHandler = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onTempoChanged();
            ControlPanel2 panel = ControlPanel2.this;
            panel.mStop = null;
            panel.onRecordingStart();
        }
    };
    public int defaultLevel = 24;
    public int lastTickIndex = -1;
    public double bpm = 120.0;
    public long lastSampleTime = 0L;
    public boolean soundLoaded = false;
    public RepeatingTimer recordTimer = null;
    public TickListener recordResetTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setRecordState(false);
            ControlPanel2.this.recordTimer = null;
        }
    };

    /**
     * The input thread is started here, so every constructed panel owns a running HandlerThread.
     */
    public ControlPanel2() {
        startInputHandlerThread(6);
    }

    /**
     * Shifts by AppLimits.offsetBase and clamps to the 7-bit range 0 to 127. With an offset of 12,
     * 120 gives 127 and -20 gives 0.
     */
    public static int clampToRange(int value) {
        int adjusted = value + AppLimits.offsetBase;
        if (adjusted > 127) {
            return 127;
        }
        return adjusted < 0 ? 0 : adjusted;
    }

    /**
     * Both accessors return the same activeSequencer field; the pad and note release tasks each
     * use one.
     */
    public static Sequencer sequencerOfA(ControlPanel2 panel) {
        return panel.activeTrack;
    }

    public static Sequencer sequencerOfB(ControlPanel2 panel) {
        return panel.activeTrack;
    }

    /**
     * Static and shared by all instances; the field is written only when the value changes.
     */
    public static void setForceStop(boolean value) {
        if (value != ControlPanel2.forceStop) {
            ControlPanel2.forceStop = value;
        }
    }

    /**
     * Mode 0 sets active, 1 sets checked, 2 sets progress to the raw value, and any other mode is
     * ignored. For modes 0 and 1 only a value of exactly 100 means on.
     */
    public static void applyModeValue(byte value, int mode, KeyboardPanel panel, AudioSource source) {
        boolean flag = false;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return;
                }
                panel.wheelThree.setProgress(value);
                return;
            }
            panel.setLatched(value == 100 ? true : flag);
            return;
        }
        panel.setPressedState(value == 100 ? true : flag);
    }

    @Override
    public void setGlobalFlagR(boolean a, boolean b) {
        super.setGlobalFlagR(a, b);
    }

    public void setTrackValueAndRefresh(int index, byte value) {
        setMasterValue(index, value, -1);
        refreshKnobValues(3);
        updateTrackLevels();
    }

    public void clearXyLanes() {
        XyLane[] lanes = this.xyLanes;
        if (lanes != null) {
            try {
                if (lanes.length > 0) {
                    XyLane lane = lanes[0];
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void refreshCellRow() {
        VoiceParams[] units = this.filterArray;
        if (units != null) {
            try {
                int length = units.length;
                if (length > 0) {
                    int index = pageIndex * length;
                    VoiceParams unit = units[0];
                    boolean muted = allTracks[index].muted;
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void applyKeyNotes() {
        if (altMeterBars != null) {
            try {
                int quantity = AppLimits.padCount;
                for (int i = 0; i < 12; i++) {
                    int note;
                    if (pageHalf == 1) {
                        note = i + 12;
                    } else {
                        note = i;
                    }
                    if (note < quantity) {
                        Sequencer sequencer = allTracks[note];
                        VoiceParams unit = altMeterBars[i];
                        resolveKey(sequencer);
                        throw null;
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Uses the same bounds as refreshPadState, but writes the slot's display name into nameStrips.
     */
    public void refreshChannelLevel(int slotIndex) {
        ChannelStrip[] strips = this.nameStrips;
        if (strips != null && slotIndex >= 0 && slotIndex < 12 && slotIndex >= 0) {
            try {
                if (slotIndex < AppLimits.maxSlots) {
                    TrackBase track = ((AbstractRenderer) audioTracks[slotIndex].pattern).engine;
                    strips[slotIndex].setLabel(track.getDisplayName());
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Synchronized and idempotent: a second call while pollingTimer exists starts nothing.
     * stopAnimationThreadNow nulls the field so a later call can start a fresh timer.
     */
    public synchronized void startPollingThread() {
        if (pollingTimer == null) {
            PeriodicTimer timer = new PeriodicTimer(pollTask, 500L);
            timer.setPriority(1);
            pollingTimer = timer;
            timer.start();
        }
    }

    /**
     * The linked state is read before super runs, so the update fires only when the new value
     * differs from the old one.
     */
    @Override
    public void setGlobalFlagT(boolean a, boolean b) {
        boolean wasLinked = globalFlagT;
        super.setGlobalFlagT(a, b);
        if (a != wasLinked) {
            updateAfterTempoChange();
        }
    }

    public void setPadValueAndRefresh(int patternIndex, int track, byte value) {
        writeStepValue(patternIndex, track, value, false, -1);
        refreshKnobValues(3);
    }

    /**
     * Picks the neighbouring step index with wrap-around. The selection is read before
     * reloadSelection and the first/last indices after it. With an override and a last index of 0
     * or more, that last index is the start; otherwise a negative selection falls back to the
     * first index. With trackCount 8, step 7 forward gives 0 and step 0 backward gives 7. With
     * trackCount 0, moving backward returns -1.
     */
    public int nextStepIndex(boolean forward) {
        int step = getSelectedIndex();
        applyPendingSelection();
        int firstStep = getFirstIndex();
        int lastStep = getLastIndex();
        if (hasTempoOverride && lastStep >= 0) {
            step = lastStep;
        } else if (step < 0) {
            step = firstStep;
        }
        int count = AppLimits.trackCount;
        if (forward) {
            step++;
        } else {
            step--;
        }
        // Wrap around at both ends
        if (step < 0) {
            count--;
            return count;
        }
        // The pre-decrement leaves count as the highest valid index, so with trackCount 8 anything
        // above 7 wraps to 0.
        if (step > --count) {
            return 0;
        }
        return step;
    }

    public void refreshNoteCell() {
        VoiceParams[] units = this.filterArray;
        if (units != null) {
            try {
                int length = units.length;
                if (length > 0) {
                    int index = pageIndex * length;
                    TrackBase track = ((AbstractRenderer) allTracks[index].pattern).engine;
                    VoiceParams unit = units[0];
                    track.getDisplayName();
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    public void onPanelReset() {}

    /**
     * The selected channel is refreshed first, and only when index is the selected one; the
     * per-slot refreshes always run.
     */
    public void resetOnset(int index) {
        if (index == selectedIndex) {
            refreshSelectedChannel();
        }
        refreshSlotHeader(index);
        refreshChannelLevel(index);
        refreshSequencerKeys(index);
        refreshSlotStrip(index);
        refreshChannel(index, 1);
    }

    /**
     * Idempotent like startPollingThread; only one meter timer exists while the field is non-null.
     */
    public synchronized void startFastTimer() {
        if (meterTimer == null) {
            PeriodicTimer timer = new PeriodicTimer(meterTask, 17L);
            timer.setPriority(1);
            meterTimer = timer;
            timer.start();
        }
    }

    public void setStepByteValue(int patternIndex, int lineIndex, byte value) {
        setStepNote(patternIndex, lineIndex, value, -1);
        refreshKnobValues(3);
    }

    /**
     * Each instance owns this thread for its whole life. Every message's what field is treated as
     * a step index and released with releasePad false. Returning true marks the message handled.
     */
    public final void startInputHandlerThread(int priority) {
        HandlerThread thread = new HandlerThread("autoTrgNoteOffHandlerThreadUserInput", priority);
        thread.start();
        inputHandlerThread = thread;
        inputHandler = HandlerFactory.create(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ControlPanel2.this.releaseNoteByIndex(message.what, false);
                return true;
            }
        });
    }

    public void refreshAllPads() {
        VoiceParams[] units = this.filterArray;
        if (units != null) {
            try {
                if (AppLimits.padCount > 0) {
                    Sequencer sequencer = allTracks[0];
                    VoiceParams unit = units[0];
                    resolveKey(sequencer);
                    throw null;
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * For a note sequencer, the primary toggle is on when param 26 is 5 and param 27 is 1, or when
     * param 33 is 0 or 1; otherwise it is off. It is left untouched when there is no panel or the
     * active sequencer is not type 1.
     */
    public void updateSwitchStatesSafe() {
        ParamPanel panel = this.controlPanel;
        if (panel != null) {
            Sequencer sequencer = this.activeTrack;
            if (sequencer != null && sequencer.type == 1) {
                AudioSource source = (AudioSource) ((AbstractRenderer) sequencer.pattern).engine.settings;
                byte mode = source.getStaticParameter(26);
                int synced = source.getStaticParameter(27) == 1 ? 1 : 0;
                byte range = source.getStaticParameter(33);
                if ((mode != 5 || synced == 0) && range != 1 && range != 0) {
                    panel.envelopeC.setButtonEnabled(false);
                    return;
                }
                panel.envelopeC.setButtonEnabled(true);
            }
        }
    }

    /**
     * The index must be 0 to 11 and below AppLimits.maxSlots. A RuntimeException from the lookup
     * is swallowed, so the strip keeps whatever was set before the failure.
     */
    public void refreshPadState(int index) {
        ChannelStrip[] strips = channelStrips;
        if (strips != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.maxSlots) {
                    Sequencer sequencer = audioTracks[index];
                    ChannelStrip strip = strips[index];
                    strip.setStatus(sequencer.muted, sequencer.soloed, sequencer == activeTrack);
                    strip.setKey(resolveKey(sequencer));
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Creates and starts animationTimer with its tick and end tasks only when none exists; an
     * existing timer is kept.
     */
    public synchronized void stopAnimationThread() {
        if (animationTimer == null) {
            PeriodicTimer timer = new PeriodicTimer(animationTickTask, animationEndTask, 55L);
            timer.setPriority(1);
            animationTimer = timer;
            timer.start();
        }
    }

    /**
     * Reacts only when flagF actually changes. A muted, running panel is stopped; otherwise the
     * playhead is reset. The UI refreshes follow in both cases.
     */
    @Override
    public void setFlagF(boolean a, boolean b) {
        boolean previous = flagF;
        super.setFlagF(a, b);
        if (flagF != previous) {
            if (isMuted && isRunning()) {
                stopRunning();
            } else {
                resetPlayhead();
            }
            updateTrackUiDelayed();
            onPanelReset();
            refreshTransport();
            // flagF is song mode (its CC is "Song Mode ON/OFF"): the slot states and the song and
            // pattern views are rebuilt too.
            clearSlotStates();
            refreshSongButtons();
            refreshSongLabels();
            refreshPatternButtons(true);
            refreshPatternLabels(true);
        }
    }

    /**
     * Writes one step value into a pattern of currentSequencer; patternIndex must index
     * PatternSet.patterns. A sustainNote of -1 skips sendSustain, and refresh always runs last.
     */
    public void writeStepValue(int patternIndex, int step, byte value, boolean immediate, int sustainNote) {
        Sequencer sequencer = activeTrack;
        Pattern pattern = ((PatternSet) sequencer.track).patterns[patternIndex];
        if (overdub) {
            // In overdub the step is always recorded with the current voice, channel and quantize
            // setting. The pattern note and sustain are applied only when not muted.
            sequencer.writeByteParam(pattern, step, value, activeVoice, recordChannel, AppSettings.recordMode != 0);
            if (!isMuted) {
                pattern.steps.setParameter(step, value);
                if (sustainNote != -1) {
                    sequencer.sendSustain(sustainNote, value, -1, -1, false);
                }
            }
        } else {
            // Outside overdub the step is auditioned only when muted and record-armed, but the
            // note is always written.
            if (isMuted && armed) {
                sequencer.recordByteParam(pattern, step, value, immediate);
            }
            pattern.steps.setParameter(step, value);
            if (sustainNote != -1) {
                sequencer.sendSustain(sustainNote, value, -1, -1, false);
            }
        }
        sequencer.refresh();
    }

    /**
     * Reports true only for a note sequencer with a selected slot whose stored index differs from
     * currentPattern. A selectedSlot of -1 always gives false.
     */
    public boolean hasPendingChange() {
        Sequencer sequencer = this.activeTrack;
        if (sequencer != null && sequencer.type == 1) {
            TrackBase data = ((AbstractRenderer) sequencer.pattern).engine;
            int slot = this.selectedSlot;
            if (slot == -1) {
                return false;
            }
            return currentPattern != data.tracks[slot].index;
        }
        return false;
    }

    /**
     * Forwards a release for one pad index to every view array that exists. Indices outside 0 to
     * padCount-1 are ignored. Each array is handled in its own try, so a failure in one still lets
     * the later ones run.
     */
    public void releaseNoteByIndex(int step, boolean releasePad) {
        if (step >= 0 && step < AppLimits.padCount) {
            Dispatcher[] pads = dispatchers;
            if (pads != null && modeFlag == 0) {
                try {
                    // Dispatchers are banked six per mode index; with modeIndex 2, steps 12 to 17
                    // map to pads[0] to pads[5]. Other steps skip this block, and so does any
                    // modeFlag other than 0.
                    int bankBase = modeIndex * 6;
                    if (step >= bankBase && step <= bankBase + 5) {
                        Dispatcher pad = pads[step - bankBase];
                        throw null;
                    }
                } catch (RuntimeException e) {}
            }
            VoiceParams[] keys = this.keySlots;
            if (keys != null) {
                try {
                    int index;
                    // On the second page half, steps 12 to 23 map to slots 0 to 11; step 15
                    // becomes 3, while step 5 becomes -7 and is skipped by the range check.
                    if (pageHalf == 1) {
                        index = step - 12;
                    } else {
                        index = step;
                    }
                    if (index >= 0 && index < 12) {
                        VoiceParams unit = keys[index];
                        if (releasePad) {
                            throw null;
                        }
                        throw null;
                    }
                } catch (RuntimeException e) {}
            }
            VoiceParams[] meters = this.altMeterBars;
            if (meters != null) {
                try {
                    int index;
                    if (pageHalf == 1) {
                        index = step - 12;
                    } else {
                        index = step;
                    }
                    if (index >= 0 && index < 12) {
                        VoiceParams unit = meters[index];
                        if (releasePad) {
                            throw null;
                        }
                        throw null;
                    }
                } catch (RuntimeException e) {}
            }
            VoiceParams[] aux = this.auxUnits;
            if (aux != null) {
                try {
                    int index;
                    if (pageHalf == 1) {
                        index = step - 12;
                    } else {
                        index = step;
                    }
                    if (index >= 0 && index < 12) {
                        VoiceParams unit = aux[index];
                        if (releasePad) {
                            throw null;
                        }
                        throw null;
                    }
                } catch (RuntimeException e) {}
            }
            VoiceParams[] filters = this.filterArray;
            if (filters != null) {
                try {
                    if (releasePad) {
                        // Unlike the paged arrays above, filterArray is indexed by the raw step,
                        // with no page offset.
                        VoiceParams unit = filters[step];
                        throw null;
                    }
                    VoiceParams unit = filters[step];
                    throw null;
                } catch (RuntimeException e) {}
            }
        }
    }

    /**
     * The secondary toggle is on only when param 29 is 5 and param 30 is 1. It is untouched unless
     * a panel exists and the active sequencer is type 1.
     */
    public void updatePadLabels() {
        ParamPanel panel = this.controlPanel;
        if (panel != null) {
            Sequencer sequencer = this.activeTrack;
            if (sequencer != null && sequencer.type == 1) {
                AudioSource source = (AudioSource) ((AbstractRenderer) sequencer.pattern).engine.settings;
                byte mode = source.getStaticParameter(29);
                int synced = source.getStaticParameter(30) == 1 ? 1 : 0;
                if (mode == 5 && synced != 0) {
                    panel.envelopeD.setButtonEnabled(true);
                    return;
                }
                panel.envelopeD.setButtonEnabled(false);
            }
        }
    }

    public void refreshSequencerKeys(int slotIndex) {
        ChannelStrip[] strips = channelStrips;
        if (strips != null && slotIndex >= 0 && slotIndex < 12 && slotIndex >= 0) {
            try {
                if (slotIndex < AppLimits.maxSlots) {
                    TrackBase track = ((AbstractRenderer) audioTracks[slotIndex].pattern).engine;
                    strips[slotIndex].setLabel(track.getDisplayName());
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Cancels the polling timer and nulls the field so startPollingThread can create a new one.
     */
    public synchronized void stopAnimationThreadNow() {
        PeriodicTimer timer = this.pollingTimer;
        if (timer != null) {
            timer.cancel();
            this.pollingTimer = null;
        }
    }

    /**
     * A velocity of -1 skips sendSustain; the step value is written and the sequencer refreshed
     * either way.
     */
    public void setStepNote(int patternIndex, int stepIndex, byte note, int velocity) {
        Sequencer sequencer = activeTrack;
        ((PatternSet) sequencer.track).patterns[patternIndex].steps.setParameter(stepIndex, note);
        if (velocity != -1) {
            sequencer.sendSustain(velocity, note, -1, -1, false);
        }
        sequencer.refresh();
    }

    // Some track is armed for recording (SequencerBase counts them in armedTotal)
    public boolean hasArmedTrack() {
        return armedTotal > 0;
    }

    /**
     * Force stop counts only while the panel is not locked.
     */
    public boolean isForceStopActive() {
        return forceStop && !isLocked();
    }
    public PanelController panelController;
    public long lastTapTime;
    public boolean batching;
    public EditPanel mainFader;
    public XyPadRow[] xyPadRows;
    public EditPanel bandRenderer;
    public PanelButtons modeButtons;
    public GridRow[] deviceGroups;
    public EditPanel stepPanel;
    public LedgerView ledgerView;
    public Channel[] instrumentSlots;
    public RoundButtonHolder[] auxEnvelopesHolder = null;
    public boolean holdLatched = false;
    public int selectedPage = 0;
    public int bankOffset = 0;
    public PeriodicTimer gestureTimer = null;
    public boolean gestureActive = false;
    public boolean hasFocus = false;
    public boolean holdActive = false;
    public PeriodicTimer mStopCallback = null;
    public boolean settingsDirty = false;
    public int focusedSlot = -1;
    public View focusedView = null;
    public ControlPanelView2[][] applyProgressUpdate = new ControlPanelView2[4][];
    public RepeatingTimer repeatTimer = null;
    public Handler uiHandler = null;
    public Handler auxHandler = null;
    /**
     * Stays -1 until the first tap. After that it counts taps within the current group of four.
     */
    public int tapCount = -1;
    public boolean firstTap = false;
    /**
     * Seed for the smoothing in tapTempo, replaced after every measured group.
     */
    public double tappedBpm = 120.0;
    public int ticksPerBeat = 24;

    // readUnitByte returns -128 when no override exists; the stored value is shown instead.
    public void updateMeters(ControlPanelView2[] knobSet, ParamEffect[] items,
                             boolean[] swapSet, boolean[] collapsed,
                             Sequencer sequencer) {
        // The loop runs to knobSet.length, so items, swapSet and collapsed must be at least as
        // long. A shorter array throws, the exception is swallowed, and the remaining knobs keep
        // their old values.
        if (knobSet != null) {
            try {
                int bound = knobSet.length;

                ParamEffect effect;
                ControlPanelView2 knobSetItem;
                EfxProvider unit;
                // While batching, each value may be overridden through readUnitByte. Otherwise the
                // stored parameters are shown directly.
                if (batching) {
                    byte b;
                    byte v;

                    for (int i = 0; i < bound; ++i) {
                        effect = items[i];
                        knobSetItem = knobSet[i];
                        unit = effect.host;

                        // swapSet decides which pair drives the primary position. Unswapped,
                        // parameters 0 and 1 are primary and 3 and 4 secondary. Swapped, the
                        // reverse. Parameter 2 is never part of a pair.
                        if (swapSet[i]) {
                            // Collapsed entries show both pairs on one XY pad instead of two bars.
                            if (collapsed[i]) {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getLow(0) : b;
                                byte v1 = v;

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getLow(1) : b;
                                byte v0 = v;

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getLow(3) : b;
                                byte v2 = v;

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getLow(4) : b;
                                byte v3 = v;

                                // The arguments go in reverse index order, as in the non-batching
                                // branch, which passes getValue(4), getValue(3) here. Both
                                // branches must keep the same mapping, or the display shifts when
                                // batching changes.
                                knobSetItem.xyPad.setPosition(v3, v2);
                                knobSetItem.xyPad.setSecondaryPosition(v0, v1);
                            } else {
                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getLow(3) : b;
                                knobSetItem.primarySeekBar.setProgress(v);

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getLow(4) : b;
                                knobSetItem.secondarySeekBar.setProgress(v);

                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getLow(0) : b;
                                knobSetItem.primarySeekBar.setSecondaryProgress(v);

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getLow(1) : b;
                                knobSetItem.secondarySeekBar.setSecondaryProgress(v);
                            }
                        } else {
                            if (collapsed[i]) {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getLow(0) : b;
                                byte v1 = v;

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getLow(1) : b;
                                byte v0 = v;

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getLow(3) : b;
                                byte v2 = v;

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getLow(4) : b;
                                byte v3 = v;

                                // v0 holds parameter 1 and v1 holds parameter 0, so this passes
                                // (value 1, value 0), the same as the non-batching call below.
                                knobSetItem.xyPad.setPosition(v0, v1);
                                knobSetItem.xyPad.setSecondaryPosition(v3, v2);
                            } else {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getLow(0) : b;
                                knobSetItem.primarySeekBar.setProgress(v);

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getLow(1) : b;
                                knobSetItem.secondarySeekBar.setProgress(v);

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getLow(3) : b;
                                knobSetItem.primarySeekBar.setSecondaryProgress(v);

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getLow(4) : b;
                                knobSetItem.secondarySeekBar.setSecondaryProgress(v);
                            }
                        }

                        b = readUnitByte(2, effect, sequencer);
                        v = (b == -128) ? unit.getLow(2) : b;
                        // The toggle is on only for exactly 1. Any other value, including an
                        // override, leaves it off.
                        knobSetItem.setMainToggleChecked(v == 1);
                    }
                } else {
                    for (int i = 0; i < bound; ++i) {
                        knobSetItem = knobSet[i];
                        unit = items[i].host;

                        if (swapSet[i]) {
                            if (collapsed[i]) {
                                knobSetItem.xyPad.setPosition(unit.getLow(4), unit.getLow(3));
                                knobSetItem.xyPad.setSecondaryPosition(unit.getLow(1), unit.getLow(0));
                            } else {
                                knobSetItem.primarySeekBar.setProgress(unit.getLow(3));

                                knobSetItem.secondarySeekBar.setProgress(unit.getLow(4));

                                knobSetItem.primarySeekBar.setSecondaryProgress(unit.getLow(0));

                                knobSetItem.secondarySeekBar.setSecondaryProgress(unit.getLow(1));
                            }
                        } else {
                            if (collapsed[i]) {
                                knobSetItem.xyPad.setPosition(unit.getLow(1), unit.getLow(0));
                                knobSetItem.xyPad.setSecondaryPosition(unit.getLow(4), unit.getLow(3));
                            } else {
                                knobSetItem.primarySeekBar.setProgress(unit.getLow(0));

                                knobSetItem.secondarySeekBar.setProgress(unit.getLow(1));

                                knobSetItem.primarySeekBar.setSecondaryProgress(unit.getLow(3));

                                knobSetItem.secondarySeekBar.setSecondaryProgress(unit.getLow(4));
                            }
                        }

                        knobSetItem.setMainToggleChecked(unit.getLow(2) == 1);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshIfNeeded(boolean force) {
        // Without force, a refresh happens only while playing and after something set
        // settingsDirty, for example onTrackValue when refreshOnStep is on.
        if (force || (playing && settingsDirty)) {
            // The flag is cleared before the refresh. If it is set again while the refresh runs,
            // the next tick refreshes once more instead of losing the change.
            settingsDirty = false;

            if (controlPanel != null) {
                applySettings(false);
            }

            KeyboardPanel leftState = leftPanelState;
            if (leftState != null) {
                updateAllLabels(leftState);
            }

            KeyboardPanel bottomState = bottomPanelState;
            if (bottomState != null) {
                updateAllLabels(bottomState);
            }

            // Only cell rows 0 and 1 are refreshed here. Row 2 is refreshed from sendNoteValue and
            // sendRowValue.
            if (dispatchers != null) {
                clearSlots(false);

                if (applyProgressUpdate[0] != null) {
                    refreshKnobRow(0);
                }

                if (applyProgressUpdate[1] != null) {
                    refreshKnobRow(1);
                }

                if (cellRows[0] != null) {
                    updateCells(false, 0);
                }

                if (cellRows[1] != null) {
                    updateCells(false, 1);
                }
            }

            if (AppLimits.syncEnabled) {
                // With a track active, resetLayout replaces the progress sync and the method ends
                // here.
                if (activeTrack != null) {
                    resetLayout();
                    return;
                }
                updateAfterTempoChange();
            }
        }
    }

    public void onParameterChanged(int paramType) {
        if (paramType == saveParamId) {
            onSaveHook();
        }

        updCells(paramType);

        uSteps(paramType);

        uTargets(paramType);

        uPoints(paramType);

        refreshChannel(paramType, 0);
    }

    /**
     * Synchronized so the cancel and the clear happen as one step for callers holding this
     * instance's lock.
     */
    public synchronized void cancelScheduledTask() {
        PeriodicTimer timer = mStopCallback;
        if (timer != null) {
            timer.cancel();
            mStopCallback = null;
        }
    }

    public void sendNoteValue(int id, byte v) {
        // The value is sent without undo and without a mixer control.
        dispatchValue(id, v, false, -1);

        // Ids 2 to 11 belong to cell row 2 and refresh only that row. Every other id refreshes the
        // note controls.
        switch (id) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                updateCells(false, 2);
                break;
            default:
                refreshSampleControls();
                break;
        }
    }

    public void resetSelection() {
        selectStep(nextStepIndex(true));
    }

    // readUnitByte returns -128 when no override exists; the stored value is shown instead.
    public void updateCells(boolean loadEnvelope, int rowId) {
        ToggleSeekPanel[] rowPanels = cellRows[rowId];
        if (rowPanels != null) {
            try {
                ToggleSeekControl ctl = cellStates[rowId];
                int slot = ctl.position;

                Sequencer seq = getUnitAt(slot, rowId);
                ByteTable ledger = getParams(slot, rowId);
                EffectChain chain = getEffectChain(slot, rowId);
                DeviceSetup.NoteMap nm = DeviceSetup.noteMaps[rowId];
                int i, b, v;

                if (batching) {
                    TileGrid bs = getItem(slot, rowId);

                    int paramBase0;
                    int paramBase1;
                    int rangeLimitIndex;

                    for (i = 0; i < rowPanels.length; ++i) {
                        ToggleSeekPanel panel = rowPanels[i];

                        paramBase0 = -1;
                        paramBase1 = -1;
                        rangeLimitIndex = -1;

                        // Each panel takes its level, amount and offset indices from the note map.
                        // A panel past index 2 keeps -1 for all three.
                        switch (i) {
                            case 0:
                                paramBase0 = nm.level0;
                                paramBase1 = nm.amount0;
                                rangeLimitIndex = nm.offset0;
                                break;
                            case 1:
                                paramBase0 = nm.level1;
                                paramBase1 = nm.amount1;
                                rangeLimitIndex = nm.offset1;
                                break;
                            case 2:
                                paramBase0 = nm.level2;
                                paramBase1 = nm.amount2;
                                rangeLimitIndex = nm.offset2;
                                break;
                        }

                        b = readUnitByte(paramBase0, bs, seq);
                        v = (b == -128) ? ledger.getLow(paramBase0) : b;
                        panel.primarySlider.setProgress(v);

                        b = readUnitByte(rangeLimitIndex, bs, seq);
                        v = (b == -128) ? ledger.getLow(rangeLimitIndex) : b;
                        // Offsets are stored signed while the bar starts at zero, so 100 is added:
                        // a stored -100 shows at 0, and zero shows at 100.
                        panel.tertiarySlider.setProgress(v + 100);

                        // The middle panel has no mode index, so its mode is neither read nor
                        // shown.
                        if (i != 1) {
                            int k = -1;
                            switch (i) {
                                case 0:
                                    k = nm.mode0;
                                    break;
                                case 2:
                                    k = nm.mode2;
                                    break;
                            }
                            // Mode flags are read straight from the table even while batching.
                            // They have no per-step override.
                            v = ledger.getHigh(k);
                            panel.setModeActive(v == 1);
                        }

                        b = readUnitByte(paramBase1, bs, seq);
                        v = (b == -128) ? ledger.getLow(paramBase1) : b;
                        panel.secondarySlider.setProgress(v);
                    }

                    if (chain.offsetEnabled) {
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(true);
                        }
                        b = readUnitByte(nm.masterOffset, bs, seq);
                        v = (b == -128) ? ledger.getLow(nm.masterOffset) : b;
                        ctl.seekBar.setProgress(v + 100);
                    } else {
                        // With the master offset disabled, the bar is centred only on a full load.
                        // A plain refresh leaves it where it was.
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(false);
                            // getMax() / 2 centres the bar. With a maximum of 200 this is 100, the
                            // same position as a stored zero offset.
                            ctl.seekBar.setProgress(ctl.seekBar.getMax() / 2);
                        }
                    }
                } else {
                    int paramBase0;
                    int paramBase1;
                    int rangeLimitIndex;

                    for (i = 0; i < rowPanels.length; ++i) {
                        ToggleSeekPanel panel = rowPanels[i];

                        paramBase0 = -1;
                        paramBase1 = -1;
                        rangeLimitIndex = -1;

                        switch (i) {
                            case 0:
                                paramBase0 = nm.level0;
                                paramBase1 = nm.amount0;
                                rangeLimitIndex = nm.offset0;
                                break;
                            case 1:
                                paramBase0 = nm.level1;
                                paramBase1 = nm.amount1;
                                rangeLimitIndex = nm.offset1;
                                break;
                            case 2:
                                paramBase0 = nm.level2;
                                paramBase1 = nm.amount2;
                                rangeLimitIndex = nm.offset2;
                                break;
                        }

                        panel.primarySlider.setProgress(ledger.getLow(paramBase0));

                        panel.tertiarySlider.setProgress(ledger.getLow(rangeLimitIndex) + 100);

                        if (i != 1) {
                            int k = -1;
                            switch (i) {
                                case 0:
                                    k = nm.mode0;
                                    break;
                                case 2:
                                    k = nm.mode2;
                                    break;
                            }
                            v = ledger.getHigh(k);
                            panel.setModeActive(v == 1);
                        }

                        panel.secondarySlider.setProgress(ledger.getLow(paramBase1));
                    }

                    if (chain.offsetEnabled) {
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(true);
                        }
                        ctl.seekBar.setProgress(ledger.getLow(nm.masterOffset) + 100);
                    } else {
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(false);
                            ctl.seekBar.setProgress(ctl.seekBar.getMax() / 2);
                        }
                    }
                }

                // Checks and modes are set only on a full load, so a periodic refresh does not
                // overwrite them.
                if (loadEnvelope) {
                    int paramBase0;
                    int rangeLimitIndex;

                    for (i = 0; i < rowPanels.length; ++i) {
                        ToggleSeekPanel panel = rowPanels[i];

                        paramBase0 = -1;
                        rangeLimitIndex = -1;

                        switch (i) {
                            case 0:
                                paramBase0 = nm.toggle0;
                                rangeLimitIndex = nm.mode0;
                                break;
                            case 1:
                                paramBase0 = nm.toggle1;
                                break;
                            case 2:
                                paramBase0 = nm.toggle2;
                                rangeLimitIndex = nm.mode2;
                                break;
                        }

                        boolean checked = ledger.getHigh(paramBase0) == 1;
                        panel.setChecked(checked);

                        if (i != 1) {
                            int v0 = ledger.getHigh(rangeLimitIndex);
                            panel.setMode(v0);
                        }
                    }

                    v = ledger.getHigh(nm.masterToggle);
                    ctl.setChecked(v == 1);

                    // Row 2 never shows a solo state. refreshCellValue skips index 2 for the same
                    // reason.
                    if (rowId != 2) {
                        ctl.setSoloed(seq.soloed);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void onLayoutReady() {
    }

    public void onStateChanged(boolean forceRestart) {
    }

    /**
     * Same pattern as cancelScheduledTask, applied to the gesture timer.
     */
    public synchronized void cancelPendingUpdate() {
        PeriodicTimer timer = gestureTimer;
        if (timer != null) {
            timer.cancel();
            gestureTimer = null;
        }
    }

    @Override
    public void onTrackStop(Sequencer track) {
        if (track == activeTrack) {
            onSelectedTrackChanged();
        }
    }

    public void sendRowValue(int id, byte v) {
        // Unlike dispatchValue, this writes the value directly and records nothing.
        sendSingleValue(id, v, -1);

        switch (id) {
            case 2:
            case 3:
            case 4:
                // Turning on any of ids 2 to 4 while flag 0 of the master parameters is set clears
                // parameter 0, so this path never leaves both on.
                if (v == 1 && ((ChannelGroupRenderer) recordTrack.pattern).player.params.getLow(0) == 1) {
                    sendSingleValue(0, (byte) 0, -1);
                }
                refreshSampleControls();
                // Passing true also reloads the checks, modes and master offset state of row 2.
                updateCells(true, 2);
                break;
            case 5:
            case 6:
                updateCells(true, 2);
                break;
            case 7:
                refreshSampleControls();
                updateCells(true, 2);
                break;
            default:
                refreshSampleControls();
                break;
        }
    }

    public void setMixerValue(int trackNumber, byte value) {
        // Track numbers at or above the instrument track count are ignored.
        if (AppLimits.instrumentTrackCount > trackNumber) {
            // With velocity off, every value is sent at full scale, 127.
            if (!AppLimits.velocityEnabled) {
                value = Byte.MAX_VALUE;
            }
            playInputNote(trackNumber, value, false);
        }
    }

    public void refreshCellValue(int rowIndex, int cellIndex) {
        ToggleSeekControl cellState = cellStates[cellIndex];
        // Index 2 is skipped because its row shows no solo state. Other rows update only when the
        // changed row is the one this control shows.
        if (cellState != null && cellIndex != 2) {
            try {
                int selectedRow = cellState.position;

                if (selectedRow == rowIndex) {
                    Sequencer sequencer = getUnitAt(selectedRow, cellIndex);
                    cellState.setSoloed(sequencer.soloed);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshAllLabels() {
        if (delayTimers != null) {
            try {
                int displayStylePosition = AppLimits.padCount;
                Sequencer sequence;
                ChannelStrip holder;

                // At most twelve pads are covered. If padCount is below twelve, the rest are
                // skipped.
                for (int i = 0; i < 12; ++i) {
                    if (i < displayStylePosition) {
                        sequence = audioTracks[i];
                        holder = delayTimers[i];

                        holder.setTrackState(sequence.soloed, sequence.muted, sequence == activeTrack);

                        holder.setIndicator(trackIndicator(sequence));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void updateStepStates(Channel[] cells) {
        try {
            Sequencer sequencer = this.activeTrack;
            int patternSize = sequencer.getPeriodCount();

            for (int j = 0, count = cells.length; j < count; ++j) {
                // A cell starts a beat when its index is a multiple of the beat length. With 4,
                // cells 0, 4, 8 and 12 are marked. A beat length of zero throws, the exception is
                // swallowed, and all cells stay unchanged.
                cells[j].setBeatMarker((j % patternSize) == 0);

                if (DeviceSetup.highlightSteps) {
                    cells[j].setPlaying(sequencer.displayedStep == j);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void tapTempo() {
        prepareTap();
        int previous = tapCount;
        // -1 means no tap sequence is running. The first tap only records the time and measures
        // nothing.
        if (previous == -1) {
            lastTapTime = System.nanoTime();
            tapCount = 1;
            firstTap = true;
            onFirstTap();
            return;
        }
        // The tempo is measured over every four taps; the first group spans one interval less.
        if ((tapCount = previous + 1) % 4 == 0) {
            if (firstTap) {
                // In the first group, taps 1 to 4 bound only three intervals, so the count is set
                // back from 4 to 3 before dividing.
                tapCount = previous;
            }
            long now = System.nanoTime();
            // Later groups start from tapCount 0 at the last measured tap, so four more taps span
            // exactly four intervals.
            long interval = (now - lastTapTime) / tapCount;
            lastTapTime = now;
            tapCount = 0;
            // 6E10 is the number of nanoseconds in a minute, so an interval of 500,000,000 ns
            // gives 120 BPM. The smoothed value is kept in tappedBpm for the next group. It is
            // then rounded to one decimal, so 119.96 becomes (int)(1199.6 + 0.5) / 10 = 120.0.
            float bpm = (float) ((int) ((tappedBpm = AppLimits.smoothTempo(6E10 / interval, tappedBpm, firstTap)) * 10.0 + 0.5) / 10.0);
            float diff = getTempo() - bpm;
            // Tempo, layout and listeners change only when the rounded value differs from the
            // current tempo.
            if ((diff < 0.0F ? -diff : diff) > 0.0F) {
                setTempo(bpm);
                resetLayout();
                onTempoChanged();
            }
            firstTap = false;
        }
    }

    /**
     * Blink phase of the indicators; flipped on every animation tick.
     */
    public boolean blinkOn = false;

    // Animation tick: recording tracks blink their indicators
    public void onAnimationTick() {
        blinkOn = !blinkOn;
        refreshStripHighlights(false);
        refreshAllLabels();
    }

    // The animation thread ended: indicators are drawn steady and a new thread may start
    public void onAnimationEnd() {
        animationTimer = null;
        blinkOn = true;
        refreshStripHighlights(false);
        refreshAllLabels();
    }

    // The knob rows show the values of the bank just selected
    public void applyDefaults() {
        for (int row = 0; row < knobRows.length; row++) {
            refreshKnobValues(row);
        }
    }

    /**
     * Redraws every strip and pad from the tracks, e.g. when the app comes back to the front.
     */
    public void resetAll() {
        for (int i = 0; i < 12; i++) {
            refreshPadState(i);
            refreshSequencerKeys(i);
            refreshChannelLevel(i);
        }
        refreshAllLabels();
        stripRefreshTask.run();
    }

    // Each audio strip's level slider shows the volume of its track's effect chain
    public void updateTrackLevels() {
        ChannelStrip[] strips = channelStrips;
        if (strips != null) {
            try {
                for (int i = 0; i < 12; i++) {
                    if (i < AppLimits.maxSlots) {
                        strips[i].levelSlider.setProgress(getEffectChain(i, 0).volumeSetting);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    public void updateTrackUi() {
        for (int i = 0; i < 12; i++) {
            refreshPadState(i);
        }
        refreshAllLabels();
    }

    // Posted to the main thread, so it can be called from the engine's threads
    public void updateTrackUiDelayed() {
        Handler h = uiHandler;
        if (h == null) {
            h = uiHandler = new Handler(android.os.Looper.getMainLooper());
        }
        h.post(this::updateTrackUi);
    }

    // The transport controller's loop and follow lights show the stored flags
    public void applyFlags(boolean all) {
        setLoopState(loopEnabled);
        if (all) {
            setFollow(follow);
        }
    }

    // false refreshes only the faders and XY pads (see applySettings)
    public void applyState(boolean full) {
        applySettings(full);
    }

    // Link connection: the controller's left indicator shows it
    public void setHighlightState(boolean on) {
        ToggleButtonController lw = listener;
        if (lw != null) {
            lw.setLeftVisible(on);
        }
    }

    // Without force, the views refresh only while playing with unsaved settings (refreshIfNeeded)
    public void resetCore(boolean force) {
        refreshIfNeeded(force);
    }

    /**
     * Synth strips: a full refresh redraws flags and indicators, otherwise only the indicators.
     */
    public void refreshStripHighlights(boolean full) {
        if (full) {
            updateKeyStates();
            updateHighlightStates();
            updateOutputStates();
        } else {
            refreshKeyCells();
            refreshHighlightCells();
        }
    }

    // Record light of the transport controller; recordResetTask switches it off
    public void setRecordState(boolean on) {
        ToggleButtonController lw = listener;
        if (lw != null) {
            lw.setRightVisible(on);
        }
    }

    // Pad key look of a track: 2 recording, 1 playing, 0 stopped
    public int resolveKey(Sequencer sequencer) {
        if (sequencer.recording) {
            return 2;
        }
        return sequencer.playing ? 1 : 0;
    }

    // Lit while the track plays and is heard; a recording track blinks
    public boolean trackIndicator(Sequencer sequencer) {
        if (sequencer.recording) {
            return blinkOn;
        }
        return sequencer.playing && isAudible(sequencer);
    }

    // For nextStepIndex: the committed audio selection, and the last synth track chosen (-1: none)
    public int getFirstIndex() {
        return primaryTrack;
    }

    public int getLastIndex() {
        return pendingSecondary;
    }

    public void refreshSelectedChannel() {
        updateSwitchStatesSafe();
        updatePadLabels();
    }

    public void refreshSlotHeader(int index) {
        refreshPadState(index);
    }

    public void refreshSlotStrip(int index) {
        refreshCellValue(index, 0);
        refreshCellValue(index, 1);
    }

    // Cell row `row` is redrawn when it shows track `index`
    public void refreshChannel(int index, int row) {
        ToggleSeekControl cellState = cellStates[row];
        if (cellState != null && cellState.position == index) {
            updateCells(false, row);
        }
    }

    public void stopRunning() {
        stopWithFlags(false, false, false);
    }

    public void refreshTransport() {
        ToggleButtonController lw = listener;
        if (lw != null) {
            boolean running = isPlaying();
            if (lw.virtualOn != running) {
                lw.setActiveMode(running);
            }
            lw.setLoop(loopEnabled);
            lw.setHighlightIfChanged(hasArmedTrack());
        }
    }

    // Song mode changed: no pattern slot stays selected
    public void clearSlotStates() {
        selectedSlot = -1;
    }

    // The controller's upper state shows song mode (flagF)
    public void refreshSongButtons() {
        ToggleButtonController lw = listener;
        if (lw != null) {
            lw.setUpperState(flagF);
        }
    }

    public void refreshSongLabels() {
        for (int i = 0; i < 12; i++) {
            refreshChannelLevel(i);
        }
    }

    public void refreshPatternButtons(boolean all) {
        for (int i = 0; i < 12; i++) {
            refreshPadState(i);
        }
        if (all) {
            refreshAllPads();
        }
    }

    public void refreshPatternLabels(boolean all) {
        for (int i = 0; i < 12; i++) {
            refreshSequencerKeys(i);
        }
        if (all) {
            updateDisplayNames();
            refreshHighlightLabels();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void updateAllLabels(KeyboardPanel panel) {
        updateVolumeBar(panel);
        updateFaderLabel(panel);
        updateProgressBar(panel);
    }

    public void clearSlots(boolean force) {
        refreshDispatchers(force);
    }

    // The saved parameter changed: the project has unsaved changes
    public void onSaveHook() {
        dirtyFlag = true;
    }

    public void updCells(int index) {
        refreshPadState(index);
    }

    // The step cells follow only the shown track
    public void uSteps(int index) {
        if (instrumentSlots != null && activeTrack == audioTracks[index]) {
            updateStepStates(instrumentSlots);
        }
    }

    public void uTargets(int index) {
        refreshCellValue(index, 0);
    }

    public void uPoints(int index) {
        refreshChannelLevel(index);
    }

    // Steps of nextStepIndex are synth track indices
    public void selectStep(int step) {
        selectTrackSlot(step, 1);
    }

    // Same numbering as getParams: 0 audio, 1 synth, 2 the record track
    public EffectChain getEffectChain(int index, int type) {
        return ((AudioModule) getParams(index, type)).effectChain;
    }

    // Row 2 (the record track's parameters) is redrawn
    public void refreshSampleControls() {
        refreshRow2(2);
        refreshKnobValues(2);
    }

    // Taps more than two seconds apart start a new tap sequence
    public void prepareTap() {
        if (tapCount != -1 && System.nanoTime() - lastTapTime > 2000000000L) {
            tapCount = -1;
        }
    }

    // A new tap sequence smooths from the current tempo
    public void onFirstTap() {
        tappedBpm = getTempo();
    }

    public void selectSlot(int slot) {
        selectedSlot = slot;
    }

    // While enabled, the selected slot's pattern is taken over at once (see hasPendingChange)
    public void applySlotSettings(int slot) {
        Sequencer sequencer = activeTrack;
        if (sequencer != null && sequencer.type == 1) {
            currentPattern = ((AbstractRenderer) sequencer.pattern).engine.tracks[slot].index;
        }
    }

    public void refreshSlotLevel(int slot) {
        refreshNoteRows();
    }

    // Each synth strip's level slider shows the volume of its voice's effect chain
    public void refreshStripLevels() {
        ChannelStrip[] strips = auxEnvelopes;
        if (strips != null) {
            try {
                for (int i = 0; i < 12; i++) {
                    if (i < AppLimits.voiceCount) {
                        strips[i].levelSlider.setProgress(getEffectChain(i, 1).volumeSetting);
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    // The key strips and their highlight strips show the voices' names
    public void refreshStripLabels() {
        updateDisplayNames();
        refreshHighlightLabels();
    }

    // Tempo tick: bpm and the tempo views follow the engine's tempo
    public void onTempoTick() {
        bpm = getTempo();
        refreshVolume();
    }

    @Override
    public void onTrackParam(Sequencer seq, int p) {
        try {
            // Steps of tracks other than the selected one are ignored.
            if (seq == activeTrack) {
                EditPanel fader = mainFader;
                if (fader != null) {
                    fader.showStep(p);
                }

                EditPanel renderer = bandRenderer;
                if (renderer != null) {
                    renderer.showStep(p);
                }

                EditPanel panel = stepPanel;
                if (panel != null) {
                    panel.showStep(p);
                }

                LedgerView ledger = ledgerView;
                if (ledger != null) {
                    ledger.showStep(p);
                }

                // With follow playback on, the visible page follows the playing step.
                if (DeviceSetup.followPlayback) {
                    selectPage(p, false);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void dispatchValue(int id, byte v, boolean undoable, int mixer) {
        Sequencer sequencer = recordTrack;
        ParameterSet envelope = ((ChannelGroupRenderer) sequencer.pattern).player;
        // While batching, the value is recorded against the current voice and bank. It reaches the
        // live parameter set and the mixer only when the transport is stopped.
        if (batching) {
            sequencer.writeByteParam(envelope, id, v, activeVoice, bankOffset, DeviceSetup.recordMode != 0);

            if (!playing) {
                envelope.params.setParameter(id, v);

                // A mixer of -1 means no control message is sent.
                if (mixer != -1) {
                    sequencer.sendSustain(mixer, v, -1, -1, false);
                }
            }
        } else {
            // Outside batching, automation is recorded only while playing and recording, but the
            // value is always applied.
            if (playing && armed) {
                sequencer.recordByteParam(envelope, id, v, undoable);
            }
            envelope.params.setParameter(id, v);

            if (mixer != -1) {
                sequencer.sendSustain(mixer, v, -1, -1, false);
            }
        }
        // Listeners are notified on every path, even when the value was only recorded.
        sequencer.markEdited();
    }

    public void setPairValue(int key, byte vel1, byte vel2) {
        if (AppLimits.instrumentTrackCount > key) {
            if (!AppLimits.velocityEnabled) {
                // With velocity off, the second byte is forced to 127. The first byte is passed as
                // given.
                vel2 = Byte.MAX_VALUE;
            }
            setTrackValue(key, vel1, vel2, false, false);
        }
    }

    public void refreshRow2(int rowId) {
        ToggleSeekPanel[] rowPanels = cellRows[rowId];
        if (rowPanels != null) {
            try {
                ToggleSeekControl ctl = cellStates[rowId];
                int slot = ctl.position;

                Sequencer seq = getUnitAt(slot, rowId);
                ByteTable ledger = getParams(slot, rowId);
                EffectChain chain = getEffectChain(slot, rowId);
                DeviceSetup.NoteMap nm = DeviceSetup.noteMaps[rowId];

                // Unlike updateCells, the offset enabled state is set on every call, but the bar
                // position is never reset here.
                ctl.setOffsetEnabled(chain.offsetEnabled);

                int paramBase0;
                int rangeLimitIndex;

                for (int i = 0; i < rowPanels.length; ++i) {
                    ToggleSeekPanel panel = rowPanels[i];

                    paramBase0 = -1;
                    rangeLimitIndex = -1;

                    switch (i) {
                        case 0:
                            paramBase0 = nm.toggle0;
                            rangeLimitIndex = nm.mode0;
                            break;
                        case 1:
                            paramBase0 = nm.toggle1;
                            break;
                        case 2:
                            paramBase0 = nm.toggle2;
                            rangeLimitIndex = nm.mode2;
                            break;
                    }

                    int v0 = ledger.getHigh(paramBase0);
                    panel.setChecked(v0 == 1);

                    if (i != 1) {
                        v0 = ledger.getHigh(rangeLimitIndex);
                        panel.setMode(v0);
                    }
                }

                int v = ledger.getHigh(nm.masterToggle);
                ctl.setChecked(v == 1);

                if (rowId != 2) {
                    ctl.setSoloed(seq.soloed);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshValueLabels() {
        final ChannelStrip[] holders = this.delayTimers;
        if (holders != null) {
            try {
                int displayStylePosition = AppLimits.padCount;
                TrackBase instrument;

                for (int i = 0; i < 12; ++i) {
                    if (i < displayStylePosition) {
                        instrument = ((AbstractRenderer) audioTracks[i].pattern).engine;

                        holders[i].setLabel(instrument.getDisplayName());
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshStepStates() {
        Channel[] cells = instrumentSlots;

        if (cells != null) {
            updateStepStates(cells);
        }
    }

    public void toggleMute(int key, int toggleId) {
        // Keys outside the instrument track range are ignored. Otherwise the current mute state is
        // flipped.
        if (key >= 0 && key < AppLimits.instrumentTrackCount) {
            setTrackMute(key, !audioTracks[key].muted, toggleId);
        }
    }

    @Override
    public void onTrackValue(Sequencer sequencer, int p1, int p2) {
        // This only flags a refresh. mOnTickAction performs it on its next tick.
        if (DeviceSetup.refreshOnStep) {
            settingsDirty = true;
        }

        try {
            if (DeviceSetup.highlightSteps && sequencer == activeTrack) {
                Channel[] cells = instrumentSlots;
                if (cells != null) {
                    // p1 is unmarked before p2 is marked, so when both are the same cell it ends
                    // up marked.
                    cells[p1].unmarkPlaying();
                    cells[p2].markPlaying();
                }
            }

            if (DeviceSetup.layoutMode == 1 && !batching && sequencer == activeTrack) {
                onDeferredUpdate();
            }
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void stopInternal(boolean initial, boolean reloaded, boolean withSound, boolean fullScreen) {
        if (withSound && !isStopped()) {
            playSound(0);
        }

        // A pending index, or any track that is modified, has queued events or is not loaded,
        // forces a full reapply after the superclass update.
        boolean clearOptions = pendingIndex >= 0;

        if (!clearOptions) {
            for (Sequencer seq : allTracks) {
                if (seq.unsavedEdits || seq.pendingEvents.size > 0 || !seq.initialized) {
                    clearOptions = true;
                    break;
                }
            }
        }

        // The check above reads track state before this call, so it reflects the state on entry.
        super.stopInternal(initial, reloaded, withSound, fullScreen);

        if (clearOptions) {
            applyAll(true, true);
        }

        applyProgressState();

        if (isRunning()) {
            cancelPendingTask();
            onStateChanged(true);
        }

        updateScale();

        resetVolume();

        if (!initial) {
            new RepeatingTimer(50, new TickListener() {
                @Override
                public void onTick() {
                    applyState(true);
                    if (!batching) {
                        onDeferredUpdate();
                    }
                }
            });
        }

        tickEnvelopes();
        tickSequencers();
        releaseSampleBuffers();
    }

    public void sendSingleValue(int id, byte v, int mixer) {
        Sequencer sequencer = recordTrack;
        ((ChannelGroupRenderer) sequencer.pattern).player.params.setParameter(id, v);

        if (mixer != -1) {
            sequencer.sendSustain(mixer, v, -1, -1, false);
        }
        sequencer.markEdited();
    }

    public void setTrackValue(int sequencerId, byte mute, byte solo, boolean preview, boolean undoable) {
        Sequencer sequencer = audioTracks[sequencerId];
        if (batching) {
            // Only the first byte is recorded, as parameter 14. The second is used only when the
            // transport is stopped.
            sequencer.writeByteParam(((ChannelSection) sequencer.pattern).module, 14, mute, activeVoice, bankOffset, DeviceSetup.recordMode != 0);
            if (!playing) {
                applyUnitSettings(sequencerId, mute, solo, preview, undoable);
            }
        } else if (playing && armed) {
            previewTrackValue(sequencerId, mute, solo, preview, undoable);
        } else {
            applyUnitSettings(sequencerId, mute, solo, preview, undoable);
        }
        sequencer.markEdited();
    }

    public void onSelectedTrackChanged() {
    }

    public void refreshSecondaryLabels() {
        if (delayTimers != null) {
            try {
                int displayStylePosition = AppLimits.padCount;
                Sequencer sequenceUnit;

                for (int i = 0; i < 12; ++i) {
                    if (i < displayStylePosition) {
                        sequenceUnit = audioTracks[i];
                        delayTimers[i].setIndicator(trackIndicator(sequenceUnit));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void onDeferredUpdate() {
    }

    public void toggleSolo(int key, int toggleId) {
        if (key >= 0 && key < AppLimits.instrumentTrackCount) {
            // The current solo state is flipped. Out-of-range keys are ignored, as in toggleMute.
            setTrackSolo(key, !audioTracks[key].soloed, toggleId);
        }
    }
	public boolean dragActive;
	public RepeatingTimer refreshTimer;
	public boolean bypassEnabled;
	public boolean flagSwitched;
	public boolean automationMode;
	public int currentStep;
	public MeterView[] meters;
	public RowFrame rowFrame;
	public KeyView[] upperKeys;
	public KeyView[] pagedKeys;
	public KeyView[] lowerKeys;
	public FaderGroup mainFaders;
	public SliderPanel leftSliders;
	public SliderPanel rightSliders;
	public FaderGroup auxFaders;
	public KeyView[] extraKeys;
	public EditorView editor;
	public boolean detailMode = false;
	public int detailKind = 0;
	public boolean stepsDirty = false;
	public int octave = 4;
	public boolean expanded = false;
	public int selectedTab = 0;
	public int keyPage = 0;
	public int stepSpan = 0;
	public boolean locked = false;
	public TickListener selectionCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.refreshSelection();
		}
	};
	public TickListener padsCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.updatePads(false);
		}
	};
	public int keyBankPage = 0;
	public byte lastNote = -1;
	public Runnable statusTask = new Runnable() {
		@Override
		public void run() {
			ControlPanel2.this.refreshStatus();
		}
	};
	public Runnable noteRowTask = new Runnable() {
		@Override
		public void run() {
			ControlPanel2 panel = ControlPanel2.this;
			panel.refreshNoteRow(panel.pendingNote);
		}
	};
	public int activeBank = 0;
	public int learnTarget = -1;
	public TaskHandle taskHandle = null;
	public int stripMode = 0;
	public int stripPage = 0;
	public KnobView[][] knobRows = new KnobView[4][];
	public HeaderView[] headers = new HeaderView[4];
	public boolean[][][] muteMatrix = null;
	public TickListener activeTaskCallback = new TickListener() {
		@Override
		public void onTick() {
			// The field is cleared after finishTask, so a non-null activeTask means the task has
			// not finished yet.
			ControlPanel2.this.releaseTracks();
			ControlPanel2.this.activeTask = null;
		}
	};
	public int lastSlot = -1;
	public TickListener refreshCallback = new TickListener() {
		@Override
		public void onTick() {
			// Tempo is applied before the timer field is cleared, and the display is updated last.
			ControlPanel2.this.onTempoChanged();
			ControlPanel2 panel = ControlPanel2.this;
			panel.refreshTimer = null;
			panel.onRecordingStart();
		}
	};
	public int lastTrack = -1;
	public RepeatingTimer releaseTimer = null;
	public TickListener releaseCallback = new TickListener() {
		@Override
		public void onTick() {
			ControlPanel2.this.releaseAll(false);
			// The field is cleared so a new release timer can be told apart from the one that just
			// fired.
			ControlPanel2.this.releaseTimer = null;
		}
	};

	@Override
	public void onTrackFlag(Sequencer sequencer, boolean pressed) {
		if (AppLimits.enabled) {
			ChannelStrip[] strips = channelStrips;
			if (strips != null && stripMode == 0) {
				int channel = sequencer.channel;
				// Strips are paged 6 at a time. Page 1 covers channels 6 to 11.
				int first = stripPage * 6;
				if (channel >= first && channel <= first + 5) {
					ChannelStrip strip = strips[channel - first];
					throw null;
				}
			}
			KeyView[] upperKeys = this.upperKeys;
			if (upperKeys != null) {
				int channel = sequencer.channel;
				// Keys are paged 12 at a time. Page 1 covers channels 12 to 23.
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = upperKeys[channel - first];
						throw null;
					}
					KeyView key = upperKeys[channel - first];
					throw null;
				}
			}
			KeyView[] lowerKeys = this.lowerKeys;
			if (lowerKeys != null) {
				int channel = sequencer.channel;
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = lowerKeys[channel - first];
						throw null;
					}
					KeyView key = lowerKeys[channel - first];
					throw null;
				}
			}
			KeyView[] extraKeys = this.extraKeys;
			if (extraKeys != null) {
				int channel = sequencer.channel;
				int first = keyPage * 12;
				if (channel >= first && channel <= first + 11) {
					if (pressed) {
						KeyView key = extraKeys[channel - first];
						throw null;
					}
					KeyView key = extraKeys[channel - first];
					throw null;
				}
			}
			KeyView[] pagedKeys = this.pagedKeys;
			if (pagedKeys != null) {
				int channel = sequencer.channel;
				int pageSize = AppLimits.keysPerPage;
				// The paged window size comes from AppLimits.keysPerPage, not a fixed 12.
				int first = keyBankPage * pageSize;
				if (channel >= first && channel <= pageSize + first - 1) {
					try {
						if (pressed) {
							KeyView key = pagedKeys[channel - first];
							throw null;
						}
						KeyView key = pagedKeys[channel - first];
						throw null;
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void setPadSelection(int padIndex, byte value, int note) {
		Sequencer selected = activeTrack;
		((AbstractRenderer) selected.pattern).engine.tracks[padIndex].loadIndex(value);
		if (note != -1) {
			// A selection value of -1 is sent as 0. A note of -1 means no note is sent.
			selected.sendSustain(note, value == -1 ? (byte) 0 : value, -1, -1, false);
		}
		selected.markEdited();
	}

	public void playInputNote(int index, byte note, boolean flag) {
		if (linked && syncing) {
			Sequencer sequencer = allTracks[index];
			// When linked and syncing, the note is only recorded and the method returns before
			// sendInputNote.
			recordInputNote(index, (byte) -128, note, flag, false);
			sequencer.markEdited();
			return;
		}
		sendInputNote(index, note, flag);
	}

	public void refreshKnobRow(int row) {
		KnobView[] knobs = knobRows[row];
		if (knobs == null) {
			return;
		}
		int trackIndex = 0;
		// Rows 2 and 3 always use track 0. Other rows take the track from their first knob.
		if (row != 2 && row != 3) {
			trackIndex = knobs[0].trackIndex;
		}
		Sequencer sequencer = getTrack(trackIndex, row);
		bindKnobs(knobs, getPads(trackIndex, row), gateMatrix[row][trackIndex], muteMatrix[row][trackIndex], sequencer);
	}

	public void refreshPrimaryBar(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 1) {
					PatchController patch = ((SynthVoice3) current.pattern).engine3;
					AudioModule values = patch.settings;
					if (automationMode) {
						int override = readUnitByte(41, patch, current);
						CustomProgressBar bar = view.primaryBar;
						// -128 = sem valor automatizado, usa o do patch
						if (override == -128) {
							override = values.getParameter(41);
						}
						// The bar range is shifted by 100, so a value of -100 shows at 0 and a
						// value of 0 shows at 100.
						override += 100;
						bar.setProgress(override);
						return;
					}
					view.primaryBar.setProgress(values.getParameter(41) + 100);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * SequencerBase's meter thread calls this every 40 ms; the meters are views, so they are
	 * refreshed on the main thread.
	 */
	@Override
	public void updateMeters(int level) {
		Handler h = this.uiHandler;
		if (h == null) {
			h = this.uiHandler = new Handler(android.os.Looper.getMainLooper());
		}
		h.post(this.meterRefresh);
	}

	public Runnable meterRefresh = new Runnable() {
		@Override
		public void run() {
			refreshMeters();
		}
	};

	public void refreshMeters() {
		if (this.meters != null) {
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 0) {
					int steps = current.getWidth();
					MeterView[] meters = this.meters;
					if (meters.length > 0) {
						MeterView meter = meters[0];
						if (steps <= 0) {
							int mode = AppLimits.meterMode;
						}
						throw null;
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void resetSteps(int index) {
		// Indexes at or above inputCount are ignored.
		if (AppLimits.trackCount > index) {
			clearSteps(index, -1);
			refreshTrack(index);
		}
	}

	@Override
	public void onTrackStart(Sequencer sequencer) {
		if (linked) {
			selectTrackSlot(sequencer.channel, sequencer.type);
		}
	}

	public void selectPadValue(int padIndex, byte value) {
		setPadSelection(padIndex, value, -1);
		refreshKnobValues(2);
		refreshAllPads();
	}

	public void playPadNote(int index, byte note, boolean flag, boolean release) {
		// This path does not return, so a pad note is both recorded and sent.
		if (linked && syncing) {
			Sequencer sequencer = audioTracks[index];
			recordPadNote(index, note, release);
			sequencer.markEdited();
		}
		sendPadNote(index, note, flag, release);
	}

	public void refreshKnobValues(int row) {
		KnobView[] knobs = knobRows[row];
		if (knobs != null) {
			// One exception stops the loop, and later knobs in the row stay unbound.
			try {
				int length = knobs.length;
				for (int i = 0; i < length; i++) {
					KnobView knob = knobs[i];
					int trackIndex;
					if (row != 2 && row != 3) {
						trackIndex = knob.trackIndex;
					} else {
						trackIndex = 0;
					}
					PadEngine engine = getPads(trackIndex, row)[i].engine;
					Effect effect = engine.getEffect();
					// The effect state is passed as on only for row 3.
					boolean effectOn = row == 3 && effect != null && !effect.bypassed;
					bindKnob(knob, engine, gateMatrix[row][trackIndex][i], effectOn);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshRowHighlights() {
		if (this.noteRows != null) {
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 1) {
					int steps = current.getWidth();
					NoteRow[] rows = this.noteRows;
					int length = rows.length;
					for (int i = 0; i < length; i++) {
						NoteRow row = rows[i];
						StepCell[] cells = row.cells;
						boolean pressed;
						check: {
							// A row is highlighted if its key is pressed or any of its first
							// stepsPerBar cells is pressed.
							if (!row.keyButton.isPressed()) {
								int step = 0;
								while (true) {
									if (step >= steps) {
										pressed = false;
										break check;
									}
									if (cells[step].button.isPressed()) {
										break;
									}
									step++;
								}
							}
							pressed = true;
						}
						rows[i].setHighlighted(pressed);
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshMeterPositions() {
		MeterView[] meters = this.meters;
		if (meters != null) {
			try {
				int length = meters.length;
				if (AppLimits.meterMode == 1) {
					if (length > 0) {
						MeterView meter = meters[0];
						throw null;
					}
				} else {
					Sequencer current = this.activeTrack;
					if (current != null && current.type == 0) {
						int division = current.getPeriodCount();
						if (length > 0) {
							int position = 0 / division;
							MeterView meter = this.meters[0];
							throw null;
						}
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void resetNotes(int index) {
		if (AppLimits.trackCount > index) {
			clearNotes(index, -1);
			refreshTrack(index);
		}
	}

	@Override
	public void onTrackNotDirty(Sequencer sequencer) {
		int type = sequencer.type;
		// Types 0 and 1 refresh one track view. Type 1 also refreshes selection marks when active.
		// Types 2, 3 and 4 refresh the mixer, effect and master views. Any other type only
		// refreshes the title.
		if (type != 0) {
			if (type != 1) {
				if (type != 2) {
					if (type != 3) {
						if (type == 4) {
							refreshMasterView(false);
						}
					} else {
						refreshEffectView(false);
					}
				} else {
					refreshMixerView(false);
				}
			} else {
				refreshTrackView(sequencer.channel, type, false);
				if (sequencer.isActive()) {
					refreshNoteRows();
					refreshRowHighlights();
				}
			}
		} else {
			refreshTrackView(sequencer.channel, type, false);
		}
		// The title is refreshed for every type.
		refreshTitle();
	}

	public void setPadParam(int padIndex, int param, byte value) {
		applyPadParam(padIndex, param, value, false, -1);
		refreshKnobRow(2);
	}

	public void triggerPad(int index, byte note) {
		if (AppLimits.padCount > index) {
			playPadNote(index, note, false, false);
		}
	}

	public void refreshHeader(int trackIndex, int row) {
		HeaderView header = headers[row];
		if (header != null && row != 2) {
			try {
				// A trackIndex of -1 refreshes the header whatever track it shows. Row 2 headers
				// are never refreshed here.
				if (trackIndex == -1 || header.trackIndex == trackIndex) {
					header.setActive(getTrack(header.trackIndex, row).startedFlag);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshNoteRows() {
		NoteRow[] rows = this.noteRows;
		if (rows != null) {
			int length = rows.length;
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 1) {
					NoteSlot[][] stepGrid = ((SynthVoice3) current.pattern).engine3.cells;
					int barCount = current.getHeight();
					int stepsPerBar = current.getWidth();
					int startBar = currentStep;
					boolean detail = this.detailMode;
					int kind = this.detailKind;
					int rowIndex = 0;
					// Row i stands for note (octave + 1) * 12 + i. At octave 4, row 0 is note 60
					// and note 62 lands in row 2.
					while (rowIndex < length) {
						int remaining = 1;
						int lastLength = 1;
						int bar = startBar;
						int passes = 0;
						byte lastVelocity = 0;
						byte lastParam = 0;
						boolean flag = false;
						int showCells = 0;
						// Percorre o padrão duas vezes: a primeira só acumula as notas que atravessam o fim,
						// a segunda atualiza as células
						while (true) {
							// At the start bar, count a pass. The first pass only builds up notes
							// still held across the pattern's end; cells are written only on the
							// second pass.
							if (bar == startBar) {
								if (++passes == 2) {
									showCells = 1;
								} else {
									showCells = 0;
								}
							}
							for (int step = 0; step < stepsPerBar; step++) {
								NoteSlot data = stepGrid[bar][step];
								int state;
								// A held note counts down one per step. A note of length 3 marks
								// the next two steps as held (state 1), and the step after that is
								// cleared (state -1). State 0 means a note starts here.
								if (remaining > 1) {
									remaining--;
									state = 1;
								} else {
									state = -1;
								}
								for (int n = 0; n < data.size; n++) {
									short noteLength = data.weights[n];
									byte note = data.keys[n];
									byte velocity = data.levels[n];
									byte param = data.times[n];
									boolean noteFlag = data.flags[n];
									if (note - (this.octave + 1) * 12 == rowIndex) {
										if (detail) {
											flag = noteFlag;
										} else {
											flag = false;
										}
										if (showCells != 0) {
											// With detail off, a cell shows velocity. With detail
											// on, kind 0 shows length, 1 shows velocity, 2 shows
											// param, and any other kind shows no text.
											String text = detail
													? kind != 0
													? kind != 1 ? kind != 2 ? null : String.valueOf(param) : String.valueOf(velocity)
													: String.valueOf(noteLength) : String.valueOf(velocity);
											rows[rowIndex].cells[step].update(true, text, flag);
										}
										remaining = noteLength;
										lastLength = remaining;
										lastVelocity = velocity;
										lastParam = param;
										state = 0;
									}
								}
								if (showCells != 0) {
									if (state != -1) {
										if (state == 1) {
											// A held note seen at step 0 was carried over from the
											// previous bar, so the label repeats its values and
											// adds " <<".
											if (step == 0) {
												String label = detail
														? kind != 0
														? kind != 1 ? kind != 2 ? null : String.valueOf(lastParam)
														: String.valueOf(lastVelocity) : String.valueOf(lastLength) : String.valueOf(lastVelocity);
												rows[rowIndex].cells[step].update(true, label + " <<", flag);
											} else {
												rows[rowIndex].cells[step].update(true, null, flag);
											}
										}
									} else {
										rows[rowIndex].cells[step].update(false, null, false);
									}
								}
							}
							// The loop ends only when the walk comes back to startBar after the
							// second pass. This needs currentStep to lie in [0, barCount).
							if (bar == startBar && passes > 1) {
								rowIndex++;
								break;
							}
							// Bars wrap at barCount, so the walk starts at currentStep and goes
							// through every bar back to it.
							if (++bar == barCount) {
								bar = 0;
							}
						}
					}
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void refreshSelector(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 1) {
					PatchController patch = ((SynthVoice3) current.pattern).engine3;
					AudioModule values = patch.settings;
					if (automationMode) {
						byte override = readUnitByte(61, patch, current);
						showSelectorValue(override == -128 ? values.getParameter(61) : override, AppLimits.displayMode, view, values);
						return;
					}
					showSelectorValue(values.getParameter(61), AppLimits.displayMode, view, values);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void togglePadRecording(int position, int mask) {
		// This flips the current recording state of the pad sequencer.
		setInputEnabled(position, !audioTracks[position].recording, mask);
	}

	@Override
	public void onTrackEvent(Sequencer sequencer, TakeMarker.Span event) {
		applyAutomation(sequencer, event);
	}

	public void setLayerParam(int padIndex, int param, byte value) {
		applyLayerParam(padIndex, param, value, -1);
		refreshKnobValues(2);
	}

	public void playPadVelocity(int index, byte note, byte velocity, boolean flag) {
		if (linked && syncing) {
			Sequencer sequencer = audioTracks[index];
			recordPadVelocityNote(index, note, velocity, flag);
			sequencer.markEdited();
		} else {
			sendPadVelocityNote(index, note, velocity, flag);
		}
		// Learning runs on both the recorded path and the sent path whenever a learn target is
		// set.
		if (learnTarget != -1) {
			learnNote(note);
		}
	}

	public void refreshExtras() {
	}

	public void refreshNoteRow(byte note) {
		NoteRow[] rows = this.noteRows;
		if (rows != null) {
			int length = rows.length;
			// A note outside the visible octave window gives an index out of range, and nothing is
			// redrawn.
			int rowIndex = note - (this.octave + 1) * 12;
			if (rowIndex < length && rowIndex >= 0) {
				try {
					Sequencer current = this.activeTrack;
					if (current != null && current.type == 1) {
						NoteSlot[][] stepGrid = ((SynthVoice3) current.pattern).engine3.cells;
						int barCount = current.getHeight();
						int stepsPerBar = current.getWidth();
						int startBar = currentStep;
						boolean detail = this.detailMode;
						int kind = this.detailKind;
						int remaining = 1;
						int lastLength = 1;
						int bar = startBar;
						int passes = 0;
						int showCells = 0;
						byte lastVelocity = 0;
						byte lastParam = 0;
						boolean flag = false;
						// Mesmo percurso em duas passagens de refreshNoteRows, só para uma linha
						while (true) {
							if (bar == startBar) {
								if (++passes == 2) {
									showCells = 1;
								} else {
									showCells = 0;
								}
							}
							int step = 0;
							while (step < stepsPerBar) {
								NoteSlot data = stepGrid[bar][step];
								int state;
								if (remaining > 1) {
									remaining--;
									state = 1;
								} else {
									state = -1;
								}
								int n = 0;
								boolean stepFlag;
								while (true) {
									if (n >= data.size) {
										stepFlag = flag;
										break;
									}
									short noteLength = data.weights[n];
									byte stepNote = data.keys[n];
									byte velocity = data.levels[n];
									byte param = data.times[n];
									stepFlag = data.flags[n];
									// Only the first matching note in a step counts; the loop
									// breaks once it is found.
									if (stepNote != note) {
										n++;
										continue;
									}
									if (!detail) {
										stepFlag = false;
									}
									if (showCells != 0) {
										String text = detail
												? kind != 0
												? kind != 1 ? kind != 2 ? null : String.valueOf(param) : String.valueOf(velocity)
												: String.valueOf(noteLength) : String.valueOf(velocity);
										rows[rowIndex].cells[step].update(true, text, stepFlag);
									}
									remaining = noteLength;
									lastLength = remaining;
									lastVelocity = velocity;
									lastParam = param;
									state = 0;
									break;
								}
								if (showCells != 0) {
									if (state != -1) {
										if (state == 1) {
											if (step == 0) {
												String label = detail
														? kind != 0
														? kind != 1 ? kind != 2 ? null : String.valueOf(lastParam)
														: String.valueOf(lastVelocity) : String.valueOf(lastLength) : String.valueOf(lastVelocity);
												rows[rowIndex].cells[step].update(true, label + " <<", stepFlag);
											} else {
												rows[rowIndex].cells[step].update(true, null, stepFlag);
											}
										}
									} else {
										rows[rowIndex].cells[step].update(false, null, false);
									}
								}
								step++;
								// The flag of the last note read carries over into the next step,
								// so held cells show the flag of the note that started them.
								flag = stepFlag;
							}
							// This uses the same stop rule as refreshNoteRows: return after the
							// second pass comes back to startBar.
							if (bar == startBar && passes > 1) {
								return;
							}
							if (++bar == barCount) {
								bar = 0;
							}
						}
					}
				} catch (RuntimeException e) {
				}
			}
		}
	}

	public void refreshEditorForced() {
		refreshEditor(true);
	}

	public void togglePadStarted(int position, int mask) {
		// This flips the current started state of the pad sequencer.
		setGlobalEnabled(position, !audioTracks[position].startedFlag, mask);
	}

	@Override
	public void onShow(boolean show) {
		// Take this before super.onShow, which updates shown. The scroll below must happen only
		// when going from hidden to shown.
		boolean wasShown = shown;
		super.onShow(show);
		ViewRegistry.attach(attachTarget);
		updatePads(true);
		refreshMixer();
		refreshFaders();
		refreshSliders();
		refreshKeyCells();
		if (ready) {
			syncTempo();
		}
		if (!wasShown && shown) {
			scrollToSelection(false, true);
		}
	}

	public void applyPadParam(int padIndex, int param, byte value, boolean flag, int note) {
		Sequencer selected = activeTrack;
		ParamEffect pad = ((AbstractRenderer) selected.pattern).engine.tracks[padIndex];
		// In automation mode the value is recorded at currentStep over stepSpan. It is applied to
		// the engine and note right away only when not linked.
		if (automationMode) {
			selected.writeByteParam(pad, param, value, currentStep, stepSpan, AppLimits.quantize != 0);
			if (!linked) {
				pad.host.setEffectParam(param, value);
				if (note != -1) {
					selected.sendSustain(note, value, -1, -1, false);
				}
			}
		} else {
			// When linked and syncing, the value is sent on first, and the local engine is set as
			// well.
			if (linked && syncing) {
				selected.recordByteParam(pad, param, value, flag);
			}
			pad.host.setEffectParam(param, value);
			if (note != -1) {
				selected.sendSustain(note, value, -1, -1, false);
			}
		}
		selected.markEdited();
	}

	public void triggerPadVelocity(int index, byte note, byte velocity) {
		if (AppLimits.padCount > index) {
			// With velocity turned off, every hit plays at full velocity, 127.
			playPadVelocity(index, note, !AppLimits.velocityEnabled ? (byte) 127 : velocity, false);
		}
	}

	public void refreshAllBars(ParamView view) {
		if (view != null) {
			try {
				Sequencer current = this.activeTrack;
				if (current != null && current.type == 1) {
					PatchController patch = ((SynthVoice3) current.pattern).engine3;
					AudioModule values = patch.settings;
					if (automationMode) {
						int override = readUnitByte(41, patch, current);
						CustomProgressBar bar = view.primaryBar;
						if (override == -128) {
							override = values.getParameter(41);
						}
						override += 100;
						bar.setProgress(override);
						byte secondOverride = readUnitByte(60, patch, current);
						// The secondary bar uses the raw value, with no offset.
						view.secondaryBar.setProgress(secondOverride == -128 ? (int) values.getParameter(60) : (int) secondOverride);
						byte selectorOverride = readUnitByte(61, patch, current);
						showSelectorValue(selectorOverride == -128 ? values.getParameter(61) : selectorOverride, AppLimits.displayMode, view, values);
						return;
					}
					view.primaryBar.setProgress(values.getParameter(41) + 100);
					view.secondaryBar.setProgress(values.getParameter(60));
					showSelectorValue(values.getParameter(61), AppLimits.displayMode, view, values);
				}
			} catch (RuntimeException e) {
			}
		}
	}

	public void postNoteRowRefresh(byte note, View view) {
		// The runnable reads the field only when it runs. If several posts happen before any runs,
		// every run redraws only the last note stored.
		pendingNote = note;
		view.post(noteRowTask);
	}
    public HandlerThread handlerThread;
    public DelayedTask delayedTask = null;
    public boolean isPaused = false;
    public boolean hasContrast;
    public int mAnchorCount = 0;

    public int channelIndex = 0;

    public ToggleButtonController listener;   // used in pollRemote

    public long lastPollTime;

    public EditPanel bankB;

    /**
     * When applyToUi is false, only the faders and XY pads are refreshed and everything from the
     * preset holder on is skipped. Any RuntimeException is swallowed, so a failure partway leaves
     * the faders already set with their new values and the rest unchanged.
     */
    public void applySettings(boolean applyToUi) {
        ParamPanel panel = this.controlPanel;
        if (panel == null) {
            return;
        }
        try {
            Sequencer set = this.activeTrack;
            if (set == null || set.type != 1) {
                return;
            }
            // The cast throws ClassCastException when currentTrack is not a SynthVoice3, and the
            // catch below turns that into a silent no-op.
            PatchController patch = ((SynthVoice3) set.pattern).engine3;
            AudioSource src = (AudioSource) patch.controller;

            int effectA, effectB;
            // Only counts 0 to 2 select a parameter pair: 0 gives 4/5, 1 gives 6/7, 2 gives 8/9.
            // Any other count passes -1 to the lookups below.
            switch (this.mAnchorCount) {
                case 0: effectA = 4; effectB = 5; break;
                case 1: effectA = 6; effectB = 7; break;
                case 2: effectA = 8; effectB = 9; break;
                default: effectA = -1; effectB = -1; break;
            }
            int rangeEnd, rangeSteps, rangeLevel;
            // Steps 3, 4 and 5 select the triples 10-12, 13-15 and 38-40. The field starts at 3,
            // so the first triple is used until defaultSteps changes.
            switch (this.defaultSteps) {
                case 3: rangeSteps = 10; rangeEnd = 11; rangeLevel = 12; break;
                case 4: rangeSteps = 13; rangeEnd = 14; rangeLevel = 15; break;
                case 5: rangeSteps = 38; rangeEnd = 39; rangeLevel = 40; break;
                default: rangeSteps = -1; rangeEnd = -1; rangeLevel = -1; break;
            }

            // In batching mode each value is read per unit and falls back to the source default
            // only on the -128 marker. The else branch below uses defaults only. Both branches
            // must keep the same parameter-to-fader mapping, so a new parameter has to be added to
            // both.
            if (this.batching) {
                // -128 marks a value not set per unit; fall back to the default
                byte anchor0 = readUnitByte(60, patch, set);
                if (anchor0 == -128) anchor0 = src.getParameter(60);
                byte anchor1 = readUnitByte(61, patch, set);
                if (anchor1 == -128) anchor1 = src.getParameter(61);

                // anchor0 and anchor1 are settled before any other parameter because every
                // resolveValue call takes them.
                byte b = readUnitByte(effectA, patch, set);
                if (b == -128) b = src.getParameter(effectA);
                panel.fader1.setProgresses(b, src.applyModulation(effectA, b, anchor0, anchor1));

                b = readUnitByte(effectB, patch, set);
                if (b == -128) b = src.getParameter(effectB);
                panel.fader2.setProgresses(b, src.applyModulation(effectB, b, anchor0, anchor1));

                b = readUnitByte(rangeSteps, patch, set);
                if (b == -128) b = src.getParameter(rangeSteps);
                panel.fader3.setProgresses(b, src.applyModulation(rangeSteps, b, anchor0, anchor1));

                b = readUnitByte(rangeEnd, patch, set);
                if (b == -128) b = src.getParameter(rangeEnd);
                panel.fader4.setProgresses(b, src.applyModulation(rangeEnd, b, anchor0, anchor1));

                b = readUnitByte(rangeLevel, patch, set);
                if (b == -128) b = src.getParameter(rangeLevel);
                panel.fader5.setProgresses(b, src.applyModulation(rangeLevel, b, anchor0, anchor1));

                b = readUnitByte(26, patch, set);
                if (b == -128) b = src.getParameter(26);
                panel.fader20.setProgresses(b, src.applyModulation(26, b, anchor0, anchor1));

                b = readUnitByte(27, patch, set);
                if (b == -128) b = src.getParameter(27);
                panel.fader21.setProgresses(b, src.applyModulation(27, b, anchor0, anchor1));

                b = readUnitByte(28, patch, set);
                if (b == -128) b = src.getParameter(28);
                // The raw byte is shifted by 63 and the resolved value gets the same shift, so the
                // two stay aligned. For example, -63 becomes 0, 0 becomes 63 and 64 becomes 127.
                panel.rangeH1.setProgresses(63 + b, src.applyModulation(28, b, anchor0, anchor1) + 63);

                b = readUnitByte(29, patch, set);
                if (b == -128) b = src.getParameter(29);
                panel.rangeH2.setProgresses(63 + b, src.applyModulation(29, b, anchor0, anchor1) + 63);

                b = readUnitByte(31, patch, set);
                if (b == -128) b = src.getParameter(31);
                panel.fader12.setProgresses(b, src.applyModulation(31, b, anchor0, anchor1));

                b = readUnitByte(30, patch, set);
                if (b == -128) b = src.getParameter(30);
                // The offset here is 100, not 63: -100 becomes 0 and 27 becomes 127. A full byte
                // range of -128 to 127 becomes -28 to 227.
                panel.rangeH3.setProgresses(100 + b, src.applyModulation(30, b, anchor0, anchor1) + 100);

                // With flagSwitched, parameters 32 and 33 drive one XY pad; otherwise they drive
                // two separate faders. The pad takes 33 first and then 32, for both the raw and
                // the resolved pair.
                if (this.flagSwitched) {
                    byte x = readUnitByte(32, patch, set);
                    if (x == -128) x = src.getParameter(32);
                    byte y = readUnitByte(33, patch, set);
                    if (y == -128) y = src.getParameter(33);
                    panel.padXy2.setFaderPair(y, x, src.applyModulation(33, y, anchor0, anchor1), src.applyModulation(32, x, anchor0, anchor1));
                } else {
                    b = readUnitByte(32, patch, set);
                    if (b == -128) b = src.getParameter(32);
                    panel.fader23.setProgresses(b, src.applyModulation(32, b, anchor0, anchor1));
                    b = readUnitByte(33, patch, set);
                    if (b == -128) b = src.getParameter(33);
                    panel.fader24.setProgresses(b, src.applyModulation(33, b, anchor0, anchor1));
                }

                b = readUnitByte(21, patch, set);
                if (b == -128) b = src.getParameter(21);
                panel.fader30.setProgresses(b, src.applyModulation(21, b, anchor0, anchor1));

                b = readUnitByte(22, patch, set);
                if (b == -128) b = src.getParameter(22);
                panel.fader31.setProgresses(b, src.applyModulation(22, b, anchor0, anchor1));

                b = readUnitByte(23, patch, set);
                if (b == -128) b = src.getParameter(23);
                panel.fader33.setProgresses(b, src.applyModulation(23, b, anchor0, anchor1));

                b = readUnitByte(24, patch, set);
                if (b == -128) b = src.getParameter(24);
                panel.fader6.setProgresses(b, src.applyModulation(24, b, anchor0, anchor1));

                b = readUnitByte(25, patch, set);
                if (b == -128) b = src.getParameter(25);
                panel.fader22.setProgresses(b, src.applyModulation(25, b, anchor0, anchor1));

                // hasContrast makes 58 and 59 share padXy in the same way, with 59 passed before
                // 58.
                if (this.hasContrast) {
                    byte xy1 = readUnitByte(58, patch, set);
                    if (xy1 == -128) xy1 = src.getParameter(58);
                    byte xy2 = readUnitByte(59, patch, set);
                    if (xy2 == -128) xy2 = src.getParameter(59);
                    panel.padXy.setFaderPair(xy2, xy1, src.applyModulation(59, xy2, anchor0, anchor1), src.applyModulation(58, xy1, anchor0, anchor1));
                } else {
                    b = readUnitByte(58, patch, set);
                    if (b == -128) b = src.getParameter(58);
                    panel.fader25.setProgresses(b, src.applyModulation(58, b, anchor0, anchor1));
                    b = readUnitByte(59, patch, set);
                    if (b == -128) b = src.getParameter(59);
                    panel.fader26.setProgresses(b, src.applyModulation(59, b, anchor0, anchor1));
                }

                b = readUnitByte(53, patch, set);
                if (b == -128) b = src.getParameter(53);
                panel.fader7.setProgresses(b, src.applyModulation(53, b, anchor0, anchor1));

                b = readUnitByte(54, patch, set);
                if (b == -128) b = src.getParameter(54);
                panel.fader8.setProgresses(b, src.applyModulation(54, b, anchor0, anchor1));

                b = readUnitByte(55, patch, set);
                if (b == -128) b = src.getParameter(55);
                panel.fader9.setProgresses(b, src.applyModulation(55, b, anchor0, anchor1));

                b = readUnitByte(56, patch, set);
                if (b == -128) b = src.getParameter(56);
                panel.fader10.setProgresses(b, src.applyModulation(56, b, anchor0, anchor1));

                b = readUnitByte(57, patch, set);
                if (b == -128) b = src.getParameter(57);
                panel.fader11.setProgresses(b, src.applyModulation(57, b, anchor0, anchor1));

                b = readUnitByte(16, patch, set);
                if (b == -128) b = src.getParameter(16);
                panel.fader13.setProgresses(b, src.applyModulation(16, b, anchor0, anchor1));

                b = readUnitByte(17, patch, set);
                if (b == -128) b = src.getParameter(17);
                panel.fader14.setProgresses(b, src.applyModulation(17, b, anchor0, anchor1));

                b = readUnitByte(18, patch, set);
                if (b == -128) b = src.getParameter(18);
                panel.fader15.setProgresses(b, src.applyModulation(18, b, anchor0, anchor1));

                b = readUnitByte(19, patch, set);
                if (b == -128) b = src.getParameter(19);
                panel.fader16.setProgresses(b, src.applyModulation(19, b, anchor0, anchor1));

                b = readUnitByte(20, patch, set);
                if (b == -128) b = src.getParameter(20);
                panel.fader17.setProgresses(b, src.applyModulation(20, b, anchor0, anchor1));

                b = readUnitByte(34, patch, set);
                if (b == -128) b = src.getParameter(34);
                panel.fader18.setProgresses(b, src.applyModulation(34, b, anchor0, anchor1));

                b = readUnitByte(35, patch, set);
                if (b == -128) b = src.getParameter(35);
                panel.fader19.setProgresses(b, src.applyModulation(35, b, anchor0, anchor1));

                b = readUnitByte(52, patch, set);
                if (b == -128) b = src.getParameter(52);
                panel.fader28.setProgresses(b, src.applyModulation(52, b, anchor0, anchor1));

                b = readUnitByte(0, patch, set);
                if (b == -128) b = src.getParameter(0);
                panel.fader29.setProgresses(b, src.applyModulation(0, b, anchor0, anchor1));

                b = readUnitByte(36, patch, set);
                if (b == -128) b = src.getParameter(36);
                panel.fader27.setProgresses(b, src.applyModulation(36, b, anchor0, anchor1));

                b = readUnitByte(37, patch, set);
                if (b == -128) b = src.getParameter(37);
                panel.fader32.setProgresses(b, src.applyModulation(37, b, anchor0, anchor1));
            } else {
                byte anchor0 = src.getParameter(60);
                byte anchor1 = src.getParameter(61);
                byte b = src.getParameter(effectA);
                panel.fader1.setProgresses(b, src.applyModulation(effectA, b, anchor0, anchor1));
                b = src.getParameter(effectB);
                panel.fader2.setProgresses(b, src.applyModulation(effectB, b, anchor0, anchor1));
                b = src.getParameter(rangeSteps);
                panel.fader3.setProgresses(b, src.applyModulation(rangeSteps, b, anchor0, anchor1));
                b = src.getParameter(rangeEnd);
                panel.fader4.setProgresses(b, src.applyModulation(rangeEnd, b, anchor0, anchor1));
                b = src.getParameter(rangeLevel);
                panel.fader5.setProgresses(b, src.applyModulation(rangeLevel, b, anchor0, anchor1));
                b = src.getParameter(26);
                panel.fader20.setProgresses(b, src.applyModulation(26, b, anchor0, anchor1));
                b = src.getParameter(27);
                panel.fader21.setProgresses(b, src.applyModulation(27, b, anchor0, anchor1));
                b = src.getParameter(28);
                panel.rangeH1.setProgresses(63 + b, src.applyModulation(28, b, anchor0, anchor1) + 63);
                b = src.getParameter(29);
                panel.rangeH2.setProgresses(63 + b, src.applyModulation(29, b, anchor0, anchor1) + 63);
                b = src.getParameter(31);
                panel.fader12.setProgresses(b, src.applyModulation(31, b, anchor0, anchor1));
                b = src.getParameter(30);
                panel.rangeH3.setProgresses(100 + b, src.applyModulation(30, b, anchor0, anchor1) + 100);
                if (this.flagSwitched) {
                    byte x = src.getParameter(32);
                    byte y = src.getParameter(33);
                    panel.padXy2.setFaderPair(y, x, src.applyModulation(33, y, anchor0, anchor1), src.applyModulation(32, x, anchor0, anchor1));
                } else {
                    b = src.getParameter(32);
                    panel.fader23.setProgresses(b, src.applyModulation(32, b, anchor0, anchor1));
                    b = src.getParameter(33);
                    panel.fader24.setProgresses(b, src.applyModulation(33, b, anchor0, anchor1));
                }
                b = src.getParameter(21);
                panel.fader30.setProgresses(b, src.applyModulation(21, b, anchor0, anchor1));
                b = src.getParameter(22);
                panel.fader31.setProgresses(b, src.applyModulation(22, b, anchor0, anchor1));
                b = src.getParameter(23);
                panel.fader33.setProgresses(b, src.applyModulation(23, b, anchor0, anchor1));
                b = src.getParameter(24);
                panel.fader6.setProgresses(b, src.applyModulation(24, b, anchor0, anchor1));
                b = src.getParameter(25);
                panel.fader22.setProgresses(b, src.applyModulation(25, b, anchor0, anchor1));
                if (this.hasContrast) {
                    byte xy1 = src.getParameter(58);
                    byte xy2 = src.getParameter(59);
                    panel.padXy.setFaderPair(xy2, xy1, src.applyModulation(59, xy2, anchor0, anchor1), src.applyModulation(58, xy1, anchor0, anchor1));
                } else {
                    b = src.getParameter(58);
                    panel.fader25.setProgresses(b, src.applyModulation(58, b, anchor0, anchor1));
                    b = src.getParameter(59);
                    panel.fader26.setProgresses(b, src.applyModulation(59, b, anchor0, anchor1));
                }
                b = src.getParameter(53);
                panel.fader7.setProgresses(b, src.applyModulation(53, b, anchor0, anchor1));
                b = src.getParameter(54);
                panel.fader8.setProgresses(b, src.applyModulation(54, b, anchor0, anchor1));
                b = src.getParameter(55);
                panel.fader9.setProgresses(b, src.applyModulation(55, b, anchor0, anchor1));
                b = src.getParameter(56);
                panel.fader10.setProgresses(b, src.applyModulation(56, b, anchor0, anchor1));
                b = src.getParameter(57);
                panel.fader11.setProgresses(b, src.applyModulation(57, b, anchor0, anchor1));
                b = src.getParameter(16);
                panel.fader13.setProgresses(b, src.applyModulation(16, b, anchor0, anchor1));
                b = src.getParameter(17);
                panel.fader14.setProgresses(b, src.applyModulation(17, b, anchor0, anchor1));
                b = src.getParameter(18);
                panel.fader15.setProgresses(b, src.applyModulation(18, b, anchor0, anchor1));
                b = src.getParameter(19);
                panel.fader16.setProgresses(b, src.applyModulation(19, b, anchor0, anchor1));
                b = src.getParameter(20);
                panel.fader17.setProgresses(b, src.applyModulation(20, b, anchor0, anchor1));
                b = src.getParameter(34);
                panel.fader18.setProgresses(b, src.applyModulation(34, b, anchor0, anchor1));
                b = src.getParameter(35);
                panel.fader19.setProgresses(b, src.applyModulation(35, b, anchor0, anchor1));
                b = src.getParameter(52);
                panel.fader28.setProgresses(b, src.applyModulation(52, b, anchor0, anchor1));
                b = src.getParameter(0);
                panel.fader29.setProgresses(b, src.applyModulation(0, b, anchor0, anchor1));
                b = src.getParameter(36);
                panel.fader27.setProgresses(b, src.applyModulation(36, b, anchor0, anchor1));
                b = src.getParameter(37);
                panel.fader32.setProgresses(b, src.applyModulation(37, b, anchor0, anchor1));
            }

            // Everything below reads raw values straight from the source, with no per-unit
            // override and no anchor resolution.
            if (!applyToUi) {
                return;
            }

            int presetIdx, presetFlag, presetVal, presetToggle, presetLevel;
            // Each anchor count selects five consecutive raw indices: 0 gives 1-5, 1 gives 6-10
            // and 2 gives 11-15. Within each block, the index comes first and the flag last.
            switch (this.mAnchorCount) {
                case 0: presetIdx = 1; presetFlag = 5; presetVal = 3; presetToggle = 2; presetLevel = 4; break;
                case 1: presetIdx = 6; presetFlag = 10; presetVal = 8; presetToggle = 7; presetLevel = 9; break;
                case 2: presetIdx = 11; presetFlag = 15; presetVal = 13; presetToggle = 12; presetLevel = 14; break;
                default: presetIdx = -1; presetFlag = -1; presetVal = -1; presetToggle = -1; presetLevel = -1; break;
            }
            panel.presetHolder.setStepIndex(src.getStaticParameter(presetIdx));
            // Only a raw value of exactly 1 counts as true; 0, 2 or any other byte gives false.
            panel.presetHolder.setAutoToggle(src.getStaticParameter(presetFlag) == 1);
            panel.presetHolder.setToggleMode(src.getStaticParameter(presetVal));
            panel.presetHolder.setThirdToggle(src.getStaticParameter(presetToggle) == 1);
            panel.presetHolder.setLabelIndex(src.getStaticParameter(presetLevel));

            int styleSlot, countSlot, levelSlot, pitchSlot;
            switch (this.defaultSteps) {
                // Steps 3, 4 and 5 select raw indices 16-19, 20-23 and 46-49, in the order pitch,
                // count, style, level.
                case 3: pitchSlot = 16; countSlot = 17; styleSlot = 18; levelSlot = 19; break;
                case 4: pitchSlot = 20; countSlot = 21; styleSlot = 22; levelSlot = 23; break;
                case 5: pitchSlot = 46; countSlot = 47; styleSlot = 48; levelSlot = 49; break;
                default: pitchSlot = -1; countSlot = -1; styleSlot = -1; levelSlot = -1; break;
            }
            panel.styleHolder.scheduleBackground(src.getStaticParameter(pitchSlot));
            panel.styleHolder.scheduleTextStyle(src.getStaticParameter(countSlot));
            panel.styleHolder.scheduleChecked(src.getStaticParameter(styleSlot) == 1);
            panel.styleHolder.scheduleLabel(src.getStaticParameter(levelSlot));

            byte mode63 = src.getStaticParameter(63);
            // A raw value of 1 at index 63 overrides the style (forced to 10) and unchecks the
            // toggle, ignoring indices 26 and 27. The text mode from index 28 is applied in either
            // case.
            if (mode63 == 1) {
                panel.envelopeC.setStyleIndex(10);
                panel.envelopeC.setToggleChecked(false);
            } else {
                panel.envelopeC.setStyleIndex(src.getStaticParameter(26));
                panel.envelopeC.setToggleChecked(src.getStaticParameter(27) == 1);
            }
            panel.envelopeC.setTextMode(src.getStaticParameter(28));

            // This runs after envelopeC is fully set and before envelopeD is touched.
            updateSwitchStatesSafe();

            byte mode64 = src.getStaticParameter(64);
            // Index 64 plays the same role for envelopeD, overriding indices 29 and 30. Index 31
            // is always applied.
            if (mode64 == 1) {
                panel.envelopeD.setStyleIndex(10);
                panel.envelopeD.setToggleChecked(false);
            } else {
                panel.envelopeD.setStyleIndex(src.getStaticParameter(29));
                panel.envelopeD.setToggleChecked(src.getStaticParameter(30) == 1);
            }
            panel.envelopeD.setTextMode(src.getStaticParameter(31));
            updatePadLabels();

            panel.envelopeD.setSecondaryMode(src.getStaticParameter(32));
            panel.modeHolder.setState(src.getStaticParameter(33));
            panel.modeHolder.setChecked(src.getStaticParameter(34) == 1);
            panel.modeHolder.setSelection(src.getStaticParameter(43));
            panel.presetHolder2.setAutoChecked(src.getStaticParameter(44) == 1);
            panel.presetHolder2.requestMode(src.getStaticParameter(35));
            panel.envelopeF.setSustainValue(src.getStaticParameter(25));
            panel.envelopeF.setSustainFlag(src.getStaticParameter(45) == 1);
            panel.presetStore.setAutoChecked(src.getStaticParameter(59) == 1);
            panel.presetStore.setToggleTwoChecked(src.getStaticParameter(60) == 1);
            panel.presetStore.requestMode(src.getStaticParameter(58));
            panel.envelopeA.setAttackValue(src.getStaticParameter(61));
            panel.envelopeA.setAttackFlag(src.getStaticParameter(62) == 1);
            panel.envelopeB.setReleaseValue(src.getStaticParameter(24));
            panel.setToggleXChecked(src.getStaticParameter(36) == 1);
            panel.setPageMode(src.getStaticParameter(57));
            panel.setToggleKChecked(src.getStaticParameter(50) == 1);
            panel.setButtonMode(src.getStaticParameter(38));
            panel.setToggleYChecked(src.getStaticParameter(37) == 1);
            panel.curveHolder.setToggleA(src.getStaticParameter(39) == 1);
            panel.curveHolder.setStateA(src.getStaticParameter(40));
            byte curveVal = src.getStaticParameter(41);
            panel.curveHolder.setStateB(curveVal);
            panel.curveHolder.setToggleB(src.getStaticParameter(42) == 1);
            panel.setTitle(patch.getDisplayName());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Acts only for units below ActionFlags.limit; other units are left alone.
     */
    public void updateIfOutdated(int unit) {
        if (ActionFlags.limit > unit) {
            toggleMute(unit, -1);
            refreshVoiceControls(unit);
        }
    }

    @Override
    public void startPlayback(boolean visible, boolean reverse, boolean playSound) {
        if (playSound && canStart()) {
            playSound(1);
        }
        // Captured before super, because the branches below compare the play state before and
        // after the super call.
        boolean wasVisible = this.transitioning;
        super.startPlayback(visible, reverse, playSound);
        // On a change from stopped to playing: progress state is applied, a pending task is cleared
        // if running, and a full apply follows. If it stays stopped, progress state is
        // applied only when dirty. Nothing extra happens if it was already playing.
        if (!wasVisible) {
            if (this.transitioning) {
                applyProgressState();
                if (isRunning()) {
                    cancelPendingTask();
                }
                applyAll(this.fullUpdate, true);
                return;
            }
            if (this.dirtyFlag) {
                applyProgressState();
            }
        }
    }

    // Read by startPlayback: true makes its applyAll include the preset and mode holders,
    // not only the faders.
    public boolean fullUpdate;
    // The view registered with ViewRegistry while the panel is shown.
    public View attachTarget;
    // Pads under the knob rows, [row][track]; rows follow getTrack's kinds.
    public Pad[][][] padMatrix = null;

    /**
     * Settings first (full also sets the holders, see applySettings), then the views; dispatch also
     * resets the dispatchers.
     */
    public void applyAll(boolean full, boolean dispatch) {
        applySettings(full);
        refreshViews(dispatch);
    }

    // Stopped clears the progress bar; otherwise it shows the stored position, as onProgress does.
    public void applyProgressState() {
        if (isStopped()) {
            resetProgress();
            return;
        }
        setProgressLevel((int) ((float) position * 128.0F / (float) songLength));
    }

    // The same step as the activeTask timer's clearHandler: every track lets go of its notes.
    public void resetVolume() {
        releaseTracks();
    }

    // The editor is the control panel: full also sets its holders (see applySettings).
    public void refreshEditor(boolean full) {
        applySettings(full);
    }

    public synchronized void cancelPendingTask() {
        RepeatingTimer task = pendingTask;
        if (task != null) {
            task.cancel();
            pendingTask = null;
        }
    }

    /**
     * Playing and armed: the first byte is recorded as parameter 14 (the slot writeByteParam uses
     * while batching) and both are applied at once.
     */
    public void previewTrackValue(int sequencerId, byte mute, byte solo, boolean preview, boolean undoable) {
        Sequencer sequencer = audioTracks[sequencerId];
        sequencer.recordByteParam(((ChannelSection) sequencer.pattern).module, 14, mute, undoable);
        applyUnitSettings(sequencerId, mute, solo, preview, undoable);
    }

    public void refreshSelection() {
        refreshNoteRows();
        refreshRowHighlights();
    }

    // Pad strips of the first 12 tracks; full also redraws their labels.
    public void updatePads(boolean full) {
        for (int i = 0; i < 12; i++) {
            refreshPadState(i);
            if (full) {
                refreshSequencerKeys(i);
            }
        }
    }

    // Runs when the release timer ends: held notes of every track are let go; false leaves the
    // hold latch as it is.
    public void releaseAll(boolean unlatch) {
        releaseTracks();
        if (unlatch) {
            holdLatched = false;
        }
    }

    public Pad[] getPads(int trackIndex, int row) {
        return padMatrix[row][trackIndex];
    }

    // The effect shows as on only on the row of the record track (row 3), as in refreshKnobValues.
    public void bindKnobs(KnobView[] knobs, Pad[] pads, boolean[] gates, boolean[] mutes, Sequencer sequencer) {
        for (int i = 0; i < knobs.length; i++) {
            Effect effect = pads[i].engine.getEffect();
            boolean effectOn = sequencer == recordTrack && effect != null && !effect.bypassed;
            bindKnob(knobs[i], pads[i].engine, gates[i] && !mutes[i], effectOn);
        }
    }

    // KnobView has nothing to show a value, gate or effect state on.
    public void bindKnob(KnobView knob, PadEngine engine, boolean gated, boolean effectOn) {
    }

    // voice -1 clears the whole grid (notes and recorded values), otherwise that voice's row.
    public void clearGrid(TileGrid grid, int voice) {
        if (voice == -1) {
            grid.resetChannel(0);
            return;
        }
        for (NoteSlot cell : grid.cells[voice]) {
            cell.resetPart(0, -1);
        }
    }

    public void clearSteps(int index, int voice) {
        Sequencer track = audioTracks[index];
        clearGrid(((AbstractRenderer) track.pattern).engine, voice);
        track.markEdited();
    }

    public void clearNotes(int index, int voice) {
        Sequencer track = synthTracks[index];
        clearGrid(((SynthVoice3) track.pattern).engine3, voice);
        track.markEdited();
    }

    // After a clear: the editor grids (they show the selected track) and the track's strip.
    public void refreshTrack(int index) {
        refreshStepStates();
        refreshNoteRows();
        refreshPadState(index);
    }

    // Type 2 tracks sit in knob row 2 (see getTrack); full rebinds the row.
    public void refreshMixerView(boolean full) {
        if (full) {
            refreshKnobRow(2);
        } else {
            refreshKnobValues(2);
        }
    }

    // Type 3 tracks sit in knob row 3, with their header.
    public void refreshEffectView(boolean full) {
        if (full) {
            refreshKnobRow(3);
        } else {
            refreshKnobValues(3);
        }
        refreshHeader(-1, 3);
    }

    // The master track holds the tempo automation that updateVolumeDisplay shows.
    public void refreshMasterView(boolean full) {
        updateVolumeDisplay(full, true);
    }

    // Strip and button of a track; full also redraws its whole slot page.
    public void refreshTrackView(int channel, int type, boolean full) {
        if (type == 0) {
            refreshPadState(channel);
            refreshSequencerKeys(channel);
            if (full) {
                refreshTrackSlot(channel);
            }
        } else {
            refreshTrackButton(channel);
            refreshTrackTitle(channel);
            if (full) {
                refreshVoiceSlot(channel);
            }
        }
    }

    // The title names the selected voice's patch, as applySettings sets it.
    public void refreshTitle() {
        ParamPanel panel = this.controlPanel;
        Sequencer current = this.activeTrack;
        if (panel != null && current != null && current.type == 1) {
            panel.setTitle(((SynthVoice3) current.pattern).engine3.getDisplayName());
        }
    }

    // ParamView has only its two bars, nothing to show the selector on.
    public void showSelectorValue(byte value, int mode, ParamView view, AudioModule values) {
    }

    public void setInputEnabled(int position, boolean enabled, int cc) {
        Sequencer track = audioTracks[position];
        track.setRecording(enabled);
        // A cc of -1 means no control message is sent, as in setTrackMute.
        if (cc != -1) {
            track.sendVibrato(position, cc, (byte) (enabled ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    public void setGlobalEnabled(int position, boolean started, int cc) {
        Sequencer track = audioTracks[position];
        setAudioTrackArmed(position, started);
        if (cc != -1) {
            track.sendVibrato(position, cc, (byte) (started ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    // A finished take changed the track's data: its views are redrawn as after a pattern switch.
    public void applyAutomation(Sequencer sequencer, TakeMarker.Span take) {
        onTrackNotDirty(sequencer);
    }

    // Like setPadSelection, straight to the pad: the layer values are the host's static bytes.
    public void applyLayerParam(int padIndex, int param, byte value, int note) {
        Sequencer selected = activeTrack;
        ParamEffect pad = ((AbstractRenderer) selected.pattern).engine.tracks[padIndex];
        pad.host.setStaticParameter(param, value);
        if (note != -1) {
            selected.sendSustain(note, value, -1, -1, false);
        }
        selected.markEdited();
    }

    // The learned note is kept and learning ends.
    public void learnNote(byte note) {
        lastNote = note;
        learnTarget = -1;
    }

    public void refreshMixer() {
        stripRefreshTask.run();
    }

    public void refreshFaders() {
        refreshPanelBars();
        refreshFaderLabels();
    }

    public void refreshSliders() {
        for (int row = 0; row < 4; row++) {
            refreshKnobRow(row);
        }
    }

    public void scrollToSelection(boolean force, boolean smooth) {
        EditPanel[] panels = {mainFader, bandRenderer, stepPanel, bankB};
        for (EditPanel panel : panels) {
            if (panel != null) {
                panel.select(activeVoice, force, smooth);
            }
        }
    }

    // After a mute, solo or flag change: the unit's pad strip and track button.
    public void refreshVoiceControls(int unit) {
        refreshPadState(unit);
        refreshTrackButton(unit);
    }

    /**
     * This writes through activeSet, not paramSet. A slotIndex of -1 means no sustain message is
     * sent, but markEndReached always runs.
     */
    public void setUnitValue(int unit, int paramIdx, byte delta, int slotIndex) {
        Sequencer set = this.recordTrack;
        ((ChannelGroupRenderer) set.pattern).tracks[unit].host.setParameter(paramIdx, delta);
        if (slotIndex != -1) {
            set.sendSustain(slotIndex, delta, -1, -1, false);
        }
        set.markEdited();
    }

    public void refreshLevel() {
        selectStep(nextStepIndex(false));
    }

    public void updateScale() {
        // Scales tempo into 0-128. For example, tempo 60 with tempoRange 120 gives 64, with the
        // fraction truncated by the cast. A tempoRange of 0 does not throw: 0/0 casts to 0, and a
        // positive tempo casts to Integer.MAX_VALUE.
        setCurrentVoice((int) ((((float) this.tempo) * 128.0f) / ((float) this.tempoRange)), true);
        onValueChanged(tempoIndex, (float) this.tempo);
    }

    public void applyGroupStates() {
        GridRow[] groups = this.deviceGroups;
        if (groups == null) {
            return;
        }
        try {
            Sequencer set = this.activeTrack;
            if (set == null || set.type != 1) {
                return;
            }
            // Cells before the width are enabled and the rest disabled: width 0 disables all 16
            // cells, and any width of 16 or more enables all of them.
            int count = set.getWidth();
            GridRow[] rows = this.deviceGroups;
            for (GridRow row : rows) {
                GridCell[] items = row.items;
                // Every row must hold at least 16 items. A shorter row throws, and the catch stops
                // the update for it and for all later rows.
                for (int k = 0; k < 16; k++) {
                    items[k].setEnabledState(k < count);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void applyChannelTable() {
        ParamPanel panel = this.controlPanel;
        if (panel == null) {
            return;
        }
        try {
            Sequencer set = this.activeTrack;
            if (set == null || set.type != 1) {
                return;
            }
            PatchController patch = ((SynthVoice3) set.pattern).engine3;
            int slotIndex = this.channelIndex;
            // When no track is available, null is passed with the index, and selectedSlot is not
            // used as an array index.
            ViewStateHolder step = isTrackAvailable() ? ((ViewStateHolder[]) patch.buffers[this.selectedSlot].elements)[slotIndex] : null;
            panel.envelopeE.updateFromSample(step, slotIndex);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Uses the same limit rule as updateIfOutdated, but toggles solo instead of mute.
     */
    public void updateIfBelow(int unit) {
        if (ActionFlags.limit > unit) {
            toggleSolo(unit, -1);
            refreshVoiceControls(unit);
        }
    }

    /**
     * This writes through paramSets[unit]. A delta of -1 is sent in the pan message as 0, while
     * loadIndex still receives -1. A slotIndex of -1 skips the message.
     */
    public void setUnitCommand(int unit, ParamEffect voiceFx, byte delta, int slotIndex) {
        Sequencer set = this.synthTracks[unit];
        voiceFx.loadIndex(delta);
        if (slotIndex != -1) {
            set.sendPan(unit, slotIndex, delta == -1 ? (byte) 0 : delta, -1, -1, false);
        }
        set.markEdited();
    }

    /**
     * The view refresh runs only for the active slot. The highlight is skipped when value0 is the
     * -128 unset marker.
     */
    public void applyUnitSettings(int unit, byte value0, byte value1, boolean muted, boolean soloed) {
        super.setNoteValue(unit, value0, value1, muted, false);
        if (unit == activeSlot) {
            onDeferredUpdate();
            updateOverlay();
            if (value0 != -128) {
                updateHighlight();
            }
        }
    }

    /**
     * The static active flag gates the listener for every instance at once. Exceptions from either
     * step are swallowed.
     */
    public void pollRemote() {
        try {
            if (active && this.listener != null) {
                this.listener.setHighlightIfChanged(hasArmedTrack());
            }
            if (ActionFlags.canSync()) {
                clearPendingSwitch();
            }
        } catch (RuntimeException ignored) {
        }
    }

    public void applyGroupPhases() {
        GridRow[] rows = this.deviceGroups;
        if (rows == null) {
            return;
        }
        try {
            Sequencer set = this.activeTrack;
            if (set == null || set.type != 1) {
                return;
            }
            // Cells are grouped into runs of this length, and odd-numbered runs are highlighted.
            // For example, with a count of 4, cells 4-7 and 12-15 light up. With 16 or more, no
            // cell is highlighted. A count of 0 throws on the first cell, and the catch leaves
            // every cell as it was.
            int group = set.getPeriodCount();
            GridRow[] target = this.deviceGroups;
            for (GridRow row : target) {
                GridCell[] items = row.items;
                for (int i = 0; i < 16; i++) {
                    int segment = i / group;
                    items[i].setHighlighted(segment % 2 == 1);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }
    public static final int[] SLOT_INDEXES = {0, 1, 2, 3, 4};
    public ChannelStrip[] keyStatesHighlight = null;
    public TimedBinding fastTimer;
    public Handler handler;
    public boolean holdActive2 = false;
    public int pendingRowChange = 0;
    public int pageOffset = 0;
    /**
     * Each tick listener undoes its state flag. The ones tied to a timer field also null that
     * field, so the matching start method creates a new timer.
     */
    public TickListener hideAction = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.refreshIfNeeded(false);
        }
    };

    public int mOffsetY = 0;
    public int pendingScroll = 0;
    public RepeatingTimer pendingTaskI = null;
    public TickListener clearSelectionTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setAutoMode(false);
            ControlPanel2.this.pendingTaskI = null;
        }
    };
    public PeriodicTimer scrollThread = null;
    public RepeatingTimer pendingTaskE = null;
    public TickListener resetTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onFlagChanged(false);
            ControlPanel2.this.pendingTaskE = null;
        }
    };
    /**
     * All four view groups are refreshed before hold state is set to true.
     */
    public Runnable fullRefresher = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.refreshInfoViews();
            ControlPanel2.this.refreshGridViews();
            ControlPanel2.this.refreshLevelViews();
            ControlPanel2.this.refreshKeyViews();
            ControlPanel2.this.setHoldState(true);
        }
    };
    public TickListener onReset = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setLoopState(false);
            ControlPanel2.this.pendingTaskG = null;
        }
    };
    public RepeatingTimer findNextStep = null;
    public TickListener initInputHandler = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setSilentMode(false);
            ControlPanel2.this.findNextStep = null;
        }
    };
    public RepeatingTimer pendingTask;
    public RepeatingTimer pendingTask2;

    public void updateKeyStates() {
        if (this.keyStates != null) {
            try {
                int count = AppLimits.synthTrackCount;

                // Covers at most 12 strips, and only those below the voice count. With 5 voices,
                // strips 0 to 4 are updated. A RuntimeException ends the whole pass, leaving later
                // strips unchanged.
                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.synthTracks[i];
                        ChannelStrip strip = this.keyStates[i];
                        strip.setTrackState(unit.playing, unit.muted, unit == this.activeTrack);
                        strip.setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    @Override
    public void setNoteValue(int deviceIndex, byte keyIndex, byte velocity, boolean isNoteOff, boolean isMuted) {
        super.setNoteValue(deviceIndex, keyIndex, velocity, isNoteOff, isMuted);
        this.releaseNoteByIndex(deviceIndex, true);
        if (deviceIndex == getSelectedIndex() && AppSettings.refreshMode == 1) {
            this.onDeferredUpdate();
        }

        // The message's what is the device index, so a pending message can be matched to its
        // device; it fires 50 ms after the note is handled.
        this.inputHandler.sendMessageDelayed(this.inputHandler.obtainMessage(deviceIndex), 50L);
    }

    public void applyPatchCommand(int track, int paramId, byte value) {
        // The track's voice must be a SynthVoice3 and paramId must index its params, or the cast
        // or array access throws.
        ParamEffect effect = ((SynthVoice3)this.synthTracks[track].pattern).engine3.tracks[paramId];
        this.setUnitCommand(track, effect, value, -1);
        this.refreshKnobValues(1);
        this.refreshRow2(1);
        this.refreshSlotRow(track, 1);
    }

    public void releasePadNote(int track, byte padIndex, boolean isRelease) {
        Sequencer unit = this.synthTracks[track];
        unit.releaseSynthNote(padIndex, isRelease);
        this.updateNoteIndicators(padIndex);
    }

    /**
     * The argument is only stored in lastSampleTime; the timer length is always 630.
     */
    public void scheduleTimeout(long delayMs) {
        this.lastSampleTime = delayMs;
        // While a timer is pending, a repeat call only flushes it, so setAutoMode(true) runs once
        // per cycle. clearSelectionTask nulls the field, so the next call after expiry starts a
        // new timer.
        if (this.pendingTaskI != null) {
            this.pendingTaskI.flush();
        } else {
            // Auto mode is switched on before the timer is created; the timer's tick switches it
            // off.
            this.setAutoMode(true);
            this.pendingTaskI = new RepeatingTimer(630, 1, this.clearSelectionTask);
        }

    }

    public void updateHighlightStates() {
        if (this.keyStatesHighlight != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.synthTracks[i];
                        ChannelStrip strip = this.keyStatesHighlight[i];
                        strip.setTrackState(unit.playing, unit.muted, unit == this.activeTrack);
                        strip.setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void updateDisplayNames() {
        if (this.keyStates != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        TrackBase track = ((SynthVoice3)this.synthTracks[i].pattern).engine3;
                        this.keyStates[i].setLabel(track.getDisplayName());
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void resetAndStart() {
        AudioEngine.restart();
        this.resetSweep();
    }

    @Override
    public void sendNoteStepAt(int deviceIndex, byte tickValue, boolean isNoteOff) {
        super.sendNoteStepAt(deviceIndex, tickValue, isNoteOff);
        this.releaseNoteByIndex(deviceIndex, true);
        this.inputHandler.sendMessageDelayed(this.inputHandler.obtainMessage(deviceIndex), 50L);
    }

    public void applyUnitValue(int track, int unitIndex, int paramIndex, byte trackIndex) {
        ParamEffect effect = ((SynthVoice3)this.synthTracks[track].pattern).engine3.tracks[unitIndex];
        this.applyUnitNote(track, effect, paramIndex, trackIndex, false, -1);
        this.refreshRow2(1);
    }

    public void sendRightNote(int track, byte noteValue, byte velocity, boolean flag) {
        Sequencer unit = this.synthTracks[track];
        unit.recordSynthNote(noteValue, velocity, flag);
        // The change is reported only when the unit is not near its start.
        if (!unit.isNearStart()) {
            this.onChange(track, noteValue, true, true);
        }

    }

    public void startTimerB() {
        // Same pending-timer pattern as scheduleTimeout: flush if pending, otherwise enter silent
        // mode and start a 120-length timer that leaves it.
        if (this.findNextStep != null) {
            this.findNextStep.flush();
        } else {
            this.setSilentMode(true);
            this.findNextStep = new RepeatingTimer(120, 1, this.initInputHandler);
        }

    }

    public void refreshHighlightLabels() {
        if (this.keyStatesHighlight != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        TrackBase track = ((SynthVoice3)this.synthTracks[i].pattern).engine3;
                        this.keyStatesHighlight[i].setLabel(track.getDisplayName());
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void refreshKeyCells() {
        if (this.keyStates != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.synthTracks[i];
                        this.keyStates[i].setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void syncTempo() {
        // The engine is resynced before the tempo is read, so the stored value reflects the
        // resync.
        AudioEngine.flush();
        this.tempo = this.getTempo();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        this.applyProgressState();
        // Everything is reapplied on attach only when both connected and ready.
        if (this.echoEnabled && this.ready) {
            this.applyAll(false, true);
        }

    }

    public void applyNoteCommand(int track, int unitIndex, int paramIndex, byte tickIndex) {
        ParamEffect effect = ((SynthVoice3)this.synthTracks[track].pattern).engine3.tracks[unitIndex];
        this.applyNoteUpdate(track, effect, paramIndex, tickIndex, -1);
        this.refreshKnobValues(1);
    }

    public void onSequenceEnd() {
    }

    public void startTimerE() {
        // Same pattern for loop state: flush if pending, otherwise set it and start a 120-length
        // timer that clears it.
        if (this.pendingTaskG != null) {
            this.pendingTaskG.flush();
        } else {
            this.setLoopState(true);
            this.pendingTaskG = new RepeatingTimer(120, 1, this.onReset);
        }

    }

    public void refreshHighlightCells() {
        if (this.keyStatesHighlight != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.synthTracks[i];
                        this.keyStatesHighlight[i].setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void startTimerM() {
        // onStart2 runs when the timer starts, and again from finishHandler after resetMark once
        // the 1560-length timer ends.
        if (this.pendingTask != null) {
            this.pendingTask.flush();
        } else {
            this.pendingTask = new RepeatingTimer(1560, 1, this.finishHandler);
            this.onStart2();
        }

    }

    public void stopPendingAction(boolean resetMidiTarget) {
        // Does nothing unless a slot is recorded, and clears it before touching the panel.
        if (this.lastSlot != -1) {
            this.lastSlot = -1;
            if (this.controlPanel != null) {
                if (resetMidiTarget) {
                    this.controlPanel.envelopeE.refreshLabels();
                }

                // The editor is hidden only when mOffsetY is 4, 5 or 6.
                if (this.mOffsetY == 4 || this.mOffsetY == 5 || this.mOffsetY == 6) {
                    this.controlPanel.envelopeE.showNormalValue();
                }
            }
        }

    }

    /**
     * With tickIndex set to -1, no pan is sent. markEndReached runs on every path.
     */
    public void applyUnitNote(int deviceIndex, ParamEffect paramEffect, int noteId, byte noteValue, boolean updateEffect, int tickIndex) {
        Sequencer unit = this.synthTracks[deviceIndex];
        // While batching, the value is written as a sample. The local host is updated only outside
        // remote mode.
        if (this.batching) {
            unit.writeByteParam(paramEffect, noteId, noteValue, this.activeVoice, this.bankOffset, AppSettings.writeMode != 0);
            if (!this.linked) {
                paramEffect.host.setParameter(noteId, noteValue);
                if (tickIndex != -1) {
                    unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
                }
            }
        } else {
            // Outside batching, the value goes to the remote side only when both remote mode and
            // the connection are on, and it is always applied locally afterwards.
            if (this.linked && this.echoEnabled) {
                unit.recordByteParam(paramEffect, noteId, noteValue, updateEffect);
            }

            paramEffect.host.setParameter(noteId, noteValue);
            if (tickIndex != -1) {
                unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
            }
        }

        unit.markEdited();
    }

    public boolean pendingReset = false;

    public void setTransportState(boolean isActive) {
        if (isActive) {
            this.setTempoLocked(true);
        } else {
            this.setTempoLocked(false);
            if (this.pendingReset) {
                this.pendingReset = false;
            }

            // Deactivating also clears the voice selection (-1) and zeroes value 0. Both paths end
            // by reapplying progress state and layout.
            this.selectVoice(-1);
            this.onValueChanged(0, 0.0F);
        }

        this.applyProgressState();
        this.resetLayout();
    }

    public void onPatchCleared() {
    }

    public void updateAuxUnits() {
        if (this.auxUnits != null) {
            try {
                int limit = AppLimits.drumTrackCount;

                for(int count = 0; count < 12; ++count) {
                    // On page 1, strips 0 to 11 map to channels 12 to 23. For example, strip 3
                    // maps to channel 15 and is skipped when the channel count is 15 or less.
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        Sequencer unit = this.audioTracks[unitIndex];
                        VoiceParams aux = this.auxUnits[count];
                        boolean playing = unit.playing;
                        throw null;
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void onPatchLoaded() {
    }

    public synchronized void onPause() {
    }

    @Override
    public void setDrumPadValue(int deviceIndex, byte keyIndex, byte velocity, boolean isMuted) {
        super.setDrumPadValue(deviceIndex, keyIndex, velocity, isMuted);
        if (this.bypassEnabled && this.pendingRunnable != null) {
            try {
                // Posted 100 ms later on the left panel's handler. A RuntimeException here,
                // including a null panel, is swallowed so the change below still runs.
                this.leftPanelState.switchView.postDelayed(this.pendingRunnable, 100L);
            } catch (RuntimeException ignored) {
            }
        }

        this.onChange(deviceIndex, keyIndex, true, true);
    }

    public void applyNoteUpdate(int deviceIndex, ParamEffect paramEffect, int noteId, byte noteValue, int tickIndex) {
        Sequencer unit = this.synthTracks[deviceIndex];
        // Releases the value where applyUnitNote applies it; the pan and end-mark steps are the
        // same.
        paramEffect.host.setStaticParameter(noteId, noteValue);
        if (tickIndex != -1) {
            unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
        }

        unit.markEdited();
    }

    public boolean completed = false;

    public void applyPendingFlag(boolean paused) {
        // A false argument does nothing; completed is set only after onComplete returns.
        if (paused) {
            this.onComplete();
            this.completed = true;
        }

    }

    public void onCleared() {
    }

    public void updateAuxLabels() {
        if (this.auxUnits != null) {
            try {
                int limit = AppLimits.drumTrackCount;

                for(int count = 0; count < 12; ++count) {
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        ChannelSection section = (ChannelSection)this.audioTracks[unitIndex].pattern;
                        TrackBase track = section.module;
                        VoiceParams aux = this.auxUnits[count];
                        track.getDisplayName();
                        throw null;
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void onSetupDone() {
    }

    public synchronized void stopScrollThread() {
        // The field is cleared after the stop request, so a later start sees no thread;
        // synchronized keeps this check and clear atomic with other synchronized members.
        if (this.scrollThread != null) {
            this.scrollThread.requestStop();
            this.scrollThread = null;
        }

    }

    public void handleMidiEvent(int deviceIndex, int eventType, byte value) {
        // Device indexes at or above the voice count are ignored entirely, including the control
        // change.
        if (AppLimits.synthTrackCount > deviceIndex) {
            // The control change is applied first; the branches below only refresh views or state
            // for the event type.
            this.applyControlChange(deviceIndex, eventType, value, false, -1);
            if (eventType == 1 || eventType == 2) {
                this.updatePadLevels(deviceIndex, 1);
            } else if (eventType != 3) {
                if (eventType != 60) {
                    if (eventType != 61) {
                        // Types 42 to 51 refresh cells for every device. Any other type outside 1,
                        // 2, 3, 60 and 61 touches settings only for the current track.
                        switch (eventType) {
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 46:
                            case 47:
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                                this.updateCells(false, 1);
                                return;
                            default:
                                if (deviceIndex == this.secondaryTrack) {
                                    this.applySettings(false);
                                }

                                return;
                        }
                    }

                    // Type 61 reaches this point; type 60 takes the branch below, and both end
                    // with applySettings(false) on the current track only.
                    if (deviceIndex == this.secondaryTrack) {
                        this.stopPendingAction(false);
                        this.applySettings(false);
                    }
                } else if (deviceIndex == this.secondaryTrack) {
                    this.updateSources();
                    this.applySettings(false);
                }
            } else {
                this.notifyTrackDispatcher(deviceIndex, 1);
            }
        }

    }

    public void handleTurnEnd(int deviceIndex, int slotIndex) {
        Sequencer unit = this.activeTrack;
        // Selection-specific teardown runs only when the selected unit matches both the slot type
        // and the channel. The per-slot row refresh below runs either way.
        if (unit != null && unit.type == slotIndex && unit.channel == deviceIndex) {
            if (this.batching) {
                this.setPlaying(false);
            }

            if (!AppSettings.keepPage) {
                this.selectPage(0, false);
            }

            if (slotIndex == 0) {
                this.refreshAll2();
                this.setKeyboardMode(0, false, false);
                if (this.holdActive) {
                    this.releaseSoundFlag();
                }

                this.cancelPendingUpdates();
                this.syncPitchFromUnit(true);
            } else if (slotIndex == 1) {
                if (this.selectedSlot != -1) {
                    this.resetPosition();
                }

                this.refreshAll();
                this.refreshSources();
                if (this.holdActive2) {
                    this.clearPendingFlag();
                }

                this.stopTimers();
                this.syncVoiceFromUnit();
            }

            this.refreshAll(true);
        }

        // With compact layout in remote mode, each branch uses refreshRow in place of updateCells
        // and refreshRow2, and slot 3 also skips onSaveHook. Slot indexes outside 0 to 4 only
        // reach onFlagChanged(true).
        if (slotIndex != 0) {
            if (slotIndex != 1) {
                if (slotIndex != 2) {
                    if (slotIndex != 3) {
                        if (slotIndex == 4) {
                            this.resetLayout();
                            this.onStateChanged2(true);
                        }
                    } else {
                        if (AppSettings.compactLayout && this.linked) {
                            this.refreshRow2(2);
                            this.refreshKnobValues(2);
                            this.onLayoutChanged(true);
                        } else {
                            this.updateCells(true, 2);
                            this.refreshRow2(2);
                            this.refreshKnobValues(2);
                            this.onSaveHook();
                            this.onLayoutChanged(true);
                        }

                        this.onFocusChanged(true);
                    }
                } else {
                    if (AppSettings.compactLayout && this.linked) {
                        this.refreshKnobValues(3);
                        this.onCleared();
                    } else {
                        this.refreshRow2(3);
                        this.refreshKnobValues(3);
                        this.onCleared();
                        this.onPatchCleared();
                    }

                    this.onTransportChanged(true);
                }
            } else {
                if (AppSettings.compactLayout && this.linked) {
                    this.clearSlots(true);
                    this.refreshRow2(1);
                    this.refreshKnobValues(1);
                    this.updateSlotLabels(deviceIndex, slotIndex);
                    this.refreshSlotRow(deviceIndex, slotIndex);
                } else {
                    this.clearSlots(true);
                    this.updateCells(true, 1);
                    this.refreshRow2(1);
                    this.refreshKnobValues(1);
                    this.updateSlotLabels(deviceIndex, slotIndex);
                    this.refreshSlotRow(deviceIndex, slotIndex);
                }

                this.notifySlotChange(deviceIndex, slotIndex, true);
                this.refreshTrackCell(deviceIndex);
            }
        } else {
            if (AppSettings.compactLayout && this.linked) {
                this.clearSlots(true);
                this.refreshRow2(0);
                this.refreshKnobValues(0);
                this.updateSlotLabels(deviceIndex, slotIndex);
                this.refreshSlotRow(deviceIndex, slotIndex);
            } else {
                this.clearSlots(true);
                this.updateCells(true, 0);
                this.refreshRow2(0);
                this.refreshKnobValues(0);
                this.updateSlotLabels(deviceIndex, slotIndex);
                this.refreshSlotRow(deviceIndex, slotIndex);
            }

            this.notifySlotChange(deviceIndex, slotIndex, true);
            this.onParameterChanged(deviceIndex);
        }

        // Always runs last, whatever the slot index or selection.
        this.onFlagChanged(true);
    }

    public void onDeferredDone() {
    }

    public void updateAuxCells() {
        if (this.auxUnits != null) {
            try {
                int limit = AppLimits.drumTrackCount;

                for(int count = 0; count < 12; ++count) {
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        Sequencer unit = this.audioTracks[unitIndex];
                        VoiceParams aux = this.auxUnits[count];
                        this.indicatorOf(unit);
                        throw null;
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void updateModelState() {
        if (this.controlPanel != null) {
            try {
                // Only a selected unit of sequencer type 1 has its editor state shown; its voice
                // must be a SynthVoice3.
                if (this.activeTrack != null && this.activeTrack.type == 1) {
                    TrackBase track = ((SynthVoice3)this.activeTrack.pattern).engine3;
                    this.controlPanel.setToggleAChecked(track.modified);
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void playSound(int index) {
        AblLinkManager.notifyIsPlaying(index);
    }

    public void setVoiceState(int track, byte voiceIndex) {
        // Only a value of exactly 1 sets the flag; 0 and every other byte clear it.
        this.setVoiceFlag(track, voiceIndex == 1, -1);
        this.refreshVoiceControls(track);
    }

    public void routeTurnEnd(int deviceIndex, int sequencerType) {
        // In remote mode the turn end only clears the flag; none of the slot views are refreshed.
        if (this.linked) {
            this.onFlagChanged(false);
        } else {
            this.handleTurnEnd(deviceIndex, sequencerType);
        }

    }

    public void onTransportChanged(boolean paused) {
    }

    public void updateOutputStates() {
        if (this.auxEnvelopes != null) {
            try {
                int count = AppLimits.synthTrackCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.synthTracks[i];
                        ChannelStrip strip = this.auxEnvelopes[i];
                        strip.setTrackState(unit.playing, unit.muted, unit == this.activeTrack);
                        strip.setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    // Full scale of updateScale's 0-128 mapping; nothing sets it yet, so it stays 0.
    public int tempoRange;
    // On while startTimerB's timer runs, after an incoming MIDI event.
    public boolean silentMode = false;

    // Hooks like onTransportChanged and onStateChanged: this panel does nothing on them.
    public void onValueChanged(int index, float value) {
    }

    public void onStateChanged2(boolean changed) {
    }

    // A slot is selected on the selected track (see applyChannelTable).
    public boolean isTrackAvailable() {
        return this.selectedSlot != -1;
    }

    public void setAutoMode(boolean enabled) {
        this.autoMode = enabled;
    }

    public void setSilentMode(boolean silent) {
        this.silentMode = silent;
    }

    // Set once fullRefresher has run.
    public void setHoldState(boolean held) {
        this.holdActive2 = held;
    }

    // dirtyFlag is set at a turn end and cleared by resetTask, the maintenance tick or a linked turn end.
    public void onFlagChanged(boolean dirty) {
        this.dirtyFlag = dirty;
    }

    // A master turn end (slot 3) has the spectrum tick reset the master analyzer.
    public void onFocusChanged(boolean focused) {
        this.hasFocus = focused;
    }

    // The four view groups fullRefresher redraws: key strips, highlight strips, grid rows, aux strips.
    public void refreshKeyViews() {
        updateKeyStates();
        updateDisplayNames();
        refreshKeyCells();
    }

    public void refreshInfoViews() {
        updateHighlightStates();
        refreshHighlightLabels();
        refreshHighlightCells();
    }

    public void refreshGridViews() {
        applyGroupStates();
        applyGroupPhases();
        applyChannelTable();
    }

    public void refreshLevelViews() {
        updateAuxUnits();
        updateAuxLabels();
        updateAuxCells();
        updateOutputStates();
    }

    public boolean indicatorOf(Sequencer unit) {
        return trackIndicator(unit);
    }

    // The released note's key goes up on the three keyboard panels.
    public void updateNoteIndicators(byte note) {
        KeyboardPanel[] panels = {this.leftPanelState, this.bottomPanelState, this.rightPanelState};
        for (KeyboardPanel panel : panels) {
            if (panel != null) {
                try {
                    panel.noteOff(note, 0L);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    // The incoming clock starts over: the next clock is the new reference (see onTimestamped).
    public void resetSweep() {
        this.lastTrack = -1;
    }

    // finishHandler calls onRecordingStart where startTimerM calls this.
    public void onStart2() {
        onRecordingStart();
    }

    // The output latency changed, or Link was switched on (applyPendingFlag): Link gets the tempo.
    @Override
    public void onComplete() {
        refreshStatus();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // The same per-track sync as syncNoteOctave (audio) and syncPatternOctave (synth).
    public void syncPitchFromUnit(boolean fromPattern) {
        syncNoteOctave(fromPattern);
    }

    public void syncVoiceFromUnit() {
        syncPatternOctave();
    }

    // The slot selection is dropped, so the channel table shows no step.
    public void resetPosition() {
        this.selectedSlot = -1;
        applyChannelTable();
    }

    // Wheels and labels of the selected voice on the left and bottom keyboard panels.
    public void refreshSources() {
        updateAllLabels(this.leftPanelState);
        updateAllLabels(this.bottomPanelState);
    }

    // Parameter 60 (modulation depth) of the selected voice: its wheel and label.
    public void updateSources() {
        updateVolumeBar(this.leftPanelState);
        updateVolumeBar(this.bottomPanelState);
        refreshFaderLabels();
    }

    // The two timers cancelPendingUpdates leaves running.
    public void stopTimers() {
        try {
            if (this.sideTimer != null) {
                this.sideTimer.reset();
            }
            if (this.spareTimer != null) {
                this.spareTimer.reset();
            }
        } catch (RuntimeException ignored) {
        }
    }

    // A track's strip after its turn or a parameter change: type 0 audio, 1 synth.
    public void refreshSlotRow(int track, int type) {
        if (type == 0) {
            refreshPadState(track);
        } else if (type == 1) {
            refreshTrackButton(track);
        }
    }

    public void updateSlotLabels(int track, int type) {
        if (type == 0) {
            refreshChannelLevel(track);
        } else if (type == 1) {
            refreshTrackTitle(track);
        }
    }

    public void notifySlotChange(int track, int type, boolean force) {
        notifyPadDispatcher(track, type);
        refreshDispatchers(force);
    }

    // The synth track's buttons in the second and third rows.
    public void refreshTrackCell(int track) {
        refreshTrackButtonB(track);
        refreshTrackButtonC(track);
    }

	// maps a level (0..1 in steps of 1/1000) to a progress bar value
	public static final float[] curveTable = MathTables2.levelCurve;
	public TimedBinding activeBinding;
	public ChannelStrip[] keyStates;
	public TimedBinding laneTrackD;
	public Overlay currentOverlay;
	public ChannelStrip[] delayTimers;
	public int batchTarget;
	public VolumeControl mainTimer;
	public VolumeControl filterTimer;
	public VolumeControl auxTimer;
	public VolumeControl sideTimer;
	public VolumeControl spareTimer;
	public SourceGroup[] sourceGroups;
	public ControlPanel3 bottomPanel;
	public ChannelStrip[] filterTimers = null;
	public ChannelStrip[] auxEnvelopes = null;
	public int batchOffset = 0;
	public boolean suspended = false;

	// runs every UI tick to refresh the meters
	public TickListener gestureReleaseTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			updateProgressBars();
		}
	};

	public TickListener transportTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			refreshTransport();
		}
	};

	public Runnable timeUpdateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateTransportButtons();
			updateTime();
		}
	};

	public boolean taskRunning = false;

	public TickListener taskFinishedListener = new TickListener()
	{
		@Override
		public void onTick()
		{
			// Clearing the reference lets a new task be stored once this one finishes.
			taskRunning = false;
			pendingTask2 = null;
		}
	};

	public boolean autoRedraw = true;

	public TickListener idleWatchTask = new TickListener()
	{
		public int idleTicks = 0;

		@Override
		public void onTick()
		{
			// idleTicks only counts while playback is stopped. The check passes on the sixth
			// stopped tick and on every tick after it, until playback resets the count to 0.
			if (!playing)
			{
				// reports after more than five ticks without playback
				if (++idleTicks > 5)
				{
					resetPlayhead();
				}
			}
			else
			{
				idleTicks = 0;
			}
			if (autoRedraw)
			{
				refreshIfNeeded(false);
			}
		}
	};

	public TickListener redrawTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			refreshIfNeeded(false);
		}
	};

	public TickTask tickTask = null;

	public TickListener finalizeTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			onFinalize();
		}
	};

	public RepeatingTimer busyTask = null;
	public TickListener busyClearTask = new TickListener()
	{
		@Override
		public void onTick()
		{
			// The busy flag is cleared before the task reference is dropped.
			resetCore(false);
			busyTask = null;
		}
	};

	public Runnable panelRefreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The main panel is refreshed last, after the voice, track, effect and mixer panels.
			pushVolumeLevels();
			refreshStripStates();
			refreshStripLevels();
			refreshStripLabels();
			refreshStripHighlights(true);
		}
	};

	/**
	 * Bank 0 holds track effect views, bank 1 voice effect views, bank 2 the main host's effect
	 * tracks and bank 3 the panel host's effect tracks.
	 */
	public ControlPanelView2[][] bankGroups = new ControlPanelView2[4][];
	public BankHeader[] bankHeaders = new BankHeader[4];
	/**
	 * Filled in the order track, voice, master, which differs from the order in which
	 * updateProgressBars reads them.
	 */
	public MeterPanelView[] meterStrips = new MeterPanelView[3];

	// refreshes level meters, spectrum views and the phase scope
	public void updateProgressBars()
	{
		// Any RuntimeException, such as a failed cast or a missing view, ends this refresh for the
		// current tick only. The next tick starts again from the top.
		try
		{
			if (listener != null)
			{
				final ToggleButtonController controller = listener;
				final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)recordTrack.pattern).player.core).mainMeter;
				// The level is scaled by 1000 to index curveTable, so a level of 0.5 reads entry
				// 500. Adding 0.5 before the int cast rounds to the nearest step for non-negative
				// values, so 37.6 becomes 38. A level outside the table's range throws, which the
				// catch below absorbs, and the rest of this tick's meters are skipped.
				controller.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				controller.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (bottomPanel != null)
			{
				final ControlPanel3 panel = bottomPanel;
				final ChannelMixer meterA = ((AudioSourceBase2) ServiceHolder.session).mainMeter;
				panel.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				panel.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[0] != null)
			{
				final ToggleSeekControl cell = cellStates[0];
				final ChannelMixer meterA = ((RollAudioSource)((ChannelSection)audioTracks[cell.position].pattern).module.settings).lfoSection;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[1] != null)
			{
				final ToggleSeekControl cell = cellStates[1];
				final ChannelMixer meterA = ((AudioSource)((SynthVoice3)synthTracks[cell.position].pattern).engine3.settings).channelMixer;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			if (cellStates[2] != null)
			{
				final ToggleSeekControl cell = cellStates[2];
				final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)recordTrack.pattern).player.core).auxMeter;
				cell.progressBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
				cell.progressBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
			}
			final ControlPanelView2[] trackViews = bankGroups[0];
			if (trackViews != null)
			{
				for (int i = 0; i < trackViews.length; i++)
				{
					final ControlPanelView2 view = trackViews[i];
					// effects[i] uses the view's position in the bank, while view.index only picks
					// the track. Views must therefore stay in the same order as the effect slots.
					final EfxProvider efx = ((ChannelSection)audioTracks[view.panelIndex].pattern).module.tracks[i].host;
					view.primaryProgressBar.setProgress((int)(curveTable[(int)(efx.inputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.primaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMixer.rightLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setProgress((int)(curveTable[(int)(efx.outputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMixer.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] voiceViews = bankGroups[1];
			if (voiceViews != null)
			{
				for (int i = 0; i < voiceViews.length; i++)
				{
					final ControlPanelView2 view = voiceViews[i];
					final EfxProvider efx = ((SynthVoice3)synthTracks[view.panelIndex].pattern).engine3.tracks[i].host;
					view.primaryProgressBar.setProgress((int)(curveTable[(int)(efx.inputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.primaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMixer.rightLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setProgress((int)(curveTable[(int)(efx.outputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMixer.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] groupViews = bankGroups[2];
			if (groupViews != null)
			{
				for (int i = 0; i < groupViews.length; i++)
				{
					final ControlPanelView2 view = groupViews[i];
					final EfxProvider efx = ((ChannelGroupRenderer)recordTrack.pattern).tracks[i].host;
					view.primaryProgressBar.setProgress((int)(curveTable[(int)(efx.inputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.primaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMixer.rightLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setProgress((int)(curveTable[(int)(efx.outputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMixer.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			final ControlPanelView2[] panelViews = bankGroups[3];
			if (panelViews != null)
			{
				for (int i = 0; i < panelViews.length; i++)
				{
					final ControlPanelView2 view = panelViews[i];
					final EfxProvider efx = ((FxPattern)queueTrack.pattern).fxTracks[i].host;
					view.primaryProgressBar.setProgress((int)(curveTable[(int)(efx.inputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.primaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.inputMixer.rightLevel * 1000.0f)] + 0.5f));
					// The effect bar only follows the meter when the active effect has autoGain.
					// Otherwise both of its values are held at zero.
					final Effect effect = efx.getActiveEffect();
					if (effect != null && effect.autoGain)
					{
						view.horizontalProgressBar.setProgress((int)(curveTable[(int)(efx.feedbackMixer.leftLevel * 1000.0f)] + 0.5f));
						view.horizontalProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.feedbackMixer.rightLevel * 1000.0f)] + 0.5f));
					}
					else
					{
						view.horizontalProgressBar.setProgress(0);
						view.horizontalProgressBar.setSecondaryProgress(0);
					}
					view.secondaryProgressBar.setProgress((int)(curveTable[(int)(efx.outputMixer.leftLevel * 1000.0f)] + 0.5f));
					view.secondaryProgressBar.setSecondaryProgress((int)(curveTable[(int)(efx.outputMixer.rightLevel * 1000.0f)] + 0.5f));
				}
			}
			if (dispatchers != null)
			{
				final Dispatcher first = dispatchers[0];
				throw null;
			}
			final ChannelMixer meterA = ((AudioSourceBase2)((ChannelGroupRenderer)recordTrack.pattern).player.core).mainMeter;
			// The master meter's idle state is read once and applies to every strip. While it is
			// idle, all spectra and the scope are blanked, even when a track or voice has signal.
			final boolean idle = meterA.isIdle();
			final MeterPanelView[] strips = meterStrips;
			// The strip order differs from the array order. strips[2] shows the master meter,
			// strips[0] a track and strips[1] a voice.
			final MeterPanelView strip0 = strips[2];
			final MeterPanelView strip1 = strips[0];
			final MeterPanelView strip2 = strips[1];
			if (strip0 != null || strip1 != null || strip2 != null)
			{
				if (strip0 != null)
				{
					strip0.levelBar.setProgress((int)(curveTable[(int)(meterA.leftLevel * 1000.0f)] + 0.5f));
					strip0.levelBar.setSecondaryProgress((int)(curveTable[(int)(meterA.rightLevel * 1000.0f)] + 0.5f));
				}
				if (strip1 != null)
				{
					final ChannelMixer third = ((RollAudioSource)((ChannelSection)audioTracks[strip1.selectedIndex].pattern).module.settings).lfoSection;
					strip1.levelBar.setProgress((int)(curveTable[(int)(third.leftLevel * 1000.0f)] + 0.5f));
					strip1.levelBar.setSecondaryProgress((int)(curveTable[(int)(third.rightLevel * 1000.0f)] + 0.5f));
				}
				if (strip2 != null)
				{
					final ChannelMixer meterC = ((AudioSource)((SynthVoice3)synthTracks[strip2.selectedIndex].pattern).engine3.settings).channelMixer;
					strip2.levelBar.setProgress((int)(curveTable[(int)(meterC.leftLevel * 1000.0f)] + 0.5f));
					strip2.levelBar.setSecondaryProgress((int)(curveTable[(int)(meterC.rightLevel * 1000.0f)] + 0.5f));
				}
				final AudioSourceBase2 master = (AudioSourceBase2)((ChannelGroupRenderer)recordTrack.pattern).player.core;
				final FFTAnalyzer spectrumD = master.spectrum;
				final VectorScope phaseE = master.phaseScope;
				if (idle)
				{
					if (strip0 != null)
					{
						strip0.spectrumLeft.setPrimaryBands(null, false);
						strip0.spectrumRight.setPrimaryBands(null, false);
					}
					if (strip1 != null)
					{
						strip1.spectrumLeft.setBands(null, null, false);
						strip1.spectrumRight.setBands(null, null, false);
					}
					if (strip2 != null)
					{
						strip2.spectrumLeft.setBands(null, null, false);
						strip2.spectrumRight.setBands(null, null, false);
					}
				}
				else
				{
					if (spectrumD.hasData())
					{
						if (gestureActive)
						{
							// This reset to 32 runs before getSize is read, so the size used below
							// is taken after the reset.
							spectrumD.reset(32);
							gestureActive = false;
						}
						final int spectrumRef = spectrumD.getSize();
						// Any of the three flags resets the master analyzer, but only hasFocus is
						// cleared here. holdActive and isPaused are cleared further down, and only
						// when the track or voice strip exists and has data. Until then the master
						// analyzer is reset on every tick.
						if (hasFocus || holdActive || isPaused)
						{
							spectrumD.reset(spectrumRef);
							hasFocus = false;
						}
						spectrumD.process();
						if (strip0 != null)
						{
							spectrumD.prepare(spectrumRef);
							final float[] data = spectrumD.getBands(0, spectrumRef);
							final float[] data2 = spectrumD.getBands(1, spectrumRef);
							strip0.spectrumLeft.setPrimaryBands(data, true);
							strip0.spectrumRight.setPrimaryBands(data2, true);
						}
					}
					if (strip1 != null)
					{
						final FFTAnalyzer spectrumF = ((RollAudioSource)((ChannelSection)audioTracks[strip1.selectedIndex].pattern).module.settings).spectrum;
						if (spectrumF.hasData())
						{
							final int spectrumRef = spectrumF.getSize();
							if (holdActive)
							{
								spectrumF.reset(spectrumRef);
								holdActive = false;
							}
							spectrumF.process();
							spectrumF.prepare(spectrumRef);
							final float[] data = spectrumF.getBands(0, spectrumRef);
							final float[] data2 = spectrumF.getBands(1, spectrumRef);
							// The master analyzer is prepared again at its own size for the
							// comparison curve. That size can differ from the strip's size, and
							// the preparing happens even when the master had no new data this
							// tick.
							final int masterRef = spectrumD.getSize();
							spectrumD.prepare(masterRef);
							final float[] masterData = spectrumD.getBands(0, masterRef);
							final float[] masterData2 = spectrumD.getBands(1, masterRef);
							strip1.spectrumLeft.setBands(data, masterData, true);
							strip1.spectrumRight.setBands(data2, masterData2, true);
						}
					}
					if (strip2 != null)
					{
						final FFTAnalyzer spectrumG = ((AudioSource)((SynthVoice3)synthTracks[strip2.selectedIndex].pattern).engine3.settings).spectrum;
						if (spectrumG.hasData())
						{
							final int spectrumRef = spectrumG.getSize();
							if (isPaused)
							{
								spectrumG.reset(spectrumRef);
								isPaused = false;
							}
							spectrumG.process();
							spectrumG.prepare(spectrumRef);
							final float[] data = spectrumG.getBands(0, spectrumRef);
							final float[] data2 = spectrumG.getBands(1, spectrumRef);
							final int masterRef = spectrumD.getSize();
							spectrumD.prepare(masterRef);
							final float[] masterData = spectrumD.getBands(0, masterRef);
							final float[] masterData2 = spectrumD.getBands(1, masterRef);
							strip2.spectrumLeft.setBands(data, masterData, true);
							strip2.spectrumRight.setBands(data2, masterData2, true);
						}
					}
				}
				if (idle)
				{
					if (strip0 != null)
					{
						strip0.balanceBar.setProgress(100);
						strip0.phaseScope.setSamples(null, false);
					}
				}
				else if (phaseE.hasData())
				{
					phaseE.process();
					if (strip0 != null)
					{
						// Correlation is expected in -1..1, which gives progress 0..200 with 100
						// as the centre. For example, 0.5 gives 150 and -1 gives 0. The idle
						// branch above sets the same centre value, 100.
						final int value = 100 + (int)(phaseE.correlation * 100.0f);
						strip0.balanceBar.setProgress(value);
						strip0.phaseScope.setSamples(phaseE.points, true);
					}
				}
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void refreshStatus()
	{
		AblLinkManager.notifyTempo(getClampedTempo());
	}

	public void handleControlChange(final int peer, final int channel, final byte data)
	{
		// As in handleMidiEvent, peers at or above the synth track count are ignored.
		if (AppLimits.synthTrackCount <= peer)
		{
			return;
		}
		// channel is a switch (static) parameter of the synth voice. The value is stored before
		// the switch, so every case below refreshes from the new value.
		final Sequencer sequencer = synthTracks[peer];
		((SynthVoice3)sequencer.pattern).engine.settings.setStaticParameter(channel, data);
		sequencer.markEdited();

		switch (channel)
		{
			// Channel 0 releases the bank. Channels 51–53 and 65 also release the group, 54–55
			// only refresh cells, and any other channel refreshes settings only for the selected
			// peer.
			case 0:
				notifyTrackDispatcher(peer, 1);
				break;
			case 51:
			case 52:
			case 53:
			case 65:
				notifyUnitDispatcher(peer, 1);
				updateCells(true, 1);
				break;
			case 54:
			case 55:
				updateCells(true, 1);
				break;
			default:
				if (peer == selectedIndex)
				{
					applySettings(true);
				}
				break;
		}
	}

	public void resetControls()
	{
		// The reset task and the full refresh are cancelled only when their flags say they are
		// pending.
		if (dirtyFlag)
		{
			releaseSoundFlag();
		}
		if (holdActive2)
		{
			clearPendingFlag();
		}
		setKeyboardMode(0, false, false);
		cancelPendingUpdates();
		stopTimers();
		// Syncing from the unit comes before the refresh and apply calls, so those calls see the
		// synced values.
		syncPitchFromUnit(true);
		syncVoiceFromUnit();
		refreshAll(true);
		refreshAll2();
		applyState(true);
		applyAll(true, true);
	}

	public void onSettingsChanged()
	{
	}

	public void pushVolumeLevels()
	{
		if (auxEnvelopes != null)
		{
			try
			{
				final int numVoices = AppLimits.voiceCount;
				// At most 12 slots are handled, and never more than voiceCount. auxEnvelopes and
				// voiceSlots must each hold at least that many entries, or the loop stops at the
				// first missing one.
				for (int i = 0; i < 12; i++)
				{
					if (i < numVoices)
					{
						final TrackBase track = ((SynthVoice3)synthTracks[i].pattern).engine;
						auxEnvelopes[i].setLabel(track.getDisplayName());
					}
				}
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	public void releaseSampleBuffers()
	{
		try
		{
			currentTime();
			if (dispatchers != null && modeFlag == 0 && dispatchers.length > 0)
			{
				final Dispatcher first = dispatchers[0];
				throw null;
			}
			if (keySlots != null && keySlots.length > 0)
			{
				final VoiceParams first = keySlots[0];
				throw null;
			}
			if (altMeterBars != null && altMeterBars.length > 0)
			{
				final VoiceParams first = altMeterBars[0];
				throw null;
			}
			if (auxUnits != null && auxUnits.length > 0)
			{
				final VoiceParams first = auxUnits[0];
				throw null;
			}
			if (filterArray != null && filterArray.length > 0)
			{
				final VoiceParams first = filterArray[0];
				throw null;
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void selectVoice(final int voiceIndex)
	{
		setCurrentVoice(voiceIndex, false);
	}

	public void onTrackFlag(final int voice, final byte value)
	{
		// Only a byte of exactly 1 counts as true, and every other value is false.
		setUnitFlag(voice, value == 1, -1);
	}

	public void refreshControls()
	{
		// During playback only the apply step runs. The full reset, which stops timers and
		// rebuilds views, runs only when stopped.
		if (playing)
		{
			applyAll(false, true);
			return;
		}
		resetControls();
	}

	public void onBeforeResume()
	{
	}

	public void refreshStripStates()
	{
		if (auxEnvelopes != null)
		{
			try
			{
				final int numVoices = AppLimits.voiceCount;
				// Uses the same 12-slot and voiceCount limit as pushVolumeLevels.
				for (int i = 0; i < 12; i++)
				{
					if (i < numVoices)
					{
						final Sequencer sequencer = synthTracks[i];
						auxEnvelopes[i].setIndicator(indicatorOf(sequencer));
					}
				}
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	// The time the strips and bindings are ticked with, in nanoseconds (TimedBinding.tick)
	public long currentTime()
	{
		return System.nanoTime();
	}

	public void tickSequencers()
	{
		// All three bindings are ticked with the same timestamp. Each has its own try, so one
		// failing does not stop the others.
		final long now = currentTime();
		if (activeBinding != null)
		{
			try
			{
				activeBinding.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
		if (laneTrackD != null)
		{
			try
			{
				laneTrackD.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
		if (fastTimer != null)
		{
			try
			{
				fastTimer.tick(now);
			}
			catch (final RuntimeException error)
			{
				// ignore
			}
		}
	}

	public void setCurrentVoice(final int voiceIndex, final boolean force)
	{
		// Only the pending index is recorded here. force rewrites it even when the voice is
		// unchanged.
		final int current = pendingIndex;
		if (force || voiceIndex != current)
		{
			final int old = voiceIndex;
			pendingIndex = old;
		}
	}

	public void onSequencerChanged(final Sequencer sequencer, final SlotEvents.Change change)
	{
		if (sequencer != null)
		{
			ViewRegistry.notifyChanged();
		}
	}

	public void onVoiceFlag(final int voice, final byte value)
	{
		// The flag is applied before the slot is refreshed, so the refreshed views show the new
		// state.
		setVoiceFlag(voice, value == 1, -1);
		refreshVoiceSlot(voice);
	}

	public void refreshTrackSlot(final int voice)
	{
		selectTrackSlot(voice, 0);
		updateSlotViews();
		updateChannelLabelTitle(voice);
		refreshSecondaryLabels();
		refreshHighlightCells();
		updateAuxCells();
		updateChannelButtonPositions();
		refreshStripStates();
		updateChannelToggleState(voice);
		updateLayout();
		updatePadLevels(voice, 0);
		updatePadLabels();
		updatePadColors(voice, 0);
		updateSwitchStatesSafe();
		updateChannelToggleTitle(voice);
		refreshFaderLabels();
		syncMeterState(voice, 0);
		notifyPadDispatcher(voice, 0);
		updatePadLabels(voice, 0);
	}

	public void onAfterResume()
	{
	}

	public void onSlotsChanged()
	{
	}

	public void tickEnvelopes()
	{
		// A single try covers all four arrays, so an exception in one strip skips the strips and
		// arrays that follow. Only strips that are animating are ticked.
		try
		{
			final long now = currentTime();
			if (dispatchers != null && modeFlag == 1 && dispatchers.length > 0)
			{
				final Dispatcher first = dispatchers[0];
				throw null;
			}
			if (filterTimers != null)
			{
				for (ChannelStrip strip : filterTimers)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (auxEnvelopes != null)
			{
				for (ChannelStrip strip : auxEnvelopes)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (delayTimers != null)
			{
				for (ChannelStrip strip : delayTimers)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
			if (keyStates != null)
			{
				for (ChannelStrip strip : keyStates)
				{
					if (strip.animating)
					{
						strip.tick(now);
					}
				}
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void onParameterChanged(final int index, final float value)
	{
	}

	@Override
	public void onRpnChange(final Canvas2 source, final int peer, final int channel, final int type, final int data)
	{
		// Bit 0 of midiControlFlags must be set for any event to be handled.
		if (isAttached() && (AppLimits.midiCtrlData & 0x1) == 1)
		{
			// Events on other channels or types skip the value update, but they still reach
			// resetSlotView below. The incoming data is scaled into the 20..999 range through the
			// short encoding before it is applied.
			if (AppLimits.matchesControlChannel(peer, channel) && type == 0x8A)
			{
				final float v = ShortFloatCodec.toFloat(ParamIdTable.scaleFromMidiShort(data,
						ShortFloatCodec.toShort(20.0f),
						ShortFloatCodec.toShort(999.0f)));
				setTempo(v, false);
				onTempoChanged();
			}
			resetSlotView();
		}
	}

	@Override
	public void onHide()
	{
		super.onHide();
		ViewRegistry.detach(attachTarget);
	}

	public void applyControlChange(final int voice, final int param, final byte value, final boolean preview, final int settingId)
	{
		final Sequencer sequencer = synthTracks[voice];
		final TrackBase track = ((SynthVoice3)sequencer.pattern).engine;
		// While batching, the change is recorded at the current transport position. When stopped,
		// it is also applied at once so the edit is heard without playback.
		if (batching)
		{
			sequencer.writeByteParam(track, param, value, batchTarget, batchOffset, AppSettings.recordMode != 0);
			if (!playing)
			{
				track.settings.setParameter(param, value);
				// A settingId of -1 means nothing is sent to the sequencer, and only the local
				// value changes.
				if (settingId != -1)
				{
					sequencer.sendPan(voice, settingId, value, -1, -1, false);
					// Params 1 and 2 also send a linked parameter for this voice.
					if (param == 1 || param == 2)
					{
						sequencer.sendSustain(ParamIdTable.getVirtualTrackMixParamId(param, voice), value, -1, -1, false);
					}
				}
			}
		}
		else
		{
			// Previewing happens only while playing and recording, but the value is stored in
			// every case.
			if (playing && armed)
			{
				sequencer.recordByteParam(track, param, value, preview);
			}
			track.settings.setParameter(param, value);
			if (settingId != -1)
			{
				sequencer.sendPan(voice, settingId, value, -1, -1, false);
				if (param == 1 || param == 2)
				{
					sequencer.sendSustain(ParamIdTable.getVirtualTrackMixParamId(param, voice), value, -1, -1, false);
				}
			}
		}
		sequencer.markEdited();
	}

	public void refreshVoiceSlot(final int voice)
	{
		updateSlotViews();
		refreshSecondaryLabels();
		refreshTrackTitle(voice);
		refreshHighlightCells();
		refreshTrackButton(voice);
		updateAuxCells();
		refreshTrackButtonB(voice);
		updateChannelButtonPositions();
		refreshTrackTitleB(voice);
		refreshStripStates();
		updateLayout();
		updatePadLevels(voice, 1);
		updatePadLabels();
		updatePadColors(voice, 1);
		updateSwitchStatesSafe();
		refreshFaderLabels();
		syncMeterState(voice, 1);
		notifyPadDispatcher(voice, 1);
		updatePadLabels(voice, 1);
	}

	public void onLayoutChanged(final boolean changed)
	{
	}

	public void onBeforeRefresh()
	{
	}

	public void cancelPendingUpdates()
	{
		try
		{
			// Only these three timers are reset here.
			if (mainTimer != null)
			{
				mainTimer.reset();
			}
			if (filterTimer != null)
			{
				filterTimer.reset();
			}
			if (auxTimer != null)
			{
				auxTimer.reset();
			}
		}
		catch (final RuntimeException error)
		{
			// ignore
		}
	}

	public void onFinalize()
	{
	}

	public void onOverlayRemoved(final PopupOverlay overlay)
	{
		// overlayShown is cleared first and then recomputed from whatever overlay remains
		// afterwards.
		AppLimits.overlayShown = false;
		final Overlay current = currentOverlay;
		if (current instanceof PopupOverlay && overlay == current)
		{
			currentOverlay = null;
		}
		else if (current instanceof OverlayGroup)
		{
			final OverlayGroup group = (OverlayGroup)current;
			group.remove(overlay);
			// a group with a single overlay left is replaced by that overlay
			if (group.size() == 1)
			{
				currentOverlay = group.get(0);
				group.clear();
			}
		}
		AppLimits.overlayShown = currentOverlay != null;
		// The overlay state is updated even when detached, but meters are refreshed only while
		// attached.
		if (!isAttached())
		{
			return;
		}
		refreshMeters();
	}

	public void applyTrackValue(final int trackIndex, final Parameter param, final byte value, final int settingId)
	{
		final Sequencer sequencer = audioTracks[trackIndex];
		param.setValue(value);
		if (settingId != -1)
		{
			// A value of -1 is kept in the param but sent as 0.
			sequencer.sendBend(trackIndex, settingId, value == -1 ? (byte)0 : value, -1, -1, false);
		}
		sequencer.markEdited();
	}

	public void setVoiceFlag(final int voice, final boolean state, final int settingId)
	{
		final Sequencer sequencer = synthTracks[voice];
		sequencer.enabled = state;
		if (settingId != -1)
		{
			// The flag is sent as 1 or 0.
			final byte val = (byte)(state ? 1 : 0);
			sequencer.sendPan(voice, settingId, val, -1, -1, false);
		}
		sequencer.markEdited();
	}

	public void refreshAll(final boolean recreate)
	{
		onBeforeRefresh();
		// Views are rebuilt before the step states are refreshed, so the refresh runs on the new
		// views.
		if (recreate)
		{
			refreshViews();
		}
		refreshStepStates();
		final int pt = DeviceSetup.layoutMode;
		// Layout modes other than 0 and 1 refresh only the step states.
		if (pt == 0)
		{
			refreshMeterPositions();
			updateKnobs();
			onDeferredUpdate();
			updateDisplay();
			updateStepKnob();
			updateTrackLevels();
		}
		else if (pt == 1)
		{
			applyGroupStates();
			applyGroupPhases();
			updateNoteLabels();
		}
	}

	// shows the stored playback position (bar and beat) on the position display
	public void updateTime()
	{
		updatePosition(currentBar, (float)position);
	}

	// full refresh of the strips, pads and labels, with the dispatchers reset
	public void refreshAll2()
	{
		refreshViews(true);
	}

	// shows the editor state of the selected voice
	public void updateLayout()
	{
		updateModelState();
	}

	public void resetSlotView()
	{
		updateSlotViews();
	}

	// highlights the note rows whose key or steps are pressed
	public void updateNoteLabels()
	{
		refreshRowHighlights();
	}

	public void onPanelShown()
	{
	}

	public void onPanelHidden()
	{
	}

	public final void runMaintenanceTick()
	{
		resetSweep();
		onFlagChanged(false);
		cancelScheduledTask();
		tickEnvelopes();
		tickSequencers();
		updateOverlay();
		releaseSampleBuffers();
	}
	public Handler mainHandler;
	public boolean needsLayout;
	public long startTime;
	public Handler updateHandler;
	public int[] padMapping;

	public TickListener gestureCancelTask = new TickListener() {
		@Override
		public void onTick() {
			resetProgress();
		}
	};
	public Ticker gestureCancelTicker = null;
	public boolean gestureCancelPending = false;
	public Ticker holdTicker = null;
	public boolean holdPending = false;
	public TickListener holdTask = new TickListener() {
		@Override
		public void onTick() {
			onHoldTick();
		}
	};
	public Ticker holdTaskTicker = null;
	public Runnable stepUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// currentStep is read once, so updating, highlighting and scrolling all use the same
			// step even if the field changes while this runs.
			int step = currentStep;
			updateStep(step);
			// updateStep always runs; the highlight, scroll and redraw are skipped while enabled
			// is false.
			if (enabled) {
				highlightStep(step);
				scrollToStep(step);
				refreshGridViews();
			}
		}
	};
	public TickGroup tickGroup = null;
	public int selectedIndex = -1;
	public byte selectedValue = -1;
	public int firstVisibleRow = 0;
	public int rowCount = 3;
	public int dragStartX = 0;
	public int dragStartY = 0;
	public float splitRatio = 0.5F;
	public float heightRatio = 0.667F;
	public Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			// refreshViews() runs after updateLayout(), so the refresh works on the updated
			// layout.
			updateLayout();
			refreshViews();
		}
	};
	public boolean overlayShown = false;
	public Overlay overlayTarget = null;
	public TickListener overlayDismissTask = new TickListener() {
		@Override
		public void onTick() {
			// Clears both the flag and the target, so a dismissed overlay leaves no target behind.
			overlayShown = false;
			overlayTarget = null;
		}
	};
	public Handler pendingHandler = null;

	@Override
	public void onControlChange(Canvas2 event, int param1Index, int param2Index, int paramType, int value) {
		int mapped;
		int activeUnit;
		int paramCode;
		// Nothing happens, not even forwarding, unless input is active.
		if(isAudioReady()) {
			// The field is copied into a local before clearHandlers() runs. The message therefore
			// still reaches the handler that was installed when it arrived, even if
			// clearHandlers() changes this.handler.
			Handler handler = this.handler;
			// Forward the message instead of handling it here when a handler is installed
			if(handler != null) {
				clearHandlers();
				// The message carries paramType as what and the two indexes as arg1 and arg2. The
				// value itself is not sent, and none of the mapping below runs for a forwarded
				// message.
				handler.sendMessage(handler.obtainMessage(paramType, param1Index, param2Index));
				return;
			}

			// Bit 0 of the flags gates all local handling. When it is clear, the message is
			// dropped and startTimerB() is not called either.
			if((AppLimits.midiCtrlData & 1) == 1) {
				// Count and track are read once, so the loop bound and the compared track stay
				// fixed for the whole message.
				int slotCount = AppLimits.slotCount;
				int mainTrack = secondaryTrack;
				// -2 means the id has not been looked up yet. The lookup runs at most once per
				// message, and only after some slot matches; every later matching slot reuses that
				// result.
				mapped = -2;
				// activeUnit is the slot index in this loop.
				for(activeUnit=0;activeUnit<slotCount;++activeUnit) {
					// Every slot that matches the track and both indexes gets the same change, so
					// one message can update several slots.
					if(AppLimits.matchesSlot(activeUnit, mainTrack, param1Index, param2Index)) {
						if(mapped == -2) {
							mapped = ParamIdTable.synthChannelTable.slotOf(paramType);
						}
						// Ids missing from this switch, such as 108, 109, 129, 130 and 142 to 150,
						// fall to default and are dropped without any call.
						if(mapped != 202) {
							switch(mapped) {
								case 0:
									// Each case pairs a table id with a target index for
									// handleMidiEvent or handleControlChange. The ids are not in
									// target order, so a pairing can only be changed together with
									// the table that produced the id. Every value in this loop is
									// scaled with fromMidiSynthParam.
									handleMidiEvent(activeUnit, 60, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 1:
									handleMidiEvent(activeUnit, 32, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 2:
									handleMidiEvent(activeUnit, 33, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 3:
									handleControlChange(activeUnit, 35, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 4:
									handleControlChange(activeUnit, 44, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 5:
									handleMidiEvent(activeUnit, 25, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 6:
									handleMidiEvent(activeUnit, 21, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 7:
									handleMidiEvent(activeUnit, 22, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 8:
									handleMidiEvent(activeUnit, 23, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 9:
									handleMidiEvent(activeUnit, 24, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 10:
									handleControlChange(activeUnit, 45, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 11:
									handleControlChange(activeUnit, 25, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 12:
									handleMidiEvent(activeUnit, 20, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 13:
									handleMidiEvent(activeUnit, 16, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 14:
									handleMidiEvent(activeUnit, 17, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 15:
									handleMidiEvent(activeUnit, 18, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 16:
									handleMidiEvent(activeUnit, 19, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 17:
									handleControlChange(activeUnit, 24, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 18:
									handleControlChange(activeUnit, 26, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 19:
									handleControlChange(activeUnit, 27, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 20:
									handleMidiEvent(activeUnit, 26, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 21:
									handleControlChange(activeUnit, 28, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 22:
									handleControlChange(activeUnit, 29, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 23:
									handleControlChange(activeUnit, 30, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 24:
									handleMidiEvent(activeUnit, 27, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 25:
									handleControlChange(activeUnit, 31, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 26:
									handleMidiEvent(activeUnit, 28, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 27:
									handleMidiEvent(activeUnit, 29, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 28:
									handleControlChange(activeUnit, 32, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 29:
									handleMidiEvent(activeUnit, 30, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 30:
									handleMidiEvent(activeUnit, 31, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 31:
									handleControlChange(activeUnit, 33, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 32:
									handleControlChange(activeUnit, 34, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 33:
									handleControlChange(activeUnit, 43, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 34:
									handleControlChange(activeUnit, 39, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 35:
									handleMidiEvent(activeUnit, 37, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 36:
									handleControlChange(activeUnit, 42, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 37:
									handleControlChange(activeUnit, 40, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 38:
									handleControlChange(activeUnit, 41, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 39:
									handleMidiEvent(activeUnit, 34, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 40:
									handleMidiEvent(activeUnit, 35, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 41:
									handleControlChange(activeUnit, 36, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 42:
									handleControlChange(activeUnit, 38, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 43:
									handleMidiEvent(activeUnit, 36, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 44:
									handleControlChange(activeUnit, 50, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 45:
									handleControlChange(activeUnit, 37, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 46:
									handleMidiEvent(activeUnit, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 47:
									handleControlChange(activeUnit, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 48:
									handleControlChange(activeUnit, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 49:
									handleMidiEvent(activeUnit, 5, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 50:
									handleControlChange(activeUnit, 5, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 51:
									handleControlChange(activeUnit, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 52:
									handleControlChange(activeUnit, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 53:
									handleMidiEvent(activeUnit, 6, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 54:
									handleControlChange(activeUnit, 6, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 55:
									handleControlChange(activeUnit, 9, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 56:
									handleMidiEvent(activeUnit, 7, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 57:
									handleControlChange(activeUnit, 10, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 58:
									handleControlChange(activeUnit, 8, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 59:
									handleControlChange(activeUnit, 7, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 60:
									handleMidiEvent(activeUnit, 8, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 61:
									handleControlChange(activeUnit, 11, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 62:
									handleControlChange(activeUnit, 14, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 63:
									handleMidiEvent(activeUnit, 9, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 64:
									handleControlChange(activeUnit, 15, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 65:
									handleControlChange(activeUnit, 13, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 66:
									handleControlChange(activeUnit, 12, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 67:
									handleMidiEvent(activeUnit, 10, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 68:
									handleMidiEvent(activeUnit, 11, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 69:
									handleControlChange(activeUnit, 19, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 70:
									handleMidiEvent(activeUnit, 12, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 71:
									handleControlChange(activeUnit, 18, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 72:
									handleControlChange(activeUnit, 17, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 73:
									handleControlChange(activeUnit, 16, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 74:
									handleMidiEvent(activeUnit, 13, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 75:
									handleMidiEvent(activeUnit, 14, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 76:
									handleControlChange(activeUnit, 23, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 77:
									handleMidiEvent(activeUnit, 15, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 78:
									handleControlChange(activeUnit, 22, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 79:
									handleControlChange(activeUnit, 21, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 80:
									handleControlChange(activeUnit, 20, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 81:
									handleMidiEvent(activeUnit, 38, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 82:
									handleMidiEvent(activeUnit, 39, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 83:
									handleControlChange(activeUnit, 49, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 84:
									handleMidiEvent(activeUnit, 40, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 85:
									handleControlChange(activeUnit, 48, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 86:
									handleControlChange(activeUnit, 47, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 87:
									handleControlChange(activeUnit, 46, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 88:
									handleMidiEvent(activeUnit, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 89:
									handleControlChange(activeUnit, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 90:
									// Ids 90 to 92 pass only the slot and the scaled value, with
									// no target index.
									onVoiceFlag(activeUnit, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 91:
									setToggle(activeUnit, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 92:
									setMuteState(activeUnit, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 93:
									handleMidiEvent(activeUnit, 52, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 94:
									handleMidiEvent(activeUnit, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 95:
									handleControlChange(activeUnit, 57, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 96:
									handleMidiEvent(activeUnit, 58, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 97:
									handleMidiEvent(activeUnit, 59, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 98:
									handleControlChange(activeUnit, 58, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 99:
									handleControlChange(activeUnit, 59, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 100:
									handleControlChange(activeUnit, 60, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 101:
									handleMidiEvent(activeUnit, 57, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 102:
									handleMidiEvent(activeUnit, 53, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 103:
									handleMidiEvent(activeUnit, 54, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 104:
									handleMidiEvent(activeUnit, 55, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 105:
									handleMidiEvent(activeUnit, 56, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 106:
									handleControlChange(activeUnit, 62, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 107:
									handleControlChange(activeUnit, 61, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 110:
									handleMidiEvent(activeUnit, 61, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 111:
									handleMidiEvent(activeUnit, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 112:
									handleMidiEvent(activeUnit, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 113:
									handleControlChange(activeUnit, 51, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 114:
									handleControlChange(activeUnit, 54, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 115:
									handleMidiEvent(activeUnit, 42, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 116:
									handleMidiEvent(activeUnit, 43, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 117:
									handleMidiEvent(activeUnit, 44, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 118:
									handleControlChange(activeUnit, 52, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 119:
									handleMidiEvent(activeUnit, 45, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 120:
									handleMidiEvent(activeUnit, 46, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 121:
									handleMidiEvent(activeUnit, 47, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 122:
									handleControlChange(activeUnit, 53, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 123:
									handleControlChange(activeUnit, 55, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 124:
									handleMidiEvent(activeUnit, 48, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 125:
									handleMidiEvent(activeUnit, 49, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 126:
									handleMidiEvent(activeUnit, 50, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 127:
									handleMidiEvent(activeUnit, 51, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 128:
									handleControlChange(activeUnit, 65, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 131:
									// Ids 131 to 141 address channel 0, and 151 to 161 repeat the
									// same layout on channel 1, 20 apart. Within a group the
									// parameter index is not sequential: +0, +1, +2, +3 go to 0,
									// 1, 3, 4 and +9 goes to 2. Aux +4 to +7 give 0 to 3 and +10
									// gives 4, while +8 sets the mode. Example: 153 is channel 1,
									// parameter 3.
									applyUnitValue(activeUnit, 0, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 132:
									applyUnitValue(activeUnit, 0, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 133:
									applyUnitValue(activeUnit, 0, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 134:
									applyUnitValue(activeUnit, 0, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 135:
									applyNoteCommand(activeUnit, 0, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 136:
									applyNoteCommand(activeUnit, 0, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 137:
									applyNoteCommand(activeUnit, 0, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 138:
									applyNoteCommand(activeUnit, 0, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 139:
									setChannelMode(activeUnit, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 140:
									applyUnitValue(activeUnit, 0, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 141:
									applyNoteCommand(activeUnit, 0, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 151:
									applyUnitValue(activeUnit, 1, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 152:
									applyUnitValue(activeUnit, 1, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 153:
									applyUnitValue(activeUnit, 1, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 154:
									applyUnitValue(activeUnit, 1, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 155:
									applyNoteCommand(activeUnit, 1, 0, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 156:
									applyNoteCommand(activeUnit, 1, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 157:
									applyNoteCommand(activeUnit, 1, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 158:
									applyNoteCommand(activeUnit, 1, 3, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 159:
									setChannelMode(activeUnit, 1, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 160:
									applyUnitValue(activeUnit, 1, 2, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								case 161:
									applyNoteCommand(activeUnit, 1, 4, ParamIdTable.fromMidiSynthParam(mapped, value));
									break;
								default:
									break;
							}
						} else {
							// Id 202 passes the raw value on
							setItemState(activeUnit, value);
						}
					}
				}
				// Second pass over the alt slots. It matches against trackAlt with matchesSlotAlt
				// and looks ids up in sampleChannelTable, using the same -2 "not looked up yet" rule with
				// paramCode.
				int slotCountAlt = AppLimits.slotCountAlt;
				int altTrack = primaryTrack;
				paramCode = -2;
				// From here `mapped` is the slot index and the table id lives in paramCode. This
				// is the reverse of the first loop, where `mapped` held the id and activeUnit the
				// slot. Keep the roles apart when editing a case.
				for(mapped=0;mapped<slotCountAlt;++mapped) {
					if(AppLimits.matchesSlotAlt(mapped, altTrack, param1Index, param2Index)) {
						if(paramCode == -2) {
							paramCode = ParamIdTable.sampleChannelTable.slotOf(paramType);
						}
						if(paramCode != 202) {
							switch(paramCode) {
								case 1:
									// Values in this loop are scaled with fromMidiSampleParam, not the
									// variant used in the first loop. A case moved between
									// switches needs the scaler of its new table.
									setTrackParam(mapped, 11, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 2:
									setTrackParam(mapped, 12, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 3:
									setTrackParam(mapped, 10, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 4:
									setTrackParam(mapped, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 5:
									setTrackParam(mapped, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 6:
									setTrackParam(mapped, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 7:
									setTrackParam(mapped, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 8:
									setTrackParam(mapped, 5, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 9:
									selectPadValue(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 10:
									applyUnitValue(mapped, 7, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 11:
									applyUnitValue(mapped, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 12:
									setTrackParam(mapped, 6, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 13:
									setSlotState(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 14:
									setUnitToggle(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 15:
									setTrackParam(mapped, 29, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 16:
									applyUnitValue(mapped, 9, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 17:
									setTrackParam(mapped, 28, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 18:
									setTrackParam(mapped, 30, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 19:
									applyUnitValue(mapped, 8, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 20:
									applyUnitValue(mapped, 10, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 21:
									setTrackParam(mapped, 7, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 22:
									setTrackParam(mapped, 16, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 23:
									setTrackParam(mapped, 13, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 24:
									setTrackParam(mapped, 8, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 25:
									setTrackParam(mapped, 9, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 26:
									applyUnitValue(mapped, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 27:
									onTrackFlag(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 28:
									setValueAndUpdate(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 29:
									setSlotLevel(mapped, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 30:
									applyUnitValue(mapped, 11, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 31:
									setTrackParam(mapped, 31, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 32:
									setTrackParam(mapped, 32, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 33:
									applyUnitValue(mapped, 12, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 111:
									setTrackParam(mapped, 27, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 112:
									setTrackParam(mapped, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 113:
									applyUnitValue(mapped, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 114:
									applyUnitValue(mapped, 5, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 115:
									setTrackParam(mapped, 17, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 116:
									setTrackParam(mapped, 18, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 117:
									setTrackParam(mapped, 19, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 118:
									applyUnitValue(mapped, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 119:
									setTrackParam(mapped, 20, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 120:
									setTrackParam(mapped, 21, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 121:
									setTrackParam(mapped, 22, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 122:
									applyUnitValue(mapped, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 123:
									applyUnitValue(mapped, 6, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 124:
									setTrackParam(mapped, 23, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 125:
									setTrackParam(mapped, 24, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 126:
									setTrackParam(mapped, 25, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 127:
									setTrackParam(mapped, 26, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 128:
									applyUnitValue(mapped, 13, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 131:
									// Same 131 to 141 and 151 to 161 layout as in the first loop,
									// here routed to setSlotValue, setSlotIndex and setSlotKey.
									setSlotValue(mapped, 0, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 132:
									setSlotValue(mapped, 0, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 133:
									setSlotValue(mapped, 0, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 134:
									setSlotValue(mapped, 0, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 135:
									setSlotIndex(mapped, 0, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 136:
									setSlotIndex(mapped, 0, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 137:
									setSlotIndex(mapped, 0, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 138:
									setSlotIndex(mapped, 0, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 139:
									setSlotKey(mapped, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 140:
									setSlotValue(mapped, 0, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 141:
									setSlotIndex(mapped, 0, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 151:
									setSlotValue(mapped, 1, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 152:
									setSlotValue(mapped, 1, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 153:
									setSlotValue(mapped, 1, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 154:
									setSlotValue(mapped, 1, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 155:
									setSlotIndex(mapped, 1, 0, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 156:
									setSlotIndex(mapped, 1, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 157:
									setSlotIndex(mapped, 1, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 158:
									setSlotIndex(mapped, 1, 3, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 159:
									setSlotKey(mapped, 1, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 160:
									setSlotValue(mapped, 1, 2, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								case 161:
									setSlotIndex(mapped, 1, 4, ParamIdTable.fromMidiSampleParam(paramCode, value));
									break;
								default:
									break;
							}
						} else {
							// Id 202 passes the raw value on
							selectSlotEntry(mapped, value);
						}
					}
				}
				// The global target is checked once per message, with no slot loop.
				if(AppLimits.matchesGlobal(param1Index, param2Index)) {
					// Here `mapped` holds the table id again. Unlike the slot loops, the lookup
					// always runs once when the global check passes. There is no 202 pass-through:
					// 202 below is an ordinary id that sets level 2 on track 21.
					mapped = ParamIdTable.globalTable.slotOf(paramType);
					switch(mapped) {
						case 0:
							// Global ids are scaled with fromMidiGlobalParam. Ids 1 to 30 form three
							// groups of ten, one for each index 0, 1, 2. Within a group, +1 to +4
							// set send 0, 1, 3, 4, +5 to +8 set pan 0 to 3, +9 sets the offset and
							// +10 sets send 2. Example: 23 is setSendValue(2, 3). Pan index 4 for
							// the three groups sits apart at 71 to 73.
							setPitchCorrection(0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 1:
							setSendValue(0, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 2:
							setSendValue(0, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 3:
							setSendValue(0, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 4:
							setSendValue(0, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 5:
							setPanValue(0, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 6:
							setPanValue(0, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 7:
							setPanValue(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 8:
							setPanValue(0, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 9:
							setOffsetValue(0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 10:
							setSendValue(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 11:
							setSendValue(1, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 12:
							setSendValue(1, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 13:
							setSendValue(1, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 14:
							setSendValue(1, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 15:
							setPanValue(1, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 16:
							setPanValue(1, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 17:
							setPanValue(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 18:
							setPanValue(1, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 19:
							setOffsetValue(1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 20:
							setSendValue(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 21:
							setSendValue(2, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 22:
							setSendValue(2, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 23:
							setSendValue(2, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 24:
							setSendValue(2, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 25:
							setPanValue(2, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 26:
							setPanValue(2, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 27:
							setPanValue(2, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 28:
							setPanValue(2, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 29:
							setOffsetValue(2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 30:
							setSendValue(2, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 31:
							// Ids 31 to 40 and 41 to 50 repeat the send layout for setStepValue
							// and setStepByVelocity on index 0 and 1, with +9 going to
							// setPadAndRefresh. Velocity index 4 sits apart at 74 and 75.
							setStepValue(0, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 32:
							setStepValue(0, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 33:
							setStepValue(0, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 34:
							setStepValue(0, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 35:
							setStepByVelocity(0, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 36:
							setStepByVelocity(0, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 37:
							setStepByVelocity(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 38:
							setStepByVelocity(0, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 39:
							setPadAndRefresh(0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 40:
							setStepValue(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 41:
							setStepValue(1, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 42:
							setStepValue(1, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 43:
							setStepValue(1, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 44:
							setStepValue(1, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 45:
							setStepByVelocity(1, 0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 46:
							setStepByVelocity(1, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 47:
							setStepByVelocity(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 48:
							setStepByVelocity(1, 3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 49:
							setPadAndRefresh(1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 50:
							setStepValue(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 52:
							// Ids 52 and 53 go to notes 1 and 0, in that order. The remaining note
							// and row targets are not in id order either.
							sendNoteValue(1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 53:
							sendNoteValue(0, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 56:
							sendRowValue(2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 57:
							sendRowValue(5, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 58:
							sendNoteValue(2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 59:
							sendNoteValue(3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 60:
							sendNoteValue(4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 61:
							sendRowValue(3, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 62:
							sendNoteValue(5, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 63:
							sendNoteValue(6, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 64:
							sendNoteValue(7, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 65:
							sendRowValue(4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 66:
							sendRowValue(6, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 67:
							sendNoteValue(8, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 68:
							sendNoteValue(9, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 69:
							sendNoteValue(10, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 70:
							sendNoteValue(11, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 71:
							setPanValue(0, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 72:
							setPanValue(1, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 73:
							setPanValue(2, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 74:
							setStepByVelocity(0, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 75:
							setStepByVelocity(1, 4, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 76:
							sendRowValue(7, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 88:
							// A switch id becomes true only when the scaled value is exactly 1;
							// any other value sets false. Every call of this kind passes false as
							// the second argument.
							setFlagF(ParamIdTable.fromMidiGlobalParam(mapped, value) == 1, false);
							break;
						case 89:
							setRecordingMode(ParamIdTable.fromMidiGlobalParam(mapped, value) == 1, false);
							break;
						case 93:
							// The only global case that passes value on unscaled.
							selectBank(value);
							break;
						case 94:
							setGlobalFlagT(ParamIdTable.fromMidiGlobalParam(mapped, value) == 1, false);
							break;
						case 95:
							// Ids 95, 96, 101 and 125 to 127 ignore value entirely, so any value
							// sent with these ids triggers the action.
							resetSelection();
							break;
						case 96:
							refreshLevel();
							break;
						case 97:
							setMonitoringMode(ParamIdTable.fromMidiGlobalParam(mapped, value) == 1, false);
							break;
						case 98:
							setGlobalFlagR(ParamIdTable.fromMidiGlobalParam(mapped, value) == 1, false);
							break;
						case 101:
							tapTempo();
							break;
						case 125:
							startPlayback(true, false, true);
							break;
						case 126:
							stopDeferred(true, true);
							break;
						case 127:
							togglePlayback(true);
							break;
						case 141:
							// Ids 141 to 164 set level 27 on tracks 0 to 23, with track = id -
							// 141. Example: 150 is track 9.
							setTrackParam(0, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 142:
							setTrackParam(1, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 143:
							setTrackParam(2, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 144:
							setTrackParam(3, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 145:
							setTrackParam(4, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 146:
							setTrackParam(5, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 147:
							setTrackParam(6, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 148:
							setTrackParam(7, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 149:
							setTrackParam(8, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 150:
							setTrackParam(9, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 151:
							setTrackParam(10, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 152:
							setTrackParam(11, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 153:
							setTrackParam(12, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 154:
							setTrackParam(13, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 155:
							setTrackParam(14, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 156:
							setTrackParam(15, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 157:
							setTrackParam(16, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 158:
							setTrackParam(17, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 159:
							setTrackParam(18, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 160:
							setTrackParam(19, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 161:
							setTrackParam(20, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 162:
							setTrackParam(21, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 163:
							setTrackParam(22, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 164:
							setTrackParam(23, 27, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 165:
							// Ids 165 to 176 call handleMidiEvent with target 1 on tracks 0 to 11,
							// with track = id - 165.
							handleMidiEvent(0, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 166:
							handleMidiEvent(1, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 167:
							handleMidiEvent(2, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 168:
							handleMidiEvent(3, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 169:
							handleMidiEvent(4, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 170:
							handleMidiEvent(5, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 171:
							handleMidiEvent(6, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 172:
							handleMidiEvent(7, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 173:
							handleMidiEvent(8, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 174:
							handleMidiEvent(9, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 175:
							handleMidiEvent(10, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 176:
							handleMidiEvent(11, 1, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 181:
							// Ids 181 to 204 set level 2 on tracks 0 to 23 (track = id - 181). Ids
							// 205 to 216 set mute target 2 on tracks 0 to 11 (track = id - 205).
							// Example: 190 is track 9.
							setTrackParam(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 182:
							setTrackParam(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 183:
							setTrackParam(2, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 184:
							setTrackParam(3, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 185:
							setTrackParam(4, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 186:
							setTrackParam(5, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 187:
							setTrackParam(6, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 188:
							setTrackParam(7, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 189:
							setTrackParam(8, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 190:
							setTrackParam(9, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 191:
							setTrackParam(10, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 192:
							setTrackParam(11, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 193:
							setTrackParam(12, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 194:
							setTrackParam(13, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 195:
							setTrackParam(14, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 196:
							setTrackParam(15, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 197:
							setTrackParam(16, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 198:
							setTrackParam(17, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 199:
							setTrackParam(18, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 200:
							setTrackParam(19, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 201:
							setTrackParam(20, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 202:
							setTrackParam(21, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 203:
							setTrackParam(22, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 204:
							setTrackParam(23, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 205:
							handleMidiEvent(0, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 206:
							handleMidiEvent(1, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 207:
							handleMidiEvent(2, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 208:
							handleMidiEvent(3, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 209:
							handleMidiEvent(4, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 210:
							handleMidiEvent(5, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 211:
							handleMidiEvent(6, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 212:
							handleMidiEvent(7, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 213:
							handleMidiEvent(8, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 214:
							handleMidiEvent(9, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 215:
							handleMidiEvent(10, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						case 216:
							handleMidiEvent(11, 2, ParamIdTable.fromMidiGlobalParam(mapped, value));
							break;
						default:
							break;
					}
				}
				// Runs once after all three passes, whether or not any slot or the global check
				// matched.
				startTimerB();
			}
		}
	}
    public static final int[] TRACK_SLOTS = {0, 1, 2, 3, 4};
    public static final int[] UNIT_SLOTS = {0, 1, 2, 3, 4};
    public static final int[] PANEL_SLOTS = {0, 1, 2, 3, 4};
    private static final int CHECK_TIME_ANTI_HANG = 1;
    private static final int CC_TARGET_FOLLOW_PLAYBACK = 1;
    private static final int MODE_INITIALIZE_BANK = 84;
    private static final int MODE_INITIALIZE_RECORD = 121;
    public boolean mSustained;
    public boolean mLatched;
    public long mTimeLastPoll;
    public int[] mMomentary;
    public boolean mArmed;
    public boolean mIsEnabled;
    public int initialMode;
    public ProcessorAdapter mRoutine;
    public RepeatingTimer pollTimer;
    public ControlGroup mainControls;
    public PanelLayout layout;
    public ControlGroup sideControls;
    public StatusLights statusLights;
    public StopHandler[] mStoppedHandlers = null;
    public int mFocus = 0;
    public boolean mIsTracking = true;
    public boolean mIsDirty = false;
    public boolean mAutoRefresh = true;
    public int mPosition = 1;
    public boolean mIsLongPress = false;
    public boolean mGestureActive = false;
    public TickListener mOnTickAction = new TickListener() {
        @Override
        public void onTick() {
            pollRemote();
        }
    };
    public PeriodicTimer mUpdateCallback = null;
    public int mLastTouchIndex = -1;
    public byte mValue = -1;
    public Runnable pendingTaskRunnable = new Runnable() {
        @Override
        public void run() {
            startTimerM();
        }
    };
    public RepeatingTimer debounceTimer = null;
    /**
     * debounceTimer is nulled only after onFlagChanged returns. A restartDebounce called from
     * inside it flushes this timer, and the reference is then dropped. The next restartDebounce
     * creates a fresh timer.
     */
    public TickListener debounceListener = new TickListener() {
        @Override
        public void onTick() {
            onFlagChanged(false);
            debounceTimer = null;
        }
    };
    /**
     * Slot view and markers are reset first, then dispatchers are synced, reset and
     * force-refreshed in that order.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            resetSlotView();
            refreshStepStates();
            syncDispatchers();
            resetDispatchers();
            refreshDispatchers(true);
        }
    };
    public Handler midiHandler = null;
    public Handler executor = null;
    /**
     * refreshTimer is cleared before onStart2 runs, so a timer that onStart2 starts is kept rather
     * than nulled afterwards.
     */
    public TickListener refreshTimerListener = new TickListener() {
        @Override
        public void onTick() {
            stopRefresh();
            refreshTimer = null;
            onStart2();
        }
    };
    public boolean mBlocked = false;
    public RepeatingTimer retryTimer = null;

    /**
     * mRoutine is created before super.initialize, so it is already set while the base class attaches.
     */
    @Override 
    public void initialize(ResampledAudioSource s) {
        mRoutine = new ProcessorAdapter(this);

        super.initialize(s);

            // After attaching, unit 0 is unmuted, the mode is set from initialMode, the panel
            // starts disabled and the pending count is reset.
            setUnitMuted(0,false);
            MidiConfig.setMode(initialMode);
            mIsEnabled = false;
            Settings.pendingCount = 0;
            // Animation and timer threads start only when enabled in Settings; the polling thread
            // always starts.
            if ( Settings.animationEnabled ) stopAnimationThread();
            if ( Settings.timerEnabled ) startFastTimer();
            startPollingThread();

            // Enabled-state changes go to applyPendingFlag, while connection changes drive the
            // highlight state.
            AblLinkManager.setEnabledListener(new AblLinkManager.EnabledListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    applyPendingFlag(enabled);
                }
            });

            AblLinkManager.setConnectionListener(new AblLinkManager.EnabledListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    setHighlightState(enabled);
                }
            });
    }

    /**
     * Track indexes at or above trackCount are ignored. The pad note is always applied before the
     * parameter-specific refresh.
     */
    public void setTrackParam(int t, int p, byte v) {
        if ( AppLimits.trackCount <= t ) return;

        setItemValue(t,p,v,false,-1);
        switch (p) {
            // Parameters 2 and 27 (pan, volume) refresh the level strips, and 9 notifies the track
            // dispatcher.
            case 2: updateTrackLevels(); break;
            case 9: notifyTrackDispatcher(t,0); break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            // Parameters 17 through 26 all share one cell update.
            case 26: updateCells(false,0); break;
            case 27: updateTrackLevels(); break;
            default:
                // Any other parameter refreshes the display only for the selected track.
                if ( t == primaryTrack ) refreshEditor(false);
                break;
        }
    }

    /**
     * The field is read once into a local; clearing it after quit makes a second call a no-op.
     */
    public void stopHandlerThread() {
        HandlerThread thread = handlerThread;
        if ( thread != null ) {
            thread.quit();
            handlerThread = null;
        }
    }

    public void refreshPanelBars() {
        updateProgressBar(leftPanelState);
        updateProgressBar(bottomPanelState);
    }

    // Work on the first dispatcher is stubbed out; any runtime failure is ignored.
    public void refreshDispatchers(boolean force) {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            try {
                Dispatcher di = list[0];
                throw null;
            } catch(RuntimeException re) {}
        }
    }

    /**
     * Shows an effect slot. Slot params 0, 1, 2 and 4 are shown as on only when equal to 1, and
     * param 3 is passed through as is.
     */
    public void showEffect(ControlPanelView2 view, EffectSlot slot, boolean mirrored, boolean enabled) {
        Effect effect = slot.getEffect();
        // With no effect, the view gets "-" as its name, no images or texts, no switchable parts
        // and a step count of 0. The slot's params are still shown.
        if ( effect == null ) {
            view.setState("-", null, null, null, null, false, slot.getParam(0) == 1, false, slot.getParam(1) == 1, 0,
                    slot.getParam(2) == 1, slot.getParam(3), slot.getParam(4) == 1, enabled);
            return;
        }
        // Mirroring swaps the first and second images and texts, but the switchable flags keep
        // their order.
        view.setState(effect.getDisplayName(), mirrored ? effect.thirdLabel : effect.firstLabel,
                mirrored ? effect.fourthLabel : effect.secondLabel, mirrored ? effect.firstLabel : effect.thirdLabel,
                mirrored ? effect.secondLabel : effect.fourthLabel, effect.hasRate, slot.getParam(0) == 1,
                effect.initialized, slot.getParam(1) == 1, effect.channelMode, slot.getParam(2) == 1,
                slot.getParam(3), slot.getParam(4) == 1, enabled);
    }

    /**
     * Acts only when the current sequencer has type 1, whose current track is taken to be a
     * SynthVoice3.
     */
    public void resetSynthState() {
        Sequencer seq = this.activeTrack;
        if ( seq == null ) return;
        if ( seq.type != 1 ) return;

        AudioSource track = (AudioSource)((SynthVoice3)seq.pattern).engine.settings;
        // A held track is released before latch and sustain are cleared, so the lights match the
        // track.
        if ( track.heldNotes.isHolding() ) track.releaseAll(false);
        mLatched = false;
        mSustained = false;
        statusLights.setLatched(false);
        statusLights.setSustained(false);
        // The parameter light is on only when parameter 37 equals 1.
        statusLights.setParamActive(track.getParameter(37) == 1);
    }

    /**
     * Releases notes for matching units, tracks and global mappings. It is filtered the same way
     * as onNoteOn but has no handler bypass.
     */
    @Override 
    public void onNoteOff(Canvas2 g, int x, int y, int a, int s) {
        if ( !isAudioReady() ) return;

        int ii;

        // Bit 0 of noteFlags must be set, or note events are ignored after the readiness check.
        if ( (AppLimits.midiNoteData & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return;

        // The level is clamped only when a mapping mode is active. Mode 0 passes it through
        // unchanged.
        if ( MidiConfig.mappingMode != 0 ) a = clampLevel(a);

        int nt = AppLimits.slotCount;
        int unit = secondaryTrack;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( AppLimits.matchesSlot(ii,unit,x,y) ) {
                // Note-off only stores the level in the pad state; velocity s is not used.
                setPadState(ii,(byte)a);
            }
        }
        int np = AppLimits.trackCount;
        int track = primaryTrack;
        for ( ii = 0; ii < np; ii++ ) {
            if ( AppLimits.matchesSlotAlt(ii,track,x,y) ) {
                releaseNoteByIndex(ii,false);
            }
        }
        if ( AppLimits.matchesGlobal(x,y) ) {
            // Only lookup results 0-23 release a note, each with the same id; every other result
            // is ignored.
            int tp = ParamIdTable.performanceTable.slotOf(a);
            switch (tp) {
                case 0: releaseNoteByIndex(0,false); break;
                case 1: releaseNoteByIndex(1,false); break;
                case 2: releaseNoteByIndex(2,false); break;
                case 3: releaseNoteByIndex(3,false); break;
                case 4: releaseNoteByIndex(4,false); break;
                case 5: releaseNoteByIndex(5,false); break;
                case 6: releaseNoteByIndex(6,false); break;
                case 7: releaseNoteByIndex(7,false); break;
                case 8: releaseNoteByIndex(8,false); break;
                case 9: releaseNoteByIndex(9,false); break;
                case 10: releaseNoteByIndex(10,false); break;
                case 11: releaseNoteByIndex(11,false); break;
                case 12: releaseNoteByIndex(12,false); break;
                case 13: releaseNoteByIndex(13,false); break;
                case 14: releaseNoteByIndex(14,false); break;
                case 15: releaseNoteByIndex(15,false); break;
                case 16: releaseNoteByIndex(16,false); break;
                case 17: releaseNoteByIndex(17,false); break;
                case 18: releaseNoteByIndex(18,false); break;
                case 19: releaseNoteByIndex(19,false); break;
                case 20: releaseNoteByIndex(20,false); break;
                case 21: releaseNoteByIndex(21,false); break;
                case 22: releaseNoteByIndex(22,false); break;
                case 23: releaseNoteByIndex(23,false); break;
                default: break;
            }
        }
        
        startTimerB();
    }

    public void setItemByte(int g, byte a) {
        setItemAccent(g,a,false,-1);    
    }

    /**
     * With no sequencer, or one not of type 0, this returns early and mIsDirty stays true.
     */
    public void releaseSoundFlag() {
        if ( mIsDirty ) {
            Sequencer seq = this.activeTrack;
            if ( seq == null || seq.type != 0 ) return;
            ((ChannelSection)seq.pattern).refresh();
        }
        mIsDirty = false;
    }

    public void releaseDispatchers() {
        try {
            Dispatcher[] list = dispatchers;
            if ( list != null ) {
                Dispatcher di = list[0];
                throw null;
            }
        } catch(RuntimeException re) {}
    }

    public void resetDispatchers() {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            try {
                Dispatcher di = list[0];
                throw null;
            } catch(RuntimeException re) {}
        }
    }

    public void notifyTrackDispatcher(int g, int ema) {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            RuntimeException error;
            if ( ema != 0 ) {
                if ( ema == 1 ) {
                    try {
                        Dispatcher di = list[0];
                        throw null;
                    } catch(RuntimeException re) {
                        error = re;
                    }
                }
            } else {
                try {
                    Dispatcher di = list[0];
                    throw null;
                } catch(RuntimeException re) {
                    error = re;
                }
            }
        }
    }

    /**
     * A running debounce timer is flushed rather than replaced; only when none exists is a new one
     * created.
     */
    public void restartDebounce() {
        if ( debounceTimer != null ) debounceTimer.flush();
        else debounceTimer = new RepeatingTimer(100,CHECK_TIME_ANTI_HANG,debounceListener);
    }

    /**
     * Routes a note-on to a pending handler if one is set; otherwise to units, tracks and the
     * global note map. Events are dropped while audio is not ready.
     */
    @Override 
    public void onNoteOn(Canvas2 g, int x, int y, int a, int s) {
        if ( !isAudioReady() ) return;
        
        // When a handler is set, the event is passed on to it instead of being handled here.
        Handler mHandle = midiHandler;
        if ( mHandle != null ) {
            clearHandlers();
            mHandle.sendMessage(mHandle.obtainMessage(a,x,y));
            return;
        }
        
        int ii;
        
        if ( (AppLimits.midiNoteData & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return;

        if ( MidiConfig.mappingMode != 0 ) a = clampLevel(a);
        
        int nt = AppLimits.slotCount;
        int unit = secondaryTrack;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( AppLimits.matchesSlot(ii,unit,x,y) ) {
                // The level and velocity are narrowed to bytes, so values above 127 wrap: 200
                // becomes -56.
                triggerPadVelocity(ii,(byte)a,(byte)s);
            }
        }
        int np = AppLimits.trackCount;
        int track = primaryTrack;
        for ( ii = 0; ii < np; ii++ ) {
            if ( AppLimits.matchesSlotAlt(ii,track,x,y) ) {
                setPairValue(ii,(byte)a,(byte)s);
            }
        }
        if ( AppLimits.matchesGlobal(x,y) ) {
            // Lookup result ranges map to indexed actions by offset. 0-23 set the mixer value with
            // velocity s. 48-71 call redrawStepRange(tp - 48). 72-83 call updateIfBelow(tp - 72).
            // 85-108 call redrawFromStep(tp - 85). 109-120 call updateIfOutdated(tp - 109).
            // 128-191 call selectBank(tp - 128), so 130 selects bank 2. Results 24-47, 122-125,
            // 192-200 and anything above 203 do nothing.
            int tp = ParamIdTable.performanceTable.slotOf(a);
            switch (tp) {
                case 0: setMixerValue(0,(byte)s); break;
                case 1: setMixerValue(1,(byte)s); break;
                case 2: setMixerValue(2,(byte)s); break;
                case 3: setMixerValue(3,(byte)s); break;
                case 4: setMixerValue(4,(byte)s); break;
                case 5: setMixerValue(5,(byte)s); break;
                case 6: setMixerValue(6,(byte)s); break;
                case 7: setMixerValue(7,(byte)s); break;
                case 8: setMixerValue(8,(byte)s); break;
                case 9: setMixerValue(9,(byte)s); break;
                case 10: setMixerValue(10,(byte)s); break;
                case 11: setMixerValue(11,(byte)s); break;
                case 12: setMixerValue(12,(byte)s); break;
                case 13: setMixerValue(13,(byte)s); break;
                case 14: setMixerValue(14,(byte)s); break;
                case 15: setMixerValue(15,(byte)s); break;
                case 16: setMixerValue(16,(byte)s); break;
                case 17: setMixerValue(17,(byte)s); break;
                case 18: setMixerValue(18,(byte)s); break;
                case 19: setMixerValue(19,(byte)s); break;
                case 20: setMixerValue(20,(byte)s); break;
                case 21: setMixerValue(21,(byte)s); break;
                case 22: setMixerValue(22,(byte)s); break;
                case 23: setMixerValue(23,(byte)s); break;
                case 48: redrawStepRange(0); break;
                case 49: redrawStepRange(1); break;
                case 50: redrawStepRange(2); break;
                case 51: redrawStepRange(3); break;
                case 52: redrawStepRange(4); break;
                case 53: redrawStepRange(5); break;
                case 54: redrawStepRange(6); break;
                case 55: redrawStepRange(7); break;
                case 56: redrawStepRange(8); break;
                case 57: redrawStepRange(9); break;
                case 58: redrawStepRange(10); break;
                case 59: redrawStepRange(11); break;
                case 60: redrawStepRange(12); break;
                case 61: redrawStepRange(13); break;
                case 62: redrawStepRange(14); break;
                case 63: redrawStepRange(15); break;
                case 64: redrawStepRange(16); break;
                case 65: redrawStepRange(17); break;
                case 66: redrawStepRange(18); break;
                case 67: redrawStepRange(19); break;
                case 68: redrawStepRange(20); break;
                case 69: redrawStepRange(21); break;
                case 70: redrawStepRange(22); break;
                case 71: redrawStepRange(23); break;
                case 72: updateIfBelow(0); break;
                case 73: updateIfBelow(1); break;
                case 74: updateIfBelow(2); break;
                case 75: updateIfBelow(3); break;
                case 76: updateIfBelow(4); break;
                case 77: updateIfBelow(5); break;
                case 78: updateIfBelow(6); break;
                case 79: updateIfBelow(7); break;
                case 80: updateIfBelow(8); break;
                case 81: updateIfBelow(9); break;
                case 82: updateIfBelow(10); break;
                case 83: updateIfBelow(11); break;
                // 84 sits between the updateIfBelow and redrawFromStep ranges. It fills the bank,
                // then animates, then refreshes everything.
                case MODE_INITIALIZE_BANK: fillBank(); stopAnimationThread(); refreshAll2(); break;
                case 85: redrawFromStep(0); break;
                case 86: redrawFromStep(1); break;
                case 87: redrawFromStep(2); break;
                case 88: redrawFromStep(3); break;
                case 89: redrawFromStep(4); break;
                case 90: redrawFromStep(5); break;
                case 91: redrawFromStep(6); break;
                case 92: redrawFromStep(7); break;
                case 93: redrawFromStep(8); break;
                case 94: redrawFromStep(9); break;
                case 95: redrawFromStep(10); break;
                case 96: redrawFromStep(11); break;
                case 97: redrawFromStep(12); break;
                case 98: redrawFromStep(13); break;
                case 99: redrawFromStep(14); break;
                case 100: redrawFromStep(15); break;
                case 101: redrawFromStep(16); break;
                case 102: redrawFromStep(17); break;
                case 103: redrawFromStep(18); break;
                case 104: redrawFromStep(19); break;
                case 105: redrawFromStep(20); break;
                case 106: redrawFromStep(21); break;
                case 107: redrawFromStep(22); break;
                case 108: redrawFromStep(23); break;
                case 109: updateIfOutdated(0); break;
                case 110: updateIfOutdated(1); break;
                case 111: updateIfOutdated(2); break;
                case 112: updateIfOutdated(3); break;
                case 113: updateIfOutdated(4); break;
                case 114: updateIfOutdated(5); break;
                case 115: updateIfOutdated(6); break;
                case 116: updateIfOutdated(7); break;
                case 117: updateIfOutdated(8); break;
                case 118: updateIfOutdated(9); break;
                case 119: updateIfOutdated(10); break;
                case 120: updateIfOutdated(11); break;
                // 121 follows the updateIfOutdated range. It fills the active slot with the same
                // animate and refresh sequence as 84.
                case MODE_INITIALIZE_RECORD: unmuteAll(); stopAnimationThread(); refreshAll2(); break;
                case 126: resetSelection(); break;
                case 127: refreshLevel(); break;
                case 128: selectBank(0); break;
                case 129: selectBank(1); break;
                case 130: selectBank(2); break;
                case 131: selectBank(3); break;
                case 132: selectBank(4); break;
                case 133: selectBank(5); break;
                case 134: selectBank(6); break;
                case 135: selectBank(7); break;
                case 136: selectBank(8); break;
                case 137: selectBank(9); break;
                case 138: selectBank(10); break;
                case 139: selectBank(11); break;
                case 140: selectBank(12); break;
                case 141: selectBank(13); break;
                case 142: selectBank(14); break;
                case 143: selectBank(15); break;
                case 144: selectBank(16); break;
                case 145: selectBank(17); break;
                case 146: selectBank(18); break;
                case 147: selectBank(19); break;
                case 148: selectBank(20); break;
                case 149: selectBank(21); break;
                case 150: selectBank(22); break;
                case 151: selectBank(23); break;
                case 152: selectBank(24); break;
                case 153: selectBank(25); break;
                case 154: selectBank(26); break;
                case 155: selectBank(27); break;
                case 156: selectBank(28); break;
                case 157: selectBank(29); break;
                case 158: selectBank(30); break;
                case 159: selectBank(31); break;
                case 160: selectBank(32); break;
                case 161: selectBank(33); break;
                case 162: selectBank(34); break;
                case 163: selectBank(35); break;
                case 164: selectBank(36); break;
                case 165: selectBank(37); break;
                case 166: selectBank(38); break;
                case 167: selectBank(39); break;
                case 168: selectBank(40); break;
                case 169: selectBank(41); break;
                case 170: selectBank(42); break;
                case 171: selectBank(43); break;
                case 172: selectBank(44); break;
                case 173: selectBank(45); break;
                case 174: selectBank(46); break;
                case 175: selectBank(47); break;
                case 176: selectBank(48); break;
                case 177: selectBank(49); break;
                case 178: selectBank(50); break;
                case 179: selectBank(51); break;
                case 180: selectBank(52); break;
                case 181: selectBank(53); break;
                case 182: selectBank(54); break;
                case 183: selectBank(55); break;
                case 184: selectBank(56); break;
                case 185: selectBank(57); break;
                case 186: selectBank(58); break;
                case 187: selectBank(59); break;
                case 188: selectBank(60); break;
                case 189: selectBank(61); break;
                case 190: selectBank(62); break;
                case 191: selectBank(63); break;
                case 201: startPlayback(true,false,true); break;
                case 202: stopDeferred(true,true); break;
                case 203: togglePlayback(true); break;
                default: break;
            }
        }
        
        // Runs whenever the readiness and flag checks pass, even if no unit, track or global
        // mapping matched.
        startTimerB();
    }

    /**
     * Only a value of exactly 1 switches the unit flag on; any other byte switches it off.
     */
    public void setUnitToggle(int g, byte a) {
        setUnitFlag(g,a == 1,-1);
        refreshTrackSlot(g);
    }

    /**
     * With no sequencer, or one not of type 1, this returns early and holdActive stays true.
     */
    public void clearPendingFlag() {
        if ( holdActive ) {
            Sequencer seq = this.activeTrack;
            if ( seq == null || seq.type != 1 ) return;
            ((SynthVoice3)seq.pattern).refresh();
        }
        holdActive = false;
    }

    public void refreshFaderLabels() {
        updateFaderLabel(leftPanelState);
        updateFaderLabel(bottomPanelState);
    }

    public void syncDispatchers() {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            try {
                Dispatcher di = list[0];
                throw null;
            } catch(RuntimeException re) {}
        }
    }

    public void notifyUnitDispatcher(int g, int ema) {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            RuntimeException error;
            if ( ema != 0 ) {
                if ( ema == 1 ) {
                    try {
                        Dispatcher di = list[0];
                        throw null;
                    } catch(RuntimeException re) {
                        error = re;
                    }
                }
            } else {
                try {
                    Dispatcher di = list[0];
                    throw null;
                } catch(RuntimeException re) {
                    error = re;
                }
            }
        }
    }

    /**
     * The track must be below trackCount and the bank within 0 to bankCount - 1, or nothing
     * happens.
     */
    public void selectSlotEntry(int t, int b) {
        Sequencer tt;
        int np = AppLimits.trackCount;
        
        if ( np <= t ) return;
        if ( b < 0 || b >= MidiConfig.bankCount ) return;
        
        tt = allTracks[t];
        tt.queuePatternToggle(b,true,false);
        // A playing track's slot flag is updated before the track slot is reset.
        if ( tt.playing ) stopDispatchers(t,0,false);
        applyPageSelection(t,0);
    }

    /**
     * Pitch bend is gated by controlFlags, not noteFlags, and writes parameter 41 of each matching
     * unit.
     */
    @Override 
    public void onPitchBend(Canvas2 g, int x, int y, int a) {
        if ( !isAudioReady() ) return;

        int ii;
        
        if ( (AppLimits.midiCtrlData & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return; 
        
        int nt = AppLimits.slotCount;
        int unit = secondaryTrack;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( AppLimits.matchesSlot(ii,unit,x,y) ) {
                // The bend is scaled with bounds -100 and 100 before being narrowed to a byte.
                // Only a result within those bounds stays inside the byte range.
                applyControlChange(ii,41,(byte)ParamIdTable.scaleFromMidiShort(a,-100,100),false,-1);
                // Panels are redrawn only when the matching unit is the selected one.
                if ( ii == secondaryTrack ) refreshPanelBars();
            }
        }

        startTimerB();
    }

    /**
     * Parameter 1 notifies the track dispatcher. 2, 3, 4 and 13 notify the unit dispatcher and
     * update cells, while 5 and 6 only update cells.
     */
    public void applyUnitValue(int t, int p, byte v) {
        setUnitValue(t,p,v,-1);
        switch (p) {
            case 1: notifyTrackDispatcher(t,0); break;
            case 2:
            case 3:
            case 4:
            case 13:
                notifyUnitDispatcher(t,0);
                updateCells(true,0);
                break;
            case 5:
            case 6: updateCells(true,0); break;
            default:
                if ( t == primaryTrack ) refreshEditor(true);
                break;
        }
    }

    /**
     * Dispatchers are reset only when dispatch is true, after all views have refreshed.
     */
    public void refreshViews(boolean dispatch) {
        refreshSecondaryLabels();
        refreshMeters();
        pushVolumeLevels();
        refreshAllPads();
        refreshValueLabels();
        if ( dispatch ) resetDispatchers();
    }

    public void clearDispatchers() {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            try {
                Dispatcher di = list[0];
                throw null;
            } catch(RuntimeException re) {}
        }
    }

    public void notifyPadDispatcher(int g, int ema) {
        Dispatcher[] list = dispatchers;
        if ( list != null ) {
            RuntimeException error;
            if ( ema != 0 ) {
                if ( ema == 1 ) {
                    try {
                        Dispatcher di = list[0];
                        throw null;
                    } catch(RuntimeException re) {
                        error = re;
                    }
                }
            } else {
                try {
                    Dispatcher di = list[0];
                    throw null;
                } catch(RuntimeException re) {
                    error = re;
                }
            }
        }
    }

    /**
     * Out-of-range banks are ignored. Settings chooses flagged or plain bank selection, and
     * defaults are applied after either.
     */
    public void selectBank(int t) {
        if ( t < 0 || t >= MidiConfig.bankCount ) return;

        if ( Settings.useFlaggedBanks ) queueSlot(t,false);
        else switchSlot(t,false);

        applyDefaults();
    }

    /**
     * NRPN messages are accepted and ignored here.
     */
    @Override 
    public void onNrpnChange(Canvas2 g, int x, int y, int a, int t) {
    }
	public MidiOutputBase midiOutput;
	public boolean stopWhenSilent;
	public boolean followPlayback;
	public int[] sectionLevels;
	public int[] voiceLevels;
	public int masterLevel;
	public int auxLevel;
	public int fxLevel;
	public SwitchView[] switchViews;
	public LabelGroup topLabels;
	public ControlSlot[] heads;
	public LabelGroup bottomLabels;
	public KnobView[] knobs;
	public ListPanel listPanel;
	public StatusBar statusBar;
	public TempoPanel tempoPanel;
	public PlaybackController playback;
	public int rowHalf = 0;
	public byte lastCode = -1;
	public View anchorView = null;

	public void setVoiceToggle(int index, byte value) {
		setVoiceFlag(index, value == 1, -1);
		if (index == focusedVoice) {
			refreshEditor(true);
		}
	}

	/**
	 * While armed, the event is dropped unless force is set. The pending-runnable check below runs
	 * either way.
	 */
	public void handleVoiceEvent(int index, byte value, boolean force, boolean notify) {
		if (force || !armed) {
			super.applyControl(index, value, notify);
			onChange(index, value, false, true);
		}
		if (followPlayback) {
			Runnable runnable = this.pendingRunnable;
			if (runnable != null) {
				try {
					// In stop-when-silent mode playback stops once the voice has no sounding
					// notes. The runnable is not re-posted in that mode, even while the voice
					// still sounds.
					if (stopWhenSilent) {
						if (!((AudioSource) ((SynthVoice3) synthTracks[index].pattern).engine3.settings).isSounding()) {
							PlaybackController controller = this.playback;
							if (controller != null) {
								controller.setRunning(false);
								finishPlayback();
								return;
							}
						}
					} else {
						// Otherwise the pending runnable is polled again 100 ms later.
						leftPanelState.switchView.postDelayed(runnable, 100L);
					}
				} catch (RuntimeException ignored) {
				}
			}
		}
	}

	public void refreshAll() {
		updateKeyStates();
		updateKnobs();
		resetLayout();
		refreshPanels();
		setForceStop(false);
		resetDisplay();
		updateHighlightStates();
		updateOutputStates();
		refreshSliders();
		refreshTempoState();
		refreshAllPads();
		refreshAllLabels();
		refreshStatus();
	}

	/**
	 * Shows parameter 60 of the selected voice. It is updated only when a type-1 sequencer is
	 * selected.
	 */
	public void updateVolumeBar(KeyboardPanel panel) {
		if (panel != null) {
			try {
				Sequencer unit = this.activeTrack;
				if (unit != null && unit.type == 1) {
					TrackBase item = ((SynthVoice3) unit.pattern).engine3;
					AudioSource source = (AudioSource) item.settings;
					if (batching) {
						byte value = readUnitByte(60, item, unit);
						// -128 means no value is stored for this page, so the source's own value is shown
						panel.wheelTwo.setProgress(value == -128 ? (int) source.getParameter(60) : (int) value);
						return;
					}
					panel.wheelTwo.setProgress(source.getParameter(60));
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

    // The hold timer fired: the press held long enough to count as a long press
    public void onHoldTick() {
        holdTaskTicker = null;
        holdPending = false;
        mIsLongPress = true;
    }

    // The step panel marks step as the one being played; highlightStep and scrollToStep follow
    // while enabled
    public void updateStep(int step) {
        EditPanel panel = stepPanel;
        if (panel != null) {
            panel.showStep(step);
        }
    }

    // Only the step cell of step is lit as playing
    public void highlightStep(int step) {
        Channel[] cells = instrumentSlots;
        if (cells != null) {
            for (int j = 0; j < cells.length; j++) {
                cells[j].setPlaying(j == step);
            }
        }
    }

    // The visible page follows the step, as in onTrackParam with follow playback
    public void scrollToStep(int step) {
        selectPage(step, false);
    }

    // Synth channel solo (id 91); only a value of exactly 1 switches it on
    public void setToggle(int unit, byte value) {
        Sequencer voice = synthTracks[unit];
        voice.soloed = value == 1;
        voice.refresh();
    }

    // Synth channel mute (id 92), as setTrackMute does for the sample channels
    public void setMuteState(int unit, byte value) {
        Sequencer voice = synthTracks[unit];
        voice.muted = value == 1;
        voice.refresh();
    }

    // Sample fill-in mode (id 13)
    public void setSlotState(int track, byte value) {
        setUnitByte(track, value, -1);
    }

    // Sample channel solo (id 28)
    public void setValueAndUpdate(int track, byte value) {
        setTrackSolo(track, value == 1, -1);
    }

    // Sample channel mute (id 29)
    public void setSlotLevel(int track, byte value) {
        setTrackMute(track, value == 1, -1);
    }

    // Global id 0, the FX chain: a setting of the fx track (type 2) itself, not of one of its effects
    public void setPitchCorrection(int index, byte value) {
        Sequencer fx = queueTrack;
        ((FxPattern) fx.pattern).patternTrack.patternData.setParameter(index, value);
        fx.markEdited();
    }

    /**
     * Cancels the meter refresh timer of startFastTimer and nulls the field so it can be started
     * again.
     */
    public synchronized void stopRefresh() {
        PeriodicTimer timer = meterTimer;
        if (timer != null) {
            timer.cancel();
            meterTimer = null;
        }
    }

    public void setUnitMuted(int unit, boolean muted) {
        setTrackMute(unit, muted, -1);
    }

    // The pitch wheel (centre 100) shows parameter 41, the bend of the selected voice
    public void updateProgressBar(KeyboardPanel panel) {
        if (panel != null) {
            try {
                Sequencer unit = this.activeTrack;
                if (unit != null && unit.type == 1) {
                    AudioSource source = (AudioSource) ((SynthVoice3) unit.pattern).engine3.settings;
                    panel.wheelOne.setProgress(source.getParameter(41) + 100);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    // The label of the parameter 60 wheel (see updateVolumeBar) shows the selected voice's value
    public void updateFaderLabel(KeyboardPanel panel) {
        if (panel != null) {
            try {
                Sequencer unit = this.activeTrack;
                if (unit != null && unit.type == 1) {
                    AudioSource source = (AudioSource) ((SynthVoice3) unit.pattern).engine3.settings;
                    panel.wheelTwo.setLabel(FormatUtils.format((int) source.getParameter(60)));
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    // Performance note 84, Reset Solo: every solo goes off (unmuteAll does the same for mutes).
    // Sample channel solos go through applySolo, as in setTrackSolo.
    public void fillBank() {
        for (int i = 0; i < audioTracks.length; i++) {
            applySolo(i, false);
        }
        for (Sequencer track : synthTracks) {
            track.soloed = false;
        }
    }

    // The followed playback has ended: its pending runnable is not polled again
    public void finishPlayback() {
        pendingRunnable = null;
    }


	public void stopDispatchers(int index, int type, boolean flag) {
		Dispatcher[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						Dispatcher button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					Dispatcher button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Points the page offset at a stored bank and, unless linked, copies every stored value of
	 * that bank into the live model and sends it on. A bank beyond the model's lastValue falls
	 * back to 0; for example, with lastValue 2, bank 2 becomes 0. If the bank is unchanged and
	 * force is false, nothing else happens.
	 */
	public void applyValueChange(int bank, boolean force) {
		Sequencer select = activeTrack;
		int itemIndex = getPreviousIndex();
		int activeTrack = getSelectedIndex();

		if (select == null) {
			pageOffset = 0;
			return;
		}

		int tempBank = pageOffset;
		ModulationController page = select.pattern;
		if (page.lastValue < bank + 1) {
			bank = 0;
		}

		pageOffset = bank;
		// The offset is stored before this early return, so the clamped bank is kept even when
		// nothing is resent.
		if (tempBank == bank && !force) {
			return;
		}

		// When linked, the live values are left alone, but the refresh calls at the end still run.
		if (!linked) {
			// -128 (and -32640 for short values) marks a value that is not stored for this page
			switch (itemIndex) {
			case 0: {
				NoteTrack track = ((ChannelSection) page).module;
				int count = track.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, track, select);
					if (value != -128) {
						// Slot 15 holds the accent, which lives outside the values list, matching
						// setItemAccent.
						if (sample == 15) {
							track.lastOutput = value;
						} else {
							track.settings.setParameter(sample, value);
						}

						// Slot 14 is stored but never sent as pitch.
						if (sample != 14) {
							select.sendPitch(activeTrack, sample, value, -1, -1, false);
						}
					}
				}
				break;
			}
			case 1: {
				PatchController patch = ((SynthVoice3) page).engine3;
				int count = patch.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, patch, select);
					if (value != -128) {
						patch.settings.setParameter(sample, value);
						select.sendBreath(activeTrack, sample, value, -1, -1, false);
					}
				}
				break;
			}
			case 2: {
				FxPattern carrier = (FxPattern) page;
				NoteTrack2[] tracks = carrier.fxTracks;
				int trackCount = tracks.length;

				for (int group = 0; group < trackCount; group++) {
					NoteTrack2 track = tracks[group];
					int count = track.cellSize;

					for (int sample = 0; sample < count; sample++) {
						byte value = readUnitByte(sample, track, select);
						if (value != -128) {
							track.host.setEffectParam(sample, value);
							select.sendKeyPressure(sample, value, group, -1, -1);
						}
					}
				}

				PatternTrack pattern = carrier.patternTrack;
				int count = pattern.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, pattern, select);
					if (value != -128) {
						pattern.patternData.setParameter(sample, value);
						select.sendPitchBend(sample, value, -1, -1);
					}
				}
				break;
			}
			case 3: {
				ChannelGroupRenderer renderer = (ChannelGroupRenderer) page;
				NoteTrack2[] groups = renderer.tracks;
				int groupCount = groups.length;

				for (int group = 0; group < groupCount; group++) {
					NoteTrack2 track = groups[group];
					int count = track.cellSize;

					for (int sample = 0; sample < count; sample++) {
						byte value = readUnitByte(sample, track, select);
						if (value != -128) {
							track.host.setEffectParam(sample, value);
							select.sendExpression(sample, value, group, -1, -1);
						}
					}
				}

				SequenceTrackPlayer player = renderer.player;
				int count = player.cellSize;

				for (int sample = 0; sample < count; sample++) {
					byte value = readUnitByte(sample, player, select);
					if (value != -128) {
						player.params.setParameter(sample, value);
						select.sendModulation(sample, value, -1, -1);
					}
				}
				break;
			}
			case 4: {
				TileGrid engine = ((EngineAdapter) page).engine;
				int count = engine.cellSize;

				// Only slot 0 is applied here, read as a short; every other slot of the engine is
				// skipped.
				for (int sample = 0; sample < count; sample++) {
					if (sample == 0) {
						short value = readUnitShort(0, engine, select);
						if (value != -32640) {
							setHiresParameter(0, value);
						}
					}
				}
				break;
			}
			}
		}

		onDeferredUpdate();
		onAfterResume();
		applyState(false);
	}

	public void setVoiceFlag(int index, byte value) {
		setVoiceFlag(index, value == 1, -1);
		refreshVoiceSlot(index);
	}

	/**
	 * Type 0 gives a section, 1 a voice, 2 the master; any other type gives null.
	 */
	public Sequencer getUnit(int index, int type) {
		switch (type) {
		case 0:
			return audioTracks[index];
		case 1:
			return synthTracks[index];
		case 2:
			return recordTrack;
		default:
			return null;
		}
	}

	public void refreshPanels() {
		refreshSwitches();
		refreshMeters();
		refreshCells();
		refreshHeadStates();
		refreshBanks();
		updateSlotViews();
	}

	public void refreshHeadStates() {
		if (heads != null) {
			try {
				Sequencer unit = this.activeTrack;
				if (unit != null && unit.type == 0) {
					unit.getWidth();
					ControlSlot head = heads[0];
					throw null;
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadLevels(int index, int type) {
		Dispatcher[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						Dispatcher button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					Dispatcher button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	public void setItemState(int index, int state) {
		// Out-of-range voice or entry indexes are ignored without error.
		if (ActionFlags.voiceCount > index && state >= 0 && state < ActionFlags.entryCount) {
			Sequencer page = synthTracks[index];
			page.queuePatternToggle(state, true, false);
			if (page.playing) {
				stopDispatchers(index, 1, false);
			}
			applyPageSelection(index, 1);
		}
	}

	/**
	 * In batching mode the value is written into the sample at the active voice and page offset.
	 * When linked, it is only recorded, and the live value and outputs are left untouched.
	 */
	public void setItemValue(int index, int type, byte value, boolean live, int channel) {
		Sequencer page = audioTracks[index];
		NoteTrack patch1 = ((ChannelSection) page.pattern).module;
		if (batching) {
			page.writeByteParam(patch1, type, value, activeVoice, pageOffset, AppSettings.recordMode != 0);
			if (!linked) {
				patch1.settings.setParameter(type, value);
				if (channel != -1) {
					page.sendVibrato(index, channel, value, -1, -1, false);
					// Types 2 and 27 also send a sustain on the control mapped for this section.
					if (type == 2 || type == 27) {
						page.sendSustain(ParamIdTable.getTrackMixParamId(type, index), value, -1, -1, false);
					}
				}
			}
		} else {
			// Outside batching the live value always changes; a sample is written only when linked
			// with echo on.
			if (linked && echoEnabled) {
				page.recordByteParam(patch1, type, value, live);
			}
			patch1.settings.setParameter(type, value);
			if (channel != -1) {
				page.sendVibrato(index, channel, value, -1, -1, false);
				if (type == 2 || type == 27) {
					page.sendSustain(ParamIdTable.getTrackMixParamId(type, index), value, -1, -1, false);
				}
			}
		}

		// Every path marks the end reached, even when nothing was sent.
		page.markEdited();
	}

	public ValueBank getBank(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) audioTracks[index].pattern).module.settings.currentBank;
		case 1:
			return ((SynthVoice3) synthTracks[index].pattern).engine3.settings.currentBank;
		case 2:
			// The master uses its base bank; sections and voices use their current bank.
			return ((ChannelGroupRenderer) recordTrack.pattern).player.params.baseBank;
		default:
			return null;
		}
	}

	/**
	 * The master meter (type 2) is never updated here. Other meters update only when they show the
	 * same unit index.
	 */
	public void syncMeterState(int index, int type) {
		MeterPanelView meter = effectCache[type];
		if (meter != null && type != 2) {
			try {
				if (meter.selectedIndex == index) {
					meter.setChecked(getUnit(index, type).enabled);
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updateHighlight() {
		if (this.heads != null) {
			try {
				Sequencer unit = this.activeTrack;
				if (unit != null && unit.type == 0) {
					NoteSlot[] slots = ((ChannelSection) unit.pattern).module.cells[activeVoice];
					int width = unit.getWidth();
					ControlSlot[] heads = this.heads;
					boolean dirty = this.dirtyFlag;
					if (width > 0) {
						NoteSlot slot = slots[0];
						byte marker = slot.markers[14];
						if (dirty) {
							boolean done = slot.done;
						}
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadColors(int index, int type) {
		Dispatcher[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						Dispatcher button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					Dispatcher button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Replaces the level arrays with new ones sized by the current section and voice counts, so
	 * references held to the old arrays no longer change.
	 */
	public void resetLevels(int level, boolean refresh) {
		int sectionCount = ActionFlags.sectionCount;
		int voiceCount = ActionFlags.voiceCount;
		int[] levels = sectionLevels = new int[sectionCount];
		for (int i = 0; i < sectionCount; i++) {
			levels[i] = level;
		}
		int[] levels2 = voiceLevels = new int[voiceCount];
		for (int i = 0; i < voiceCount; i++) {
			levels2[i] = level;
		}
		masterLevel = level;
		auxLevel = level;
		fxLevel = level;
		if (refresh) {
			refreshLevels();
			refreshLevelViews();
		}
	}

	@Override
	public void onChange(int trackId, byte value, boolean filterAlias, boolean pageVisible) {
		// The lit state is true for a note-on alias or while the voice still has active notes.
		if (pageVisible || AppSettings.showActivity) {
			Sequencer voice = synthTracks[trackId];
			boolean lit;
			if (!filterAlias && !((AudioSource) ((SynthVoice3) voice.pattern).engine3.settings).isSounding()) {
				lit = false;
			} else {
				lit = true;
			}

			Dispatcher[] buttons = dispatchers;
			if (buttons != null && modeFlag == 1) {
				try {
					int first = modeIndex * 6;
					if (trackId >= first && trackId <= first + 5) {
						Dispatcher button = buttons[trackId - first];
						throw null;
					}
				} catch (RuntimeException ignored) {
				}
			}

			ChannelStrip[] highlight = this.keyStatesHighlight;
			// Only the first 12 voices have key, envelope and timer buttons.
			if (highlight != null && trackId >= 0 && trackId < 12) {
				try {
					highlight[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			ChannelStrip[] envelopes = this.auxEnvelopes;
			if (envelopes != null && trackId >= 0 && trackId < 12) {
				try {
					envelopes[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			ChannelStrip[] keys = keyStates;
			if (keys != null && trackId >= 0 && trackId < 12) {
				try {
					keys[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}

			ChannelStrip[] timers = delayTimers;
			if (timers != null && trackId >= 0 && trackId < 12) {
				try {
					timers[trackId].setLit(lit);
				} catch (RuntimeException ignored) {
				}
			}
		}

		if (pageVisible || AppSettings.showLevels) {
			Sequencer voice = synthTracks[trackId];
			long time;
			// Events on a visible page use time 0; others are stamped with getTimestamp.
			if (pageVisible) {
				time = 0L;
			} else {
				time = getFrameCountA();
			}

			// Only the selected voice feeds the three panels.
			if (voice == activeTrack) {
				KeyboardPanel panel = leftPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}

				panel = bottomPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}

				panel = rightPanelState;
				if (panel != null) {
					try {
						if (filterAlias) {
							panel.noteOn(value, time);
						} else {
							panel.noteOff(value, time);
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Same flow as setItemValue, for slot 15, which is kept in the track's accent field.
	 */
	public void setItemAccent(int index, byte value, boolean live, int channel) {
		Sequencer page = audioTracks[index];
		NoteTrack track = ((ChannelSection) page.pattern).module;
		if (batching) {
			page.writeByteParam(track, 15, value, activeVoice, pageOffset, AppSettings.recordMode != 0);
			if (!linked) {
				track.lastOutput = value;
				if (channel != -1) {
					page.sendVibrato(index, channel, value, -1, -1, false);
				}
			}
		} else {
			if (linked && echoEnabled) {
				page.recordByteParam(track, 15, value, live);
			}
			track.lastOutput = value;
			if (channel != -1) {
				page.sendVibrato(index, channel, value, -1, -1, false);
			}
		}

		page.markEdited();
	}

	public SequencerParamHolder getParams(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) audioTracks[index].pattern).module.settings;
		case 1:
			return ((SynthVoice3) synthTracks[index].pattern).engine3.settings;
		case 2:
			return ((ChannelGroupRenderer) recordTrack.pattern).player.params;
		default:
			return null;
		}
	}

	public void resetLayout() {
	}

	public void updateOverlay() {
		if (this.heads != null) {
			try {
				Sequencer unit = this.activeTrack;
				if (unit != null && unit.type == 0) {
					NoteSlot[] slots = ((ChannelSection) unit.pattern).module.cells[activeVoice];
					int width = unit.getWidth();
					ControlSlot[] heads = this.heads;
					boolean dirty = this.dirtyFlag;
					if (width > 0) {
						if (dirty) {
							boolean done = slots[0].done;
						}
						byte marker = slots[0].markers[14];
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void updatePadLabels(int index, int type) {
		Dispatcher[] buttons = dispatchers;
		if (buttons != null) {
			RuntimeException error;
			if (type != 0) {
				if (type == 1) {
					try {
						Dispatcher button = buttons[0];
						throw null;
					} catch (RuntimeException e) {
						error = e;
					}
				}
			} else {
				try {
					Dispatcher button = buttons[0];
					throw null;
				} catch (RuntimeException e) {
					error = e;
				}
			}
		}
	}

	/**
	 * Selects a voice row of the selected page with wrap-around. With a height of 4, index -1
	 * becomes 3 and index 4 becomes 0. Selecting the current row does nothing.
	 */
	public void selectPage(int index, boolean follow) {
		Sequencer page = activeTrack;
		getPreviousIndex();
		getSelectedIndex();

		if (page == null) {
			activeVoice = 0;
			return;
		}

		int old = activeVoice;
		int active = page.getHeight();
		active--;
		if (index < 0) {
			index = active;
		} else if (index > active) {
			index = 0;
		}

		if (old != index) {
			if (follow && AppSettings.syncSegments) {
				// When segment and track differ, the segment one below the row is chosen.
				if (page.bar != page.displayedBar) {
					page.setBar(index - 1);
				} else {
					page.setBar(index);
				}
			}

			activeVoice = index;
			ActionFlags.setVoice(index);
			if (DeviceSetup.layoutMode != 1) {
				updateKeySlots();
				onDeferredUpdate();
			}

			EditPanel renderer = bandRenderer;
			if (renderer != null) {
				renderer.select(activeVoice, false, ActionFlags.smoothScroll);
				updateHighlight();
			}

			EditPanel bank = bankB;
			if (bank != null) {
				bank.select(activeVoice, false, ActionFlags.smoothScroll);
				updateNoteLabels();
			}

			// applyValueChange with force true already calls onAfterResume, so this returns to
			// avoid a second call.
			if (batching) {
				applyValueChange(pageOffset, true);
				return;
			}
			onAfterResume();
		}
	}

	@Override
	public void selectTrackSlot(int track, int bank) {
		super.selectTrackSlot(track, bank);
		Sequencer page = activeTrack;
		if (batching) {
			setPlaying(false);
		}
		selectTrackAt(page, page.displayedBar);
		if (!AppSettings.syncSegments) {
			selectPage(0, false);
		}
	}

	public void setUnitFlag(int index, boolean flag, int channel) {
		Sequencer page = audioTracks[index];
		((ChannelSection) page.pattern).module.locked = flag;
		if (channel != -1) {
			page.sendVibrato(index, channel, (byte) (flag ? 1 : 0), -1, -1, false);
		}
		page.markEdited();
	}

	public Sequencer getUnitAt(int index, int type) {
		switch (type) {
		case 0:
			return audioTracks[index];
		case 1:
			return synthTracks[index];
		case 2:
			return recordTrack;
		default:
			return null;
		}
	}

	public void refreshVolume() {
		updateVolumeDisplay(true, true);
	}

	public void updateDisplay() {
		if (this.heads != null) {
			try {
				Sequencer unit = this.activeTrack;
				if (unit != null && unit.type == 0) {
					unit.getWidth();
					ControlSlot[] heads = this.heads;
					if (heads.length > 0) {
						ControlSlot head = heads[0];
						throw null;
					}
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	public void refreshSwitch(int index) {
		SwitchView[] views = this.switchViews;
		if (views != null) {
			try {
				int slot;
				// In the upper half the switches show sections 12-23; for example, section 15 maps
				// to switch 3.
				if (rowHalf == 1) {
					slot = index - 12;
				} else {
					slot = index;
				}
				if (slot >= 0 && slot < 12 && index >= 0 && index < ActionFlags.sectionCount) {
					Sequencer section = audioTracks[index];
					SwitchView view = views[slot];
					boolean active = section.enabled;
					throw null;
				}
			} catch (RuntimeException ignored) {
			}
		}
	}

	/**
	 * Clamps the level to 0-7 and acts only when the clamped value differs from the current one.
	 */
	public void setLevelIndex(int level, boolean refresh) {
		int old = this.levelIndex;
		if (level < 0) {
			level = 0;
		} else if (level > 7) {
			level = 7;
		}
		if (old != level) {
			this.levelIndex = level;
			if (DeviceSetup.layoutMode == 1) {
				updateKeySlots();
			}
			if (refresh) {
				onDeferredUpdate();
				updateOverlay();
			}
		}
	}

	public void onMessage(MessageSource source, int type, byte[] data) {
	}

	@Override
	public void sendEvent(MidiAddress first, MidiAddress second, int type, int data1, int data2) {
		MidiOutputBase output = midiOutput;
		if (output != null && isPanelReady()) {
			// types from 100 up are not sent to the targets
			if (type >= 100) {
				onTransportCommand(type);
				return;
			}
			boolean sent = false;
			if (first != null) {
				if (first.isOpen()) {
					switch (type) {
					case 0:
						output.onLevelChange(first.getResolvedGroup(), first.key, data1, data2);
						break;
					case 1:
						// Note off is always sent with velocity 0, whatever data2 holds.
						output.onRangeChange(first.getResolvedGroup(), first.key, data1, 0);
						break;
					case 2:
						output.onTick(first.getResolvedGroup(), first.key, data1, data2, 50L);
						break;
					case 3:
						output.onReset(first.getResolvedGroup(), first.key, data1, data2);
						break;
					case 4:
						output.onToggle(first.getResolvedGroup(), first.key, data1);
						break;
					case 5:
						output.onPitchChange(first.getResolvedGroup(), first.key, data1);
						break;
					}
					sent = true;
				} else {
					sent = false;
				}
				// The second target is only tried when a first target is given. It is skipped when
				// it matches the first, so the same port and channel never gets the event twice.
				if (second != null && second.isOpen() && !second.isSame(first)) {
					switch (type) {
					case 0:
						output.onLevelChange(second.getResolvedGroup(), second.key, data1, data2);
						break;
					case 1:
						output.onRangeChange(second.getResolvedGroup(), second.key, data1, 0);
						break;
					case 2:
						output.onTick(second.getResolvedGroup(), second.key, data1, data2, 50L);
						break;
					case 3:
						output.onReset(second.getResolvedGroup(), second.key, data1, data2);
						break;
					case 4:
						output.onToggle(second.getResolvedGroup(), second.key, data1);
						break;
					case 5:
						output.onPitchChange(second.getResolvedGroup(), second.key, data1);
						break;
					}
					sent = true;
				}
			}
			// onEventSent runs only if at least one target was enabled.
			if (sent) {
				onEventSent();
			}
		}
	}

	public void setUnitByte(int index, byte mode, int channel) {
		Sequencer page = audioTracks[index];
		((ChannelSection) page.pattern).module.mode = mode;
		if (channel != -1) {
			page.sendVibrato(index, channel, mode, -1, -1, false);
		}
		page.markEdited();
	}

	public TileGrid getItem(int index, int type) {
		switch (type) {
		case 0:
			return ((ChannelSection) audioTracks[index].pattern).module;
		case 1:
			return ((SynthVoice3) synthTracks[index].pattern).engine3;
		case 2:
			return ((ChannelGroupRenderer) recordTrack.pattern).player;
		default:
			return null;
		}
	}
    public OctaveView patternOctaveView;
    public boolean follow;
    public OctaveView noteOctaveView;
    public ChannelStrip[] trackButtons;
    public SlotView[] slotViews;
    public KeyboardView keyboardView;
    public ChannelButton[] channelButtons;
    public ChannelButton[] channelLabels;
    public PanelButtons panelButtonsA;
    public ParamKnob[] paramKnobs;
    public PanelButtons panelButtonsB;
    public PanelButtons panelButtonsC;
    public ChannelButton[] channelToggles;
    public Controller controller;
    public StatusView statusView;
    public RowView[] rowViews;
    public int activeRow;
    public Keypad keypad;
    public ChannelStrip[] trackButtonsB = null;
    public ChannelStrip[] trackButtonsC = null;
    public boolean stepGating = false;
    public int noteOctave = 4;
    public int patternOctave = 4;
    public boolean autoMode = false;
    public int savedPatternOctave = 4;
    public int channelPage = 0;
    public int currentBank = 0;
    public boolean editMode = false;
    public byte touchColumnDown = -1;
    public Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The row is read at run time, not at post time.
            int iRow = ControlPanel2.this.activeRow;
            ControlPanel2.this.updateSlotData(iRow);
            ControlPanel2 c = ControlPanel2.this;
            // The flag and second-data updates and the deferred refresh happen only while armed.
            // updateSlotData always runs.
            if (c.armed) {
                c.updateSlotFlags(iRow);
                ControlPanel2.this.updateSlotData2(iRow);
                ControlPanel2.this.onDeferredUpdate();
            }
        }
    };
    public Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.updateWidgets();
        }
    };

    public void updateVolumeDisplay(boolean slot, boolean time) {
        if (this.controller != null) {
            try {
                if (automationMode) {
                    Sequencer track = masterTrack;
                    short value = readUnitShort(0, ((EngineAdapter) track.pattern).engine, track);
                    float tempo;
                    // -32640 means the track holds no automated value
                    if (value == -32640) {
                        tempo = getTempo();
                    } else {
                        tempo = ShortFloatCodec.toFloat(value);
                    }
                    int setting = DeviceSetup.floatToSetting(tempo);
                    Controller tempoController = this.controller;
                    // The tempo controller is updated only when `time` is set. The -32640 check
                    // above falls back to the plain tempo.
                    if (tempoController != null && time) {
                        tempoController.setValue(tempo);
                        tempoController.seekBar.setProgress(setting);
                    }
                } else {
                    float tempo = getTempo();
                    int setting = DeviceSetup.floatToSetting(tempo);
                    Controller tempoController = this.controller;
                    if (tempoController != null && time) {
                        tempoController.setValue(tempo);
                        tempoController.seekBar.setProgress(setting);
                    }
                }
            } catch (RuntimeException e) {
            }
        }
        // The listener always gets the plain tempo, even in automation mode. Its errors are
        // swallowed, like the controller's.
        ToggleButtonController lw = this.listener;
        if (lw != null) {
            try {
                lw.setTempo(getTempo());
            } catch (RuntimeException e2) {
            }
        }
    }

    public void updateKnobs() {
        if (this.paramKnobs != null) {
            try {
                Sequencer selected = this.activeTrack;
                if (selected != null && selected.type == 0) {
                    selected.refresh();
                    ParamKnob[] knobs = this.paramKnobs;
                    if (knobs.length > 0) {
                        ParamKnob knob = knobs[0];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateChannelLabelTitle(int channel) {
        ChannelButton[] labels = this.channelLabels;
        if (labels != null) {
            try {
                int slot;
                // the second page shows channels 12 and up
                if (channelPage == 1) {
                    slot = channel - 12;
                } else {
                    slot = channel;
                }
                // The slot must be one of the 12 buttons on the current page, and the channel must
                // exist. For example, channel 14 on page 1 maps to slot 2.
                if (slot >= 0 && slot < 12 && channel >= 0 && channel < AppLimits.channelCount) {
                    TrackBase data = ((ChannelSection) audioTracks[channel].pattern).module;
                    ChannelButton button = labels[slot];
                    data.getDisplayName();
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void syncNoteOctave(boolean fromPattern) {
        Sequencer selected = this.activeTrack;
        if (selected != null && selected.type == 0) {
            ChannelSection section = (ChannelSection) selected.pattern;
            TrackBase data = section.module;
            byte note;
            // -128 means no note is stored, so the channel default is used
            if (fromPattern) {
                note = data.getRootNote(currentPattern, section.step, section.lastValue);
                // The pattern's root note is used when present. Otherwise the channel setting at
                // index 14 is used.
                if (note == -128) {
                    note = data.settings.getParameter(14);
                }
            } else if (automationMode) {
                note = readUnitByte(14, data, selected);
                if (note == -128) {
                    note = data.settings.getParameter(14);
                }
            } else {
                note = data.settings.getParameter(14);
            }
            // Integer division turns a MIDI note into an octave. For example, note 60 gives 60 /
            // 12 - 1 = 4.
            setNoteOctave(note / 12 - 1, false);
        }
    }

    @Override
    public void onProgramChange(Canvas2 device, int port, int status, int data) {
    }

    @Override
    public void onTransportCommand(int command) {
        MidiOutputBase output = midiOutput;
        // Nothing is sent unless an output exists, MIDI is enabled and the config has an output.
        if (output != null && isMidiEnabled() && Config.hasOutput()) {
            // MIDI real-time bytes: 248 clock, 250 start, 251 continue, 252 stop
            switch (command) {
                // A clock tick sends only the clock byte and leaves the transport buttons
                // unchanged.
                case 100:
                    output.onSelect(Config.outputPort, 248);
                    break;
                case 101:
                    // Timing is reset and a stop goes out before the start, so a receiver that is
                    // already running sees a stop first. The clock is synced only after the start
                    // has been sent.
                    resetTiming();
                    output.onSelect(Config.outputPort, 252);
                    output.onSelect(Config.outputPort, 250);
                    syncTempo();
                    updateTransportButtons();
                    return;
                case 102:
                    output.onSelect(Config.outputPort, 252);
                    updateTransportButtons();
                    return;
                case 103:
                    output.onSelect(Config.outputPort, 251);
                    updateTransportButtons();
                    return;
                default:
                    break;
            }
        }
    }

    public void setTrackMute(int channel, boolean muted, int cc) {
        Sequencer track = audioTracks[channel];
        track.muted = muted;
        // A cc of -1 means no control message is sent. The track is refreshed either way.
        if (cc != -1) {
            track.sendVibrato(channel, cc, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * kind 0 is a channel track, 1 a pattern track, 2 the fx track and 3 the master track. Any
     * other kind gives null, and index is used only for kinds 0 and 1.
     */
    public Sequencer getTrack(int index, int kind) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        return null;
                    }
                    return recordTrack;
                }
                return queueTrack;
            }
            return synthTracks[index];
        }
        return audioTracks[index];
    }

    public void refreshKeyboardView() {
        KeyboardView view = keyboardView;
        if (view != null) {
            try {
                // Mode 1 shows the note octave; any other mode shows the current pattern.
                if (DeviceSetup.keyboardMode == 1) {
                    view.update(noteOctave, true, AppLimits.keyboardLayout);
                    return;
                }
                view.update(currentPattern, false, AppLimits.keyboardLayout);
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateStepKnob() {
        if (this.paramKnobs != null) {
            try {
                Sequencer selected = this.activeTrack;
                if (selected != null && selected.type == 0) {
                    NoteSlot[] slots = ((ChannelSection) selected.pattern).module.cells[currentPattern];
                    int position = selected.getPeriodCount();
                    ParamKnob[] knobs = this.paramKnobs;
                    if (position > 0) {
                        ParamKnob knob = knobs[13];
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackButton(int index) {
        ChannelStrip[] buttons = trackButtons;
        // Only the first 12 tracks have buttons, and tracks past trackCount are skipped.
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    Sequencer track = synthTracks[index];
                    ChannelStrip button = buttons[index];
                    button.setTrackState(track.soloed, track.muted, track == activeTrack);
                    button.setKey(getTrackPosition(track));
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setPatternOctave(int octave, boolean notify) {
        int current = this.patternOctave;
        // The octave is clamped to 0..7. Nothing changes, including the saved octave and the view,
        // unless the clamped value differs from the current one.
        if (octave < 0) {
            octave = 0;
        } else if (octave > 7) {
            octave = 7;
        }
        if (current != octave) {
            this.patternOctave = octave;
            savedPatternOctave = octave;
            OctaveView view = patternOctaveView;
            if (view != null) {
                view.setOctave(octave);
            }
            // onOctaveChanged fires only when notify is set and the octave changed.
            if (notify) {
                onOctaveChanged();
            }
        }
    }

    public void setTrackValue(int channel, int index, byte value, int cc) {
        Sequencer track = audioTracks[channel];
        ((ChannelSection) track.pattern).module.settings.setParameter(index, value);
        if (cc != -1) {
            track.sendVibrato(channel, cc, value, -1, -1, false);
        }
        track.refresh();
    }

    /**
     * Uses the same kind numbering as getTrack. For kind 1 the parameters come from the pattern
     * data, not the model.
     */
    public Parameter[] getParameters(int index, int kind) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        return null;
                    }
                    return ((ChannelGroupRenderer) recordTrack.pattern).parameters;
                }
                return ((FxPattern) queueTrack.pattern).parameters;
            }
            return ((SynthVoice3) synthTracks[index].pattern).parameters;
        }
        return ((ChannelSection) audioTracks[index].pattern).parameters;
    }

    public void refreshViews() {
        onRefreshViews(true);
    }

    public void updateSlotData2(int row) {
        ParamKnob[] knobs = this.paramKnobs;
        if (knobs != null) {
            try {
                Sequencer selected = this.activeTrack;
                if (selected != null && selected.type == 0) {
                    NoteSlot slot = ((ChannelSection) selected.pattern).module.cells[currentPattern][row];
                    ParamKnob knob = knobs[14];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackTitle(int index) {
        ChannelStrip[] buttons = trackButtons;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    TrackBase data = ((SynthVoice3) synthTracks[index].pattern).engine3;
                    buttons[index].setLabel(data.getDisplayName());
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void syncPatternOctave() {
        Sequencer selected = this.activeTrack;
        if (selected != null && selected.type == 1) {
            SynthVoice3 synthVoice3 = (SynthVoice3) selected.pattern;
            byte note = synthVoice3.engine3.firstValueAt(currentPattern, synthVoice3.step, synthVoice3.lastValue);
            if (note != -128) {
                // Note 60 gives octave 4. setPatternOctave clamps the result to 0..7, and a
                // missing note (-128) leaves the octave as it is.
                setPatternOctave(note / 12 - 1, false);
            }
        }
    }

    @Override
    public void onTimestamped(Canvas2 mh, int beatTick, int type, long timestamp) {
        if (isMidiEnabled() && Config.isInputPort(beatTick)) {
            switch (type) {
                case 248:
                    // The incoming clock is followed only when bit 0 of clockInFlags is set and
                    // the engine is not driving sync itself.
                    if ((AppLimits.midiClockData & 1) == 1 && !this.externalSync) {
                        // A zero timestamp means the event carried no time. System.nanoTime is
                        // used so that differences stay in nanoseconds, like the 2.5e9 constant
                        // below.
                        if (timestamp == 0L) {
                            timestamp = System.nanoTime();
                        }
                        // A gap of at least 500,000,000 ns (half a second) since lastSampleTime
                        // triggers scheduleTimeout. This check runs before the window counting.
                        if (timestamp - this.lastSampleTime >= 500000000L) {
                            scheduleTimeout(timestamp);
                        }
                        int count = this.lastTrack;
                        // -1 means no reference clock has been seen yet. The first clock only
                        // records its time and starts the count at 1.
                        if (count == -1) {
                            this.lastPollTime = timestamp;
                            this.lastTrack = 1;
                            return;
                        }
                        int ticks = this.defaultLevel;
                        if (count == ticks) {
                            // The interval is averaged over the whole window of `ticks` clocks,
                            // not taken from a single clock pair. This keeps the jitter of one
                            // message out of the tempo.
                            long timeBetweenReads = (timestamp - this.lastPollTime) / ticks;
                            this.lastPollTime = timestamp;
                            this.lastTrack = 1;
                            // 24 clocks per quarter note: 60e9 ns / 24 = 2.5e9
                            float fiVal = (float) ((int) ((this.bpm = AppLimits.smooth(2.5E09 / timeBetweenReads, this.bpm)) * 10.0 + 0.5) / 10.0);
                            // The next window is sized from the new tempo. At 120 bpm it is 0.2 *
                            // 120 = 24 clocks (one quarter note), and at 60 bpm it is 12 clocks.
                            this.defaultLevel = (int) (0.2F * fiVal);
                            float diff = getTempo() - fiVal;
                            // Any difference at all from the current tempo applies the new value
                            // and refreshes the display.
                            if ((diff < 0.0F ? -diff : diff) > 0.0F) {
                                setTempo(fiVal);
                                refreshVolume();
                                return;
                            }
                            break;
                        }
                        // Clocks inside the window only advance the count, and the tempo is left
                        // alone.
                        this.lastTrack = count + 1;
                    }
                    break;
                case 250:
                    // Incoming start is followed only when bit 0 of transportInFlags is set, and
                    // the clock restarts only when clock input is followed too.
                    if ((AppLimits.midiStartStopContData & 1) == 1) {
                        stopInternal(false, false, true, false);
                        if ((AppLimits.midiClockData & 1) == 1) {
                            resetAndStart();
                        }
                        // With rewindOnStart, the layout is reset before the visibility change and
                        // the volume after it.
                        if (AppLimits.rewindOnStart) {
                            resetLayout();
                        }
                        startPlayback(false, false, true);
                        if (AppLimits.rewindOnStart) {
                            resetVolume();
                        }
                    }
                    // The status is refreshed even when the transport is not followed.
                    refreshStatus();
                    return;
                case 251:
                    if ((AppLimits.midiStartStopContData & 1) == 1) {
                        if ((AppLimits.midiClockData & 1) == 1) {
                            resetAndStart();
                        }
                        startPlayback(false, false, true);
                    }
                    refreshStatus();
                    return;
                case 252:
                    if ((AppLimits.midiStartStopContData & 1) == 1) {
                        if ((AppLimits.midiClockData & 1) == 1) {
                            resetSweep();
                        }
                        // A stop while playing ends playback; otherwise the unit is disabled.
                        if (playing) {
                            setPlaybackActive(false);
                            applyProgressState();
                        } else {
                            stopWithFlags(false, false, true);
                        }
                    }
                    refreshStatus();
                    return;
                default:
                    break;
            }
        }
    }

    public void setTrackLock(int channel, boolean locked, int cc) {
        Sequencer track = audioTracks[channel];
        ((ChannelSection) track.pattern).module.locked = locked;
        if (cc != -1) {
            track.sendVibrato(channel, cc, (byte) (locked ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * With no unit this returns -32640, the same value that marks "no automated value". Callers
     * then fall back to their default.
     */
    public short readUnitShort(int key, TileGrid item, Sequencer ux) {
        if (ux == null) {
            return -32640;
        }
        return ux.getShortParam(key, item, currentPattern, currentBank);
    }

    public void onRefreshViews(boolean full) {
    }

    public void updateSlotData(int row) {
        ParamKnob[] knobs = this.paramKnobs;
        if (knobs != null) {
            try {
                Sequencer selected = this.activeTrack;
                if (selected != null && selected.type == 0) {
                    NoteSlot slot = ((ChannelSection) selected.pattern).module.cells[currentPattern][row];
                    byte value = slot.markers[14];
                    if (stepGating) {
                        boolean slotActive = slot.flagged;
                    }
                    ParamKnob knob = knobs[0];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackButtonB(int index) {
        ChannelStrip[] buttons = this.trackButtonsB;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    Sequencer track = synthTracks[index];
                    ChannelStrip button = buttons[index];
                    button.setTrackState(track.soloed, track.muted, track == activeTrack);
                    button.setKey(getTrackPosition(track));
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setKeyboardMode(int mode, boolean refresh, boolean animate) {
        // Setting the current mode again does nothing. Switching to mode 1 first resyncs the note
        // octave from the channel settings, so the views that are refreshed next show it.
        if (mode != DeviceSetup.keyboardMode) {
            DeviceSetup.keyboardMode = mode;
            if (mode == 1) {
                syncNoteOctave(false);
            }
            refreshKeyboardMode();
            refreshKeyboardLabels();
            if (refresh) {
                onDeferredUpdate();
            }
            refreshKeyboardView();
            refreshKeyboardView();
        }
    }

    public void onLayoutSelected(int layout) {
        AppLimits.layout = layout;
        AppLimits.applyLayout(currentPattern);
        refreshChannelView();
    }

    @Override
    public void applyTempo(float tempo, boolean fromUser, boolean notify) {
        float previous = getTempo();
        // The tempo is read before the superclass call so that onTempoChanged fires only when the
        // tempo really changed and notify is set.
        super.applyTempo(tempo, fromUser, notify);
        if (previous != getTempo() && notify) {
            onTempoChanged();
        }
    }

    public void setTrackSolo(int channel, boolean soloed, int cc) {
        Sequencer track = audioTracks[channel];
        // The solo goes through applySolo instead of setting the field directly.
        applySolo(channel, soloed);
        if (cc != -1) {
            track.sendVibrato(channel, cc, (byte) (soloed ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * With no unit this returns -128, the "no value stored" marker that callers replace with the
     * channel setting.
     */
    public byte readUnitByte(int key, TileGrid item, Sequencer ux) {
        if (ux == null) {
            return -128;
        }
        return ux.getByteParam(key, item, currentPattern, currentBank);
    }

    public void updateChannelButtonStates() {
        if (channelButtons != null) {
            try {
                int count = AppLimits.channelCount;
                // Each page has 12 buttons, and on page 1 button i maps to channel i + 12. Buttons
                // past channelCount are skipped.
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        ChannelButton button = channelButtons[i];
                        boolean soloed = audioTracks[channel].soloed;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void postSlotUpdate(int row, View view) {
        // activeRow is stored before posting, and the runnable reads it only when it runs. A
        // second call before then replaces the row instead of queuing both.
        this.activeRow = row;
        view.post(mUpdateRunnable);
    }

    public void refreshTrackTitleB(int index) {
        ChannelStrip[] buttons = this.trackButtonsB;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    TrackBase data = ((SynthVoice3) synthTracks[index].pattern).engine3;
                    buttons[index].setLabel(data.getDisplayName());
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setSoundLoaded(boolean loaded) {
        if (loaded != soundLoaded) {
            // applySoundLoaded runs before the field is updated, so while it runs soundLoaded
            // still holds the old value. Repeating the same value does nothing.
            applySoundLoaded(loaded);
            soundLoaded = loaded;
        }
    }

    @Override
    public void onProgress(int event) {
        if (AblLinkManager.isLinkActive()) {
            // A pending stop takes priority over a pending seek and clears both flags. It acts
            // only while playing or paused; otherwise a pending seek jumps to songLength.
            if (stopPending && (playing || isPaused())) {
                stopNow();
                stopPending = false;
                seekPending = false;
            } else if (seekPending) {
                AblLinkManager.resetTimeline(songLength, 0);
                seekPending = false;
            }
            // The poll result is a bit set. Bit 0x10 triggers a tempo read, bit 0x10000 a
            // run-state check, and bit 0x100 a speed check.
            int changes = AblLinkManager.tick(event);
            if ((changes & 0x10) == 16) {
                setTempo(AblLinkManager.getTempo(), false);
                refreshVolume();
            }
            if ((changes & 0x10000) == 65536) {
                if (AblLinkManager.getIsPlaying() > 0) {
                    if (isStopped()) {
                        startPlayback(true, false, false);
                    }
                } else if (!isStopped()) {
                    stopWithFlags(false, true, false);
                }
            }
            double pos = AblLinkManager.getBeatTime();
            double duration = AblLinkManager.getPhase();
            if ((changes & 0x100) == 256) {
                double speed = AblLinkManager.getStep();
                // Zero speed while paused resets progress to -1 and the position to bar 0. Zero
                // speed while playing is passed on to syncPosition as a flag.
                if (speed == 0.0 && isPaused()) {
                    startPlayback(true, true, false);
                    setProgressLevel(-1);
                    updatePosition(0, 0.0F);
                } else if (playing) {
                    alignTo(pos, duration, speed == 0.0);
                }
            }
            // The stored position follows the engine only in engine-sync mode or while playing.
            if (externalSync || playing) {
                position = pos;
                float current = (float) pos;
                // progress is shown on a 0..128 scale
                setProgressLevel((int) (128.0F * current / (float) songLength));
                updatePosition(currentBar, current);
            }
        } else {
            // With the engine disconnected, the position is refreshed locally, and progress and
            // position are still updated while playing.
            AblLinkManager.disabledTick(event);
            if (playing) {
                refreshPosition();
                setProgressLevel((int) ((float) position * 128.0F / (float) songLength));
                updatePosition(currentBar, (float) position);
            }
        }
        if (playing) {
            updatePlayhead();
        }
    }

    /**
     * SequencerBase calls this after a tempo change with the beat length and the playhead's beat
     * offset: the stored position and the progress/position display follow the new timing, the
     * same way onProgress updates them while the link is off.
     */
    @Override
    public void renderPosition(double beatLength, double beatOffset) {
        position = beatOffset;
        setProgressLevel((int) ((float) position * 128.0F / (float) songLength));
        updatePosition(currentBar, (float) position);
    }

    @Override
    public void setMetronome(boolean enabled, boolean notify) {
        boolean previous = metronomeOn;
        // The state is captured before the superclass call. The metronome display is refreshed
        // only when it was switched off.
        super.setMetronome(enabled, notify);
        if (enabled != previous && !enabled) {
            refreshMetronome(true, false);
        }
    }

    public void setMasterValue(int index, byte value, int cc) {
        Sequencer master = recordTrack;
        ((ChannelGroupRenderer) master.pattern).player.params.setParameter(index, value);
        if (cc != -1) {
            // A value of -1 is sent as 0 on the CC.
            master.sendSustain(cc, value == -1 ? (byte) 0 : value, -1, -1, false);
        }
        master.refresh();
    }

    public void resetDisplay() {
        resetProgress();
        updateSlotViews();
    }

    public void updateChannelButtonTitles() {
        if (channelButtons != null) {
            try {
                int count = AppLimits.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        TrackBase data = ((ChannelSection) audioTracks[channel].pattern).module;
                        ChannelButton button = channelButtons[i];
                        data.getDisplayName();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateSlotFlags(int row) {
        ParamKnob[] knobs = this.paramKnobs;
        if (knobs != null) {
            try {
                Sequencer selected = this.activeTrack;
                if (selected != null && selected.type == 0) {
                    NoteSlot slot = ((ChannelSection) selected.pattern).module.cells[currentPattern][row];
                    ParamKnob knob = knobs[13];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateChannelToggleState(int channel) {
        ChannelButton[] toggles = this.channelToggles;
        if (toggles != null) {
            try {
                int slot;
                if (channelPage == 1) {
                    slot = channel - 12;
                } else {
                    slot = channel;
                }
                if (slot >= 0 && slot < 12 && channel >= 0 && channel < AppLimits.channelCount) {
                    Sequencer track = audioTracks[channel];
                    ChannelButton button = toggles[slot];
                    boolean soloed = track.soloed;
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setFollow(boolean enabled) {
        follow = enabled;
        ToggleButtonController lw = listener;
        if (lw != null) {
            lw.setFollow(enabled);
        }
    }

    public void setMasterControl(int index, byte value) {
        // The change is applied without recording and without a CC, then listeners are told.
        applyMasterControl(index, value, false, -1);
        onMasterChanged();
    }

    public void updateSlotViews() {
        try {
            SlotView[] views = slotViews;
            if (views != null) {
                SlotView view = views[0];
                throw null;
            }
            return;
        } catch (RuntimeException e) {
            return;
        }
    }

    public void updateChannelButtonPositions() {
        if (channelButtons != null) {
            try {
                int count = AppLimits.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        ChannelButton button = channelButtons[i];
                        getTrackPosition(audioTracks[channel]);
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateChannelLabelStates() {
        if (channelLabels != null) {
            try {
                int count = AppLimits.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        Sequencer track = audioTracks[channel];
                        ChannelButton label = channelLabels[i];
                        boolean soloed = track.soloed;
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void updateChannelToggleTitle(int channel) {
        ChannelButton[] toggles = this.channelToggles;
        if (toggles != null) {
            try {
                int slot;
                if (channelPage == 1) {
                    slot = channel - 12;
                } else {
                    slot = channel;
                }
                if (slot >= 0 && slot < 12 && channel >= 0 && channel < AppLimits.channelCount) {
                    TrackBase data = ((ChannelSection) audioTracks[channel].pattern).module;
                    ChannelButton button = toggles[slot];
                    data.getDisplayName();
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setLoopState(boolean enabled) {
        this.loopEnabled = enabled;
        ToggleButtonController lw = listener;
        if (lw != null) {
            lw.setLoop(enabled);
        }
    }

    public void applyMasterControl(int index, byte value, boolean record, int cc) {
        Sequencer master = recordTrack;
        ParameterSet controls = ((ChannelGroupRenderer) master.pattern).player;
        // In automation mode the value goes to automation first. It is stored and sent as a CC
        // only when not playing, so during playback only the automation changes.
        if (automationMode) {
            master.writeByteParam(controls, index, value, currentPattern, currentBank, DeviceSetup.recordMode != 0);
            if (!playing) {
                controls.params.setParameter(index, value);
                if (cc != -1) {
                    master.sendSustain(cc, value, -1, -1, false);
                }
            }
        } else {
            // Outside automation mode the value is recorded only while playing with record armed.
            // It is always stored and sent.
            if (playing && armed) {
                master.recordByteParam(controls, index, value, record);
            }
            controls.params.setParameter(index, value);
            if (cc != -1) {
                master.sendSustain(cc, value, -1, -1, false);
            }
        }
        master.refresh();
    }

    public void resetProgress() {
        // Progress ends at -1, the same level the engine path sets when playback is paused at zero
        // speed.
        setProgressLevel(1);
        setProgressLevel(-1);
    }

    public void clearExtras() {
    }

    public void updateChannelLabelTitles() {
        if (channelLabels != null) {
            try {
                int count = AppLimits.channelCount;
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (channelPage == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    if (channel < count) {
                        TrackBase data = ((ChannelSection) audioTracks[channel].pattern).module;
                        ChannelButton label = channelLabels[i];
                        data.getDisplayName();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackButtonC(int index) {
        ChannelStrip[] buttons = this.trackButtonsC;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    Sequencer track = synthTracks[index];
                    ChannelStrip button = buttons[index];
                    button.setTrackState(track.soloed, track.muted, track == activeTrack);
                    button.setKey(getTrackPosition(track));
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setAutomationMode(boolean enabled) {
        if (enabled != automationMode) {
            automationMode = enabled;
        }
        // The current bank is re-applied on every enable, even when automation mode was already on.
        if (enabled) {
            applyValueChange(currentBank, true);
        }
    }

    // State the pieces read but none declared. Transport of the engine-sync path: position and
    // length in beats, the bar shown, and a stop or seek waiting for the engine.
    public double position;
    public double songLength;
    public int currentBar;
    public boolean seekPending;
    public boolean stopPending;
    // Linked mode: edits also go to the linked engine; while syncing they are sent there first.
    public boolean linked;
    public boolean syncing;
    public boolean echoEnabled;
    public boolean isMuted;
    public boolean hasTempoOverride;
    public int tempoIndex;
    public int activeSlot;
    public int focusedVoice;
    public int saveParamId;

    // ProcessorListener: the MIDI output that sendEvent and onTransportCommand write to.
    @Override
    public void onAdded(MidiOutputBase trgProcessor) {
        midiOutput = trgProcessor;
    }

    @Override
    public void onRemoved(MidiOutputBase trgProcessor) {
        if (midiOutput == trgProcessor) {
            midiOutput = null;
        }
    }

    // Listener (the auto-clone dialogs' callback): no dialog is opened with this panel as its
    // listener, so there is nothing to apply.
    @Override
    public void onValue(int value) {
    }

    @Override
    public void onStart() {
    }

    // MIDI messages this panel does not use.
    @Override
    public void onPolyPressure(Canvas2 source, int port, int channel, int key, int pressure) {
    }

    @Override
    public void onChannelPressure(Canvas2 source, int port, int channel, int pressure) {
    }

    @Override
    public void onSysEx(Canvas2 source, int cable, byte[] data) {
    }

    @Override
    public void onSysExChunk(Canvas2 source, int cable, byte[] data) {
    }

    @Override
    public void onMiscFunction(Canvas2 source, int cable, int byte1, int byte2, int byte3) {
    }

    @Override
    public void onCableEvent(Canvas2 source, int cable, int byte1, int byte2, int byte3) {
    }

    // --- Targets of the MIDI control dispatcher (onControlChange and the performance notes) ---

    // Effect slot fx of a track's current pattern: insert FX of a drum or synth track, FX1..3 of
    // the fx track (type 2) or SUM FX1..2 of the type 3 track.
    public ParamEffect effectOf(Sequencer seq, int fx) {
        ModulationController pattern = seq.pattern;
        if (pattern instanceof AbstractRenderer) {
            return ((AbstractRenderer) pattern).engine.tracks[fx];
        }
        if (pattern instanceof FxPattern) {
            return ((FxPattern) pattern).fxTracks[fx];
        }
        return ((ChannelGroupRenderer) pattern).tracks[fx];
    }

    // choice 0..4 is Param1, Param2, Bypass, Param3, Param4 (ParamIdTable.getChannelFxParamId)
    public void setEffectValue(Sequencer seq, int fx, int choice, byte value) {
        effectOf(seq, fx).host.setParameter(choice, value);
        seq.markEdited();
    }

    // choice 0..4 is Sync, Envelope Follower, LFO on, LFO waveform, LFO invert
    public void setEffectMod(Sequencer seq, int fx, int choice, byte value) {
        effectOf(seq, fx).host.setStaticParameter(choice, value);
        seq.markEdited();
    }

    // The effect type: the slot loads effect number value
    public void setEffectType(Sequencer seq, int fx, byte value) {
        effectOf(seq, fx).loadIndex(value);
        seq.markEdited();
    }

    public void setSlotValue(int track, int fx, int choice, byte value) {
        setEffectValue(audioTracks[track], fx, choice, value);
    }

    public void setSlotIndex(int track, int fx, int choice, byte value) {
        setEffectMod(audioTracks[track], fx, choice, value);
    }

    public void setSlotKey(int track, int fx, byte value) {
        setEffectType(audioTracks[track], fx, value);
    }

    public void setChannelMode(int unit, int fx, byte value) {
        setEffectType(synthTracks[unit], fx, value);
    }

    // FX1..3 live on the type 2 track
    public void setSendValue(int fx, int choice, byte value) {
        setEffectValue(queueTrack, fx, choice, value);
    }

    public void setPanValue(int fx, int choice, byte value) {
        setEffectMod(queueTrack, fx, choice, value);
    }

    public void setOffsetValue(int fx, byte value) {
        setEffectType(queueTrack, fx, value);
    }

    // SUM FX1..2 live on the type 3 track
    public void setStepValue(int fx, int choice, byte value) {
        setEffectValue(recordTrack, fx, choice, value);
    }

    public void setStepByVelocity(int fx, int choice, byte value) {
        setEffectMod(recordTrack, fx, choice, value);
    }

    public void setPadAndRefresh(int fx, byte value) {
        setEffectType(recordTrack, fx, value);
    }

    // Performance notes 48..71: solo of drum track t flips
    public void redrawStepRange(int t) {
        toggleSolo(t, -1);
    }

    // Performance notes 85..108: mute of drum track t flips
    public void redrawFromStep(int t) {
        toggleMute(t, -1);
    }

    // --- MIDI input path: readiness, one-shot handler, note levels ---

    // MIDI events are handled only once the engine, session and event bus are up
    public boolean isAudioReady() {
        return ServiceHolder.isReady();
    }

    // The MIDI handler takes a single event: it is dropped before the event is passed on
    public void clearHandlers() {
        midiHandler = null;
    }

    // Mapping modes other than 0 keep the level inside the MIDI range
    public int clampLevel(int level) {
        if (level < 0) {
            return 0;
        }
        return level > 127 ? 127 : level;
    }

    // MIDI note-off for synth slot: its held note is released
    public void setPadState(int slot, byte note) {
        releasePadNote(slot, note, false);
    }

    // --- Drum notes. value is the hit's level; note (parameter 14) is left as it is at -128.
    // Sent notes play now (SequencerBase.setNoteValue); recorded ones are written into the
    // pattern at the playhead (Sequencer.recordDrumHit).

    public void sendInputNote(int index, byte value, boolean external) {
        sendNoteStepAt(index, value, external);
    }

    public void recordInputNote(int index, byte note, byte value, boolean external, boolean retrigger) {
        allTracks[index].recordDrumHit(note, value, external, retrigger);
    }

    public void sendPadNote(int index, byte value, boolean external, boolean retrigger) {
        setNoteValue(index, (byte) -128, value, external, retrigger);
    }

    public void recordPadNote(int index, byte value, boolean retrigger) {
        audioTracks[index].recordDrumHit((byte) -128, value, false, retrigger);
    }

    public void sendPadVelocityNote(int index, byte note, byte value, boolean external) {
        setNoteValue(index, note, value, external, false);
    }

    public void recordPadVelocityNote(int index, byte note, byte value, boolean external) {
        audioTracks[index].recordDrumHit(note, value, external, false);
    }

    // --- Panel refreshes (refreshPanels, resetLevels, selectPage) ---

    // Each section's switch; refreshSwitch skips sections outside the shown half.
    public void refreshSwitches() {
        int count = ActionFlags.sectionCount;
        for (int i = 0; i < count; i++) {
            refreshSwitch(i);
        }
    }

    // The cell rows show the units their controls point at.
    public void refreshCells() {
        ToggleSeekPanel[][] rows = cellRows;
        for (int row = 0; row < rows.length; row++) {
            if (rows[row] != null) {
                updateCells(false, row);
            }
        }
    }

    // The band and bank editors show the selected voice row, without scrolling.
    public void refreshBanks() {
        EditPanel renderer = bandRenderer;
        if (renderer != null) {
            renderer.select(activeVoice, false, false);
        }
        EditPanel bank = bankB;
        if (bank != null) {
            bank.select(activeVoice, false, false);
        }
    }

    // The meters are redrawn with the levels resetLevels has just set.
    public void refreshLevels() {
        updateMeters(masterLevel);
    }

    public void updateKeySlots() {
        updateKeyStates();
    }

    // The voice row follows the bar the selected track shows.
    public void selectTrackAt(Sequencer page, int bar) {
        selectPage(bar, false);
    }

    // The pads of the unit show the entry just queued.
    public void applyPageSelection(int index, int type) {
        updatePadColors(index, type);
        updatePadLabels(index, type);
    }

    // --- MIDI output and transport ---

    // Events go out only once every track is prepared (SequencerBase.initialize sets ready).
    public boolean isPanelReady() {
        return ready;
    }

    // The app's MIDI switch, the one the tracks' sends check too.
    public boolean isMidiEnabled() {
        return MidiSettings.outputEnabled;
    }

    // A start sent out begins on a fresh engine cycle; syncTempo resyncs after the start.
    public void resetTiming() {
        AudioEngine.restart();
    }

    // Hook after an event went out to a MIDI target.
    public void onEventSent() {
    }

    // Pausing stops the tracks where they are (stopFromThread leaves the engine paused); no MIDI
    // stop is sent, as the pause came from outside.
    public void setPlaybackActive(boolean active) {
        playing = active;
        if (!active) {
            stopFromThread(false);
        }
    }

    // The transport controller shows the run state (refreshTransport).
    public void updateTransportButtons() {
        refreshTransport();
    }

    // A stop asked for by the link: the engine stops and the stop goes out on MIDI.
    public void stopNow() {
        stopWithFlags(false, true, false);
    }

    // Song progress on a 0..128 scale, -1 for none.
    public int progressLevel = -1;

    public void setProgressLevel(int level) {
        progressLevel = level;
    }

    // The bar and position the transport shows (updateTime shows the stored ones again).
    public void updatePosition(int bar, float beat) {
        currentBar = bar;
        position = beat;
    }

    // While playing, the track and channel buttons follow their tracks' run state.
    public void updatePlayhead() {
        Handler h = this.uiHandler;
        if (h == null) {
            h = this.uiHandler = new Handler(android.os.Looper.getMainLooper());
        }
        h.post(refreshRunner);
    }

    // refreshRunner: the buttons show whether their tracks play or record.
    public void updateWidgets() {
        for (int i = 0; i < 12; i++) {
            refreshTrackButton(i);
            refreshTrackButtonB(i);
            refreshTrackButtonC(i);
        }
        updateChannelButtonPositions();
    }

    // The key look a track's button shows (ChannelStrip.setKey): 0 stopped, 1 playing, 2 recording.
    public int getTrackPosition(Sequencer track) {
        return resolveKey(track);
    }

    // --- Solo, sound, master ---

    // A soloed track is armed in the engine: while any track is armed only armed tracks are
    // heard (isAudible).
    public void applySolo(int channel, boolean soloed) {
        audioTracks[channel].soloed = soloed;
        setAudioTrackArmed(channel, soloed);
    }

    // A sound just loaded gets its settings onto the controls.
    public void applySoundLoaded(boolean loaded) {
        if (loaded) {
            refreshControls();
        }
    }

    // The master row of the cell controls shows the new value.
    public void onMasterChanged() {
        updateCells(true, 2);
    }

    // Metronome off: the click starts again from the first beat next time, and is silent now.
    public void refreshMetronome(boolean reset, boolean audible) {
        Metronome click = playbackEngine;
        if (click != null) {
            if (reset) {
                click.reset();
            }
            click.muted = !audible;
        }
    }

    // --- Keyboard octave and mode ---

    // Same rules as setPatternOctave, for the note octave of keyboard mode 1.
    public void setNoteOctave(int octave, boolean notify) {
        int current = this.noteOctave;
        if (octave < 0) {
            octave = 0;
        } else if (octave > 7) {
            octave = 7;
        }
        if (current != octave) {
            this.noteOctave = octave;
            OctaveView view = noteOctaveView;
            if (view != null) {
                view.setOctave(octave);
            }
            if (notify) {
                onOctaveChanged();
            }
        }
    }

    public void onOctaveChanged() {
        refreshKeyboardLabels();
        refreshKeyboardView();
    }

    // Both octave views show their octaves.
    public void refreshKeyboardMode() {
        OctaveView view = noteOctaveView;
        if (view != null) {
            view.setOctave(noteOctave);
        }
        view = patternOctaveView;
        if (view != null) {
            view.setOctave(patternOctave);
        }
    }

    // The keyboard panels label their keys with the octave the keyboard plays: the note octave in
    // mode 1, the pattern octave otherwise.
    public void refreshKeyboardLabels() {
        int octave = DeviceSetup.keyboardMode == 1 ? noteOctave : patternOctave;
        KeyboardPanel[] panels = {leftPanelState, bottomPanelState, rightPanelState};
        for (KeyboardPanel panel : panels) {
            if (panel != null) {
                try {
                    panel.setOctave(octave);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    // After a layout change the channel buttons and labels are redrawn.
    public void refreshChannelView() {
        updateChannelButtonStates();
        updateChannelButtonTitles();
        updateChannelButtonPositions();
        updateChannelLabelStates();
        updateChannelLabelTitles();
    }
    // members for outside callers (ProcessorAdapter, GprdBaseActivity)
    // Path of the open project file, kept with songName across autosaves (null when unsaved)
    public String projectPath;
    // Set while playback is to go on in the background: onStart then drops pending URIs and the
    // next onStop closes the engine
    public boolean backgroundActive;

    public boolean isBackgroundActive() {
        return backgroundActive;
    }
}
