package unnamed;

import android.os.Handler;
import android.view.View;

public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
    public static final int[] defaultSteps2 = {1, 2, 3};
    public static final int[] sizeStepsC = {1, 2, 3};
    public static boolean active = true;
    public OctaveView patternOctaveView;
    public boolean follow;
    public Handler handler;
    public OctaveView noteOctaveView;
    public MidiOutput midiOutput;
    public TrackButton[] trackButtons;
    public long lastPollTime;
    public ToggleButtonController listener;
    public SlotView[] slotViews;
    public boolean automationMode;
    public int currentPattern;
    public KeyboardView keyboardView;
    public MeterView[] meters;
    public ChannelButton[] channelButtons;
    public ChannelButton[] channelLabels;
    public PanelButtons panelButtonsA;
    public ParamKnob[] paramKnobs;
    public PanelButtons panelButtonsB;
    public PanelButtons panelButtonsC;
    public LaneView[] laneViews;
    public ChannelButton[] channelToggles;
    public Controller controller;
    public StatusView statusView;
    public RowView[] rowViews;
    public int activeRow;
    public boolean loopEnabled;
    public Keypad keypad;
    public TrackButton[] trackButtonsB = null;
    public TrackButton[] trackButtonsC = null;
    public int pageOffset = 0;
    public boolean stepGating = false;
    public int noteOctave = 4;
    public int patternOctave = 4;
    public boolean autoMode = false;
    public int selectedSlot = -1;
    public int savedPatternOctave = 4;
    public int fadeSteps = 3;
    public int levelIndex = 4;
    public int countInBeats = 0;
    public int gridSize = 4;
    public int channelPage = 0;
    public int currentBank = 0;
    public boolean editMode = false;
    public TickListener hideAction = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setHighlightState(false);
        }
    };
    public int focusedSlot = -1;
    public byte touchColumnDown = -1;
    public View anchorView = null;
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
    public Runnable fullRefresher = new Runnable() {
        @Override
        public void run() {
            // The slot view is reset and its states cleared before the track keys, flags and
            // limits are reapplied.
            ControlPanel2.this.resetSlotView();
            ControlPanel2.this.clearSlotStates();
            ControlPanel2.this.updateTrackKeys();
            ControlPanel2.this.updateFlags();
            ControlPanel2.this.applyLimits2(true);
        }
    };
    public RepeatingTimer activeTask = null;
    public TickListener clearHandler = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.resetVolume();
            // activeTask is cleared after the reset, leaving no timer recorded.
            ControlPanel2.this.activeTask = null;
        }
    };
    public int pendingIndex = -1;
    public Runnable pendingRunnable = null;
    public RepeatingTimer pendingTaskG = null;
    public TickListener onReset = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setLoopState(false);
            // pendingTaskG is cleared once the loop has been switched off.
            ControlPanel2.this.pendingTaskG = null;
        }
    };
    /**
     * The first tempo window is 24 clocks, which is the size the formula below gives for 120 bpm.
     * The seed bpm of 120.0 is the starting point for the smoothing.
     */
    public int defaultLevel = 24;
    /**
     * -1 marks that no MIDI clock has been counted yet.
     */
    public int lastTrack = -1;
    public double bpm = 120.0;
    public long lastSampleTime = 0L;
    public boolean soundLoaded = false;

    public void updateVolumeDisplay(boolean slot, boolean time) {
        if (this.controller != null) {
            try {
                if (automationMode) {
                    ParamSet track = tempoTrack;
                    short value = readUnitShort(0, ((SynthVoiceBase) track.model).settingsItem, track);
                    float tempo;
                    // -32640 means the track holds no automated value
                    if (value == -32640) {
                        tempo = getTempo();
                    } else {
                        tempo = TempoMath.toTempo(value);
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
                ParamSet selected = this.selectedTrack;
                if (selected != null && selected.kind == 0) {
                    selected.update();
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
                    PatternData data = ((ChannelSection) channelTracks[channel].model).data;
                    ChannelButton button = labels[slot];
                    data.getTitle();
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void syncNoteOctave(boolean fromPattern) {
        ParamSet selected = this.selectedTrack;
        if (selected != null && selected.kind == 0) {
            ChannelSection section = (ChannelSection) selected.model;
            ChannelData data = section.data;
            byte note;
            // -128 means no note is stored, so the channel default is used
            if (fromPattern) {
                note = data.getRootNote(currentPattern, section.pattern, section.bank);
                // The pattern's root note is used when present. Otherwise the channel setting at
                // index 14 is used.
                if (note == -128) {
                    note = data.settings.getValue(14);
                }
            } else if (automationMode) {
                note = readUnitByte(14, data, selected);
                if (note == -128) {
                    note = data.settings.getValue(14);
                }
            } else {
                note = data.settings.getValue(14);
            }
            // Integer division turns a MIDI note into an octave. For example, note 60 gives 60 /
            // 12 - 1 = 4.
            setNoteOctave(note / 12 - 1, false);
        }
    }

    @Override
    public void onChannelMessage(InputEvent device, int port, int status, int data) {
    }

    @Override
    public void onTransportCommand(int command) {
        MidiOutput output = midiOutput;
        // Nothing is sent unless an output exists, MIDI is enabled and the config has an output.
        if (output != null && isMidiEnabled() && Config.hasOutput()) {
            // MIDI real-time bytes: 248 clock, 250 start, 251 continue, 252 stop
            switch (command) {
                // A clock tick sends only the clock byte and leaves the transport buttons
                // unchanged.
                case 100:
                    output.send(Config.outputPort, 248);
                    break;
                case 101:
                    // Timing is reset and a stop goes out before the start, so a receiver that is
                    // already running sees a stop first. The clock is synced only after the start
                    // has been sent.
                    resetTiming();
                    output.send(Config.outputPort, 252);
                    output.send(Config.outputPort, 250);
                    syncClock();
                    updateTransportButtons();
                    return;
                case 102:
                    output.send(Config.outputPort, 252);
                    updateTransportButtons();
                    return;
                case 103:
                    output.send(Config.outputPort, 251);
                    updateTransportButtons();
                    return;
                default:
                    break;
            }
        }
    }

    public void setTrackMute(int channel, boolean muted, int cc) {
        ParamSet track = channelTracks[channel];
        track.muted = muted;
        // A cc of -1 means no control message is sent. The track is refreshed either way.
        if (cc != -1) {
            track.sendControl(channel, cc, (byte) (muted ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * kind 0 is a channel track, 1 a pattern track, 2 the fx track and 3 the master track. Any
     * other kind gives null, and index is used only for kinds 0 and 1.
     */
    public ParamSet getTrack(int index, int kind) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        return null;
                    }
                    return masterTrack;
                }
                return fxTrack;
            }
            return patternTracks[index];
        }
        return channelTracks[index];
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
                ParamSet selected = this.selectedTrack;
                if (selected != null && selected.kind == 0) {
                    NoteSlot[] slots = ((ChannelSection) selected.model).data.steps[currentPattern];
                    int position = selected.getPosition();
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
        TrackButton[] buttons = trackButtons;
        // Only the first 12 tracks have buttons, and tracks past trackCount are skipped.
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    ParamSet track = patternTracks[index];
                    TrackButton button = buttons[index];
                    button.setStates(track.soloed, track.muted, track == selectedTrack);
                    button.setPosition(getTrackPosition(track));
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

    @Override
    public void onNoteOn(InputEvent device, int port, int channel, int note, int velocity) {
    }

    public void setTrackValue(int channel, int index, byte value, int cc) {
        ParamSet track = channelTracks[channel];
        ((ChannelSection) track.model).data.settings.setValue(index, value);
        if (cc != -1) {
            track.sendControl(channel, cc, value, -1, -1, false);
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
                    return ((MasterSection) masterTrack.model).parameters;
                }
                return ((FxSection) fxTrack.model).parameters;
            }
            return ((SynthVoice3) patternTracks[index].model).data.params;
        }
        return ((ChannelSection) channelTracks[index].model).data.params;
    }

    public void refreshViews() {
        onRefreshViews(true);
    }

    public void updateSlotData2(int row) {
        ParamKnob[] knobs = this.paramKnobs;
        if (knobs != null) {
            try {
                ParamSet selected = this.selectedTrack;
                if (selected != null && selected.kind == 0) {
                    NoteSlot slot = ((ChannelSection) selected.model).data.steps[currentPattern][row];
                    ParamKnob knob = knobs[14];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackTitle(int index) {
        TrackButton[] buttons = trackButtons;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    PatternData data = ((SynthVoice3) patternTracks[index].model).data;
                    buttons[index].setTitle(data.getTitle());
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void syncPatternOctave() {
        ParamSet selected = this.selectedTrack;
        if (selected != null && selected.kind == 1) {
            SynthVoice3 synthVoice3 = (SynthVoice3) selected.model;
            byte note = synthVoice3.data.getBaseNote(currentPattern, synthVoice3.pattern, synthVoice3.bank);
            if (note != -128) {
                // Note 60 gives octave 4. setPatternOctave clamps the result to 0..7, and a
                // missing note (-128) leaves the octave as it is.
                setPatternOctave(note / 12 - 1, false);
            }
        }
    }

    @Override
    public void onNotification(InputEvent mh, int beatTick, int type, long timestamp) {
        if (isMidiEnabled() && Config.isInputPort(beatTick)) {
            switch (type) {
                case 248:
                    // The incoming clock is followed only when bit 0 of clockInFlags is set and
                    // the engine is not driving sync itself.
                    if ((AppLimits.midiClockData & 1) == 1 && !this.engineSync) {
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
                                refreshTempoDisplay();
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
                        setRecordingMode2(false, false, true, false);
                        if ((AppLimits.midiClockData & 1) == 1) {
                            resetAndStart();
                        }
                        // With rewindOnStart, the layout is reset before the visibility change and
                        // the volume after it.
                        if (AppLimits.rewindOnStart) {
                            resetLayout2();
                        }
                        onVisibilityChanged(false, false, true);
                        if (AppLimits.rewindOnStart) {
                            resetVolume2();
                        }
                    }
                    // The status is refreshed even when the transport is not followed.
                    refreshStatus2();
                    return;
                case 251:
                    if ((AppLimits.midiStartStopContData & 1) == 1) {
                        if ((AppLimits.midiClockData & 1) == 1) {
                            resetAndStart();
                        }
                        onVisibilityChanged(false, false, true);
                    }
                    refreshStatus2();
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
                            setUnitEnabled2(false, false, true);
                        }
                    }
                    refreshStatus2();
                    return;
                default:
                    break;
            }
        }
    }

    public void setTrackLock(int channel, boolean locked, int cc) {
        ParamSet track = channelTracks[channel];
        ((ChannelSection) track.model).data.locked = locked;
        if (cc != -1) {
            track.sendControl(channel, cc, (byte) (locked ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * With no unit this returns -32640, the same value that marks "no automated value". Callers
     * then fall back to their default.
     */
    public short readUnitShort(int key, TileGrid item, ParamSet ux) {
        if (ux == null) {
            return -32640;
        }
        return ux.readShort(key, item, currentPattern, currentBank);
    }

    public void onRefreshViews(boolean full) {
    }

    public void updateSlotData(int row) {
        ParamKnob[] knobs = this.paramKnobs;
        if (knobs != null) {
            try {
                ParamSet selected = this.selectedTrack;
                if (selected != null && selected.kind == 0) {
                    NoteSlot slot = ((ChannelSection) selected.model).data.steps[currentPattern][row];
                    byte value = slot.values[14];
                    if (stepGating) {
                        boolean slotActive = slot.active;
                    }
                    ParamKnob knob = knobs[0];
                    throw null;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackButtonB(int index) {
        TrackButton[] buttons = this.trackButtonsB;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    ParamSet track = patternTracks[index];
                    TrackButton button = buttons[index];
                    button.setStates(track.soloed, track.muted, track == selectedTrack);
                    button.setPosition(getTrackPosition(track));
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
            refreshKeyboard();
        }
    }

    @Override
    public void onLayoutSelected(int layout) {
        AppLimits.layout = layout;
        AppLimits.applyLayout(currentPattern);
        refreshChannelView();
    }

    @Override
    public void changeTempo(float tempo, boolean fromUser, boolean notify) {
        float previous = getTempo();
        // The tempo is read before the superclass call so that onTempoChanged fires only when the
        // tempo really changed and notify is set.
        super.changeTempo(tempo, fromUser, notify);
        if (previous != getTempo() && notify) {
            onTempoChanged();
        }
    }

    public void setTrackSolo(int channel, boolean soloed, int cc) {
        ParamSet track = channelTracks[channel];
        // The solo goes through applySolo instead of setting the field directly.
        applySolo(channel, soloed);
        if (cc != -1) {
            track.sendControl(channel, cc, (byte) (soloed ? 1 : 0), -1, -1, false);
        }
        track.refresh();
    }

    /**
     * With no unit this returns -128, the "no value stored" marker that callers replace with the
     * channel setting.
     */
    public byte readUnitByte(int key, TileGrid item, ParamSet ux) {
        if (ux == null) {
            return -128;
        }
        return ux.readByte(key, item, currentPattern, currentBank);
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
                        boolean soloed = channelTracks[channel].soloed;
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
        TrackButton[] buttons = this.trackButtonsB;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    PatternData data = ((SynthVoice3) patternTracks[index].model).data;
                    buttons[index].setTitle(data.getTitle());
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
    public void onEngineEvent(int event) {
        if (engine.isConnected()) {
            // A pending stop takes priority over a pending seek and clears both flags. It acts
            // only while playing or paused; otherwise a pending seek jumps to songLength.
            if (stopPending && (playing || paused)) {
                stopNow();
                stopPending = false;
                seekPending = false;
            } else if (seekPending) {
                engine.seekTo(songLength);
                seekPending = false;
            }
            // The poll result is a bit set. Bit 0x10 triggers a tempo read, bit 0x10000 a
            // run-state check, and bit 0x100 a speed check.
            int changes = engine.poll(event);
            if ((changes & 0x10) == 16) {
                updateTempo(engine.getTempo(), false);
                refreshTempoDisplay();
            }
            if ((changes & 0x10000) == 65536) {
                if (engine.getRunState() > 0) {
                    if (isStopped()) {
                        onVisibilityChanged(true, false, false);
                    }
                } else if (!isStopped()) {
                    setUnitEnabled2(false, true, false);
                }
            }
            double pos = engine.getPosition();
            double duration = engine.getDuration();
            if ((changes & 0x100) == 256) {
                double speed = engine.getSpeed();
                // Zero speed while paused resets progress to -1 and the position to bar 0. Zero
                // speed while playing is passed on to syncPosition as a flag.
                if (speed == 0.0 && paused) {
                    onVisibilityChanged(true, true, false);
                    setProgressLevel(-1);
                    updatePosition(0, 0.0F);
                } else if (playing) {
                    syncPosition(pos, duration, speed == 0.0);
                }
            }
            // The stored position follows the engine only in engine-sync mode or while playing.
            if (engineSync || playing) {
                position = pos;
                float current = (float) pos;
                // progress is shown on a 0..128 scale
                setProgressLevel((int) (128.0F * current / (float) songLength));
                updatePosition(currentBar, current);
            }
        } else {
            // With the engine disconnected, the position is refreshed locally, and progress and
            // position are still updated while playing.
            engine.idle(event);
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
        ParamSet master = masterTrack;
        ((MasterSection) master.model).parameters[index].setValue(value);
        if (cc != -1) {
            // A value of -1 is sent as 0 on the CC.
            master.sendMasterControl(cc, value == -1 ? (byte) 0 : value, -1, -1, false);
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
                        PatternData data = ((ChannelSection) channelTracks[channel].model).data;
                        ChannelButton button = channelButtons[i];
                        data.getTitle();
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
                ParamSet selected = this.selectedTrack;
                if (selected != null && selected.kind == 0) {
                    NoteSlot slot = ((ChannelSection) selected.model).data.steps[currentPattern][row];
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
                    ParamSet track = channelTracks[channel];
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

    @Override
    public void onNoteOff(InputEvent device, int port, int channel, int note, int velocity) {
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
                        getTrackPosition(channelTracks[channel]);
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
                        ParamSet track = channelTracks[channel];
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
                    PatternData data = ((ChannelSection) channelTracks[channel].model).data;
                    ChannelButton button = toggles[slot];
                    data.getTitle();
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

    @Override
    public void setSongMode(boolean enabled, boolean notify) {
        boolean previous = songMode;
        // The slot states and the song and pattern views are rebuilt only when song mode actually
        // changed.
        super.setSongMode(enabled, notify);
        if (enabled != previous) {
            clearSlotStates();
            refreshSongButtons();
            refreshSongLabels();
            refreshPatternButtons(true);
            refreshPatternLabels(true);
        }
    }

    public void applyMasterControl(int index, byte value, boolean record, int cc) {
        ParamSet master = masterTrack;
        ControlSet controls = ((MasterSection) master.model).controls;
        // In automation mode the value goes to automation first. It is stored and sent as a CC
        // only when not playing, so during playback only the automation changes.
        if (automationMode) {
            master.applyAutomation(controls, index, value, currentPattern, currentBank, DeviceSetup.recordMode);
            if (!playing) {
                controls.settings.storeValue(index, value);
                if (cc != -1) {
                    master.sendMasterControl(cc, value, -1, -1, false);
                }
            }
        } else {
            // Outside automation mode the value is recorded only while playing with record armed.
            // It is always stored and sent.
            if (playing && recordArmed) {
                master.recordControl(controls, index, value, record);
            }
            controls.settings.storeValue(index, value);
            if (cc != -1) {
                master.sendMasterControl(cc, value, -1, -1, false);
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
                        PatternData data = ((ChannelSection) channelTracks[channel].model).data;
                        ChannelButton label = channelLabels[i];
                        data.getTitle();
                        throw null;
                    }
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void refreshTrackButtonC(int index) {
        TrackButton[] buttons = this.trackButtonsC;
        if (buttons != null && index >= 0 && index < 12 && index >= 0) {
            try {
                if (index < AppLimits.trackCount) {
                    ParamSet track = patternTracks[index];
                    TrackButton button = buttons[index];
                    button.setStates(track.soloed, track.muted, track == selectedTrack);
                    button.setPosition(getTrackPosition(track));
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public void setAutomationMode(boolean enabled) {
        if (enabled != automationMode) {
            automationMode = enabled;
        }
        // selectBank runs on every enable, even when automation mode was already on.
        if (enabled) {
            selectBank(currentBank, true);
        }
    }
}
