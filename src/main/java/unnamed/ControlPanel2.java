package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
    public static final int[] stepIndexTableA = {0, 1, 2, 3, 4};
    public static final int[] filterModes = {0, 1, 2, 3, 4};
    public static final int[] envelopeModes = {0, 1, 2, 3, 4};
    public static final int[] lfoModes = {0, 1, 2, 3, 4};
    public static final int[] PROFILE_STEPS = {1, 2, 3};
    public static final int[] beatSizes = {1, 2, 3};
    public static final int[] sizeStepsC = {1, 2, 3};
    public static final int[] defaultSteps2 = {1, 2, 3};
    public static final float[] curveTable = MathTables2.CURVE_VALUES;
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
    public boolean holdActive;
    public RepeatingTimer mStop;
    public boolean loopEnabled;
    public boolean metronomeEnabled;
    public long lastUpdateTime;
    public boolean countInEnabled;
    public Handler uiHandler;
    public LayoutState layoutState;
    public PadDispatcher[] dispatchers;
    public int[] indexMap;
    public boolean tempoLocked;
    public int[] columnOffsets;
    public boolean overdub;
    public int rowCount;
    public int columnCount;
    public int activeVoice;
    public int pendingRow;
    public PanelButtons filterButtons;
    public AutoCloneHolder mainFader;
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
            ControlPanel2.this.updateMeters(false);
        }
    };
    public PeriodicTimer meterTimer = null;
    public boolean meterActive = false;
    public TickListener pollTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.pollState();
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
                        if (sequencer == null || sequencer.sequencerType != 0) {
                            return;
                        }
                        StepTrack track = (StepTrack) sequencer.track;
                        StepGrid grid = track.data;
                        StepCell[][] cells = grid.cells;
                        ControlPanel2 owner = ControlPanel2.this;
                        StepCell cell = cells[owner.activeVoice][row];
                        byte columnUp = owner.padColumnUp;
                        int i = 0;
                        // Press and release landed on the same pad
                        if (column == columnUp && row == owner.padRowUp) {
                            // This parameter is written whenever press and release match; clearing
                            // active/accent and resetting the cell only happens when the panel is
                            // enabled.
                            cell.params[14] = -128;
                            if (owner.enabled) {
                                cell.active = false;
                                cell.accent = false;
                                cell.reset();
                            }
                            // The per-cell update is pushed to the track only when
                            // AppLimits.flagsEnabled is set.
                            if (AppLimits.flagsEnabled) {
                                track.updateCell(ControlPanel2.this.activeVoice, row, AppLimits.flagsMask);
                            }
                            ControlPanel2.this.setNoteAndRefresh(row, view);
                        }
                        // Selected or pressed cells in the active voice are cleared whether or not
                        // press and release matched. Only the first getWidth() cells are visited.
                        int width = sequencer.getWidth();
                        StepCell[] voiceCells = grid.cells[ControlPanel2.this.activeVoice];
                        for (; i < width; i++) {
                            StepCell other = voiceCells[i];
                            if (other.selected || other.pressed) {
                                other.clearSelection();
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
                ControlPanel2.this.refreshSlotViews();
            }
        }
    };
    public Runnable deferredTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2.this.runDeferred();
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
                        if (sequencer == null || sequencer.sequencerType != 1) {
                            return;
                        }
                        NoteTrack track = (NoteTrack) sequencer.track;
                        StepGrid grid = track.data;
                        StepCell[][] cells = grid.cells;
                        ControlPanel2 owner = ControlPanel2.this;
                        StepCell cell = cells[owner.activeVoice][row];
                        // Press and release landed on the same note
                        if (note == owner.noteColumnUp && row == owner.noteRowUp) {
                            cell.applyNote(note);
                            if (AppLimits.flagsEnabled) {
                                track.updateCell(ControlPanel2.this.activeVoice, row, AppLimits.flagsMask);
                            }
                            ControlPanel2.this.onNoteReleased(note, view);
                        }
                        cell.releaseNote(note);
                        int width = sequencer.getWidth();
                        StepCell[] voiceCells = grid.cells[ControlPanel2.this.activeVoice];
                        for (int i = 0; i < width; i++) {
                            StepCell other = voiceCells[i];
                            if (other.isMarked()) {
                                other.clearSelection();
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
            ControlPanel2.this.refreshNoteView();
        }
    };
    public Runnable pendingNoteTask = new Runnable() {
        @Override
        public void run() {
            ControlPanel2 panel = ControlPanel2.this;
            panel.playPendingNote(panel.pendingNote);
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
            ControlPanel2.this.onLayoutDone();
            ControlPanel2.this.updateSamplePosition();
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
            ControlPanel2.this.updateSwitchStates();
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
            ControlPanel2.this.refreshStripNames();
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
    public TickListener onReset = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setTrackState(false);
            ControlPanel2.this.pendingTaskG = null;
        }
    };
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
            ControlPanel2.this.onTempoChanged2();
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
        return panel.activeSequencer;
    }

    public static Sequencer sequencerOfB(ControlPanel2 panel) {
        return panel.activeSequencer;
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
                panel.progress.setProgress(value);
                return;
            }
            panel.setChecked(value == 100 ? true : flag);
            return;
        }
        panel.setActive(value == 100 ? true : flag);
    }

    @Override
    public void setGlobalFlagR(boolean a, boolean b) {
        super.setGlobalFlagR(a, b);
    }

    public void setTrackValueAndRefresh(int index, byte value) {
        setSlotValue(index, value, -1);
        setSlotIndex(3);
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
                    boolean muted = sequencers[index].muted;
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
                        Sequencer sequencer = sequencers[note];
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
                    TrackData track = ((NoteTrack) sequencerSlots[slotIndex].track).data;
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
        boolean wasLinked = tempoLinked;
        super.setGlobalFlagT(a, b);
        if (a != wasLinked) {
            updateAfterTempoChange();
        }
    }

    public void setPadValueAndRefresh(int patternIndex, int track, byte value) {
        writeStepValue(patternIndex, track, value, false, -1);
        setSlotIndex2(3);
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
        reloadSelection();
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
                    TrackData track = ((StepTrack) sequencers[index].track).data;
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
        setSlotIndex(3);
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
                    Sequencer sequencer = sequencers[0];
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
            Sequencer sequencer = this.activeSequencer;
            if (sequencer != null && sequencer.sequencerType == 1) {
                AudioSource source = (AudioSource) ((NoteTrack) sequencer.track).data.settings;
                byte mode = source.getParam(26);
                int synced = source.getParam(27) == 1 ? 1 : 0;
                byte range = source.getParam(33);
                if ((mode != 5 || synced == 0) && range != 1 && range != 0) {
                    panel.primaryToggle.setOn(false);
                    return;
                }
                panel.primaryToggle.setOn(true);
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
                    Sequencer sequencer = sequencerSlots[index];
                    ChannelStrip strip = strips[index];
                    strip.setStatus(sequencer.muted, sequencer.soloed, sequencer == activeSequencer);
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
     * Reacts only when editMode actually changes. A muted, running panel is stopped; otherwise the
     * playhead is reset. The UI refreshes follow in both cases.
     */
    @Override
    public void setFlagF(boolean a, boolean b) {
        boolean previous = editMode;
        super.setFlagF(a, b);
        if (editMode != previous) {
            if (isMuted && isRunning()) {
                stopRunning();
            } else {
                resetPlayhead();
            }
            updateTrackUiDelayed();
            onPanelReset();
            refreshTransport();
        }
    }

    /**
     * Writes one step value into a pattern of currentSequencer; patternIndex must index
     * PatternSet.patterns. A sustainNote of -1 skips sendSustain, and refresh always runs last.
     */
    public void writeStepValue(int patternIndex, int step, byte value, boolean immediate, int sustainNote) {
        Sequencer sequencer = currentSequencer;
        Pattern pattern = ((PatternSet) sequencer.track).patterns[patternIndex];
        if (overdub) {
            // In overdub the step is always recorded with the current voice, channel and quantize
            // setting. The pattern note and sustain are applied only when not muted.
            sequencer.recordStep(pattern, step, value, activeVoice, recordChannel, RecordSettings.quantize);
            if (!isMuted) {
                pattern.steps.setNote(step, value);
                if (sustainNote != -1) {
                    sequencer.sendSustain(sustainNote, value, -1, -1, false);
                }
            }
        } else {
            // Outside overdub the step is auditioned only when muted and record-armed, but the
            // note is always written.
            if (isMuted && recordArmed) {
                sequencer.playStep(pattern, step, value, immediate);
            }
            pattern.steps.setNote(step, value);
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
        Sequencer sequencer = this.activeSequencer;
        if (sequencer != null && sequencer.sequencerType == 1) {
            PatternData data = ((NoteTrack) sequencer.track).data;
            int slot = this.selectedSlot;
            if (slot == -1) {
                return false;
            }
            return currentPattern != data.slots[slot].index;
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
            PadDispatcher[] pads = dispatchers;
            if (pads != null && modeFlag == 0) {
                try {
                    // Dispatchers are banked six per mode index; with modeIndex 2, steps 12 to 17
                    // map to pads[0] to pads[5]. Other steps skip this block, and so does any
                    // modeFlag other than 0.
                    int bankBase = modeIndex * 6;
                    if (step >= bankBase && step <= bankBase + 5) {
                        PadDispatcher pad = pads[step - bankBase];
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
            Sequencer sequencer = this.activeSequencer;
            if (sequencer != null && sequencer.sequencerType == 1) {
                AudioSource source = (AudioSource) ((NoteTrack) sequencer.track).data.settings;
                byte mode = source.getParam(29);
                int synced = source.getParam(30) == 1 ? 1 : 0;
                if (mode == 5 && synced != 0) {
                    panel.secondaryToggle.setOn(true);
                    return;
                }
                panel.secondaryToggle.setOn(false);
            }
        }
    }

    public void refreshSequencerKeys(int slotIndex) {
        ChannelStrip[] strips = channelStrips;
        if (strips != null && slotIndex >= 0 && slotIndex < 12 && slotIndex >= 0) {
            try {
                if (slotIndex < AppLimits.maxSlots) {
                    TrackData track = ((NoteTrack) sequencerSlots[slotIndex].track).data;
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
        Sequencer sequencer = currentSequencer;
        ((PatternSet) sequencer.track).patterns[patternIndex].steps.setValue(stepIndex, note);
        if (velocity != -1) {
            sequencer.sendSustain(velocity, note, -1, -1, false);
        }
        sequencer.refresh();
    }

    /**
     * Force stop counts only while the panel is not locked.
     */
    public boolean isForceStopActive() {
        return forceStop && !isLocked();
    }
}
