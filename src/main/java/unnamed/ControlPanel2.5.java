package unnamed;

import android.os.Handler;

public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
    public static final int[] SLOT_INDEXES = {0, 1, 2, 3, 4};
    public static final int[] PROFILE_STEPS = {1, 2, 3};
    public static final int[] beatSizes = {1, 2, 3};
    public static final float[] curveTable = MathTables2.curve;
    public static boolean active = true;
    public static boolean forceStop = false;

    public int activeVoice;
    public boolean enabled = true;
    public boolean dirtyFlag;
    public VoiceParams[] auxUnits;
    public GridRow[] deviceGroups;
    public ParamPanel controlPanel;
    public KeyboardPanel leftPanelState;
    public KeyboardPanel rightPanelState;
    public ChannelStrip[] keyStates;
    public ChannelStrip[] keyStatesHighlight = null;
    public ChannelStrip[] auxEnvelopes = null;
    public VolumeControl fastTimer;
    public Handler handler;
    public boolean holdActive2 = false;
    public boolean holdActive = false;
    public StepSlot[] dispatchers;
    public int selectedSlot = -1;
    public int metronomeMode = 0;
    public int pendingRowChange = 0;
    public int pageOffset = 0;
    public int bankOffset = 0;
    public boolean batching;
    /**
     * Each tick listener undoes its state flag. The ones tied to a timer field also null that
     * field, so the matching start method creates a new timer.
     */
    public TickListener hideAction = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setHideState(false);
        }
    };
    public int channelIndex = 0;

    public int mOffsetY = 0;
    public int pendingScroll = 0;
    public boolean autoScrollActive = false;

    public double tempo = 120.0;
    public double bpm = 120.0;
    public long lastSampleTime = 0L;
    public boolean soundLoaded = false;
    public RepeatingTimer pendingTaskI = null;
    public TickListener clearSelectionTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.setAutoMode(false);
            ControlPanel2.this.pendingTaskI = null;
        }
    };

    public int lastTrack = -1;
    public int lastSlot = -1;
    public float mScaleX = 0.5F;
    public float mScaleY = 0.667F;
    public boolean autoRefresh = true;
    public PeriodicTimer scrollThread = null;
    public boolean bypassEnabled;
    public int modeFlag = 0;
    public TickListener resetTask = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.onFlagChanged(false);
            ControlPanel2.this.pendingTaskE = null;
        }
    };
    public Handler uiHandler;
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
    public Runnable pendingRunnable = null;
    public RepeatingTimer pendingTaskG = null;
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
    /**
     * The field is nulled before onStart2 runs, so startTimerM can start a fresh timer from inside
     * that call.
     */
    public TickListener finishHandler = new TickListener() {
        @Override
        public void onTick() {
            ControlPanel2.this.resetMark();
            ControlPanel2 self = ControlPanel2.this;
            self.pendingTask = null;
            self.onStart2();
        }
    };
    public RepeatingTimer pendingTask;
    public RepeatingTimer pendingTask2;

    public void updateKeyStates() {
        if (this.keyStates != null) {
            try {
                int count = AudioEngine.voiceCount;

                // Covers at most 12 strips, and only those below the voice count. With 5 voices,
                // strips 0 to 4 are updated. A RuntimeException ends the whole pass, leaving later
                // strips unchanged.
                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.voiceUnits[i];
                        ChannelStrip strip = this.keyStates[i];
                        strip.setFlags(unit.playing, unit.muted, unit == this.selectedUnit);
                        strip.setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    @Override
    public void onNoteEvent(int deviceIndex, byte keyIndex, byte velocity, boolean isNoteOff, boolean isMuted) {
        super.onNoteEvent(deviceIndex, keyIndex, velocity, isNoteOff, isMuted);
        this.releaseNoteById(deviceIndex, true);
        if (deviceIndex == this.activeTrack && AppSettings.refreshMode == 1) {
            this.onDeferredUpdate();
        }

        // The message's what is the device index, so a pending message can be matched to its
        // device; it fires 50 ms after the note is handled.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(deviceIndex), 50L);
    }

    public void applyPatchCommand(int track, int paramId, byte value) {
        // The track's voice must be a SynthVoice3 and paramId must index its params, or the cast
        // or array access throws.
        ParamEffect effect = ((SynthVoice3)this.voiceUnits[track].voice).engine3.params[paramId];
        this.setUnitCommand(track, effect, value, -1);
        this.refreshNoteRow(1);
        this.refreshRow2(1);
        this.refreshSlotRow(track, 1);
    }

    public void releasePadNote(int track, byte padIndex, boolean isRelease) {
        Sequencer unit = this.voiceUnits[track];
        unit.releasePendingNote(padIndex, isRelease);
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.voiceUnits[i];
                        ChannelStrip strip = this.keyStatesHighlight[i];
                        strip.setFlags(unit.playing, unit.muted, unit == this.selectedUnit);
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        TrackBase track = ((SynthVoice3)this.voiceUnits[i].voice).engine3;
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
    public void onNoteUpdate(int deviceIndex, byte tickValue, boolean isNoteOff) {
        super.onNoteUpdate(deviceIndex, tickValue, isNoteOff);
        this.releaseNoteById(deviceIndex, true);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(deviceIndex), 50L);
    }

    public void applyUnitValue(int track, int unitIndex, int paramIndex, byte trackIndex) {
        ParamEffect effect = ((SynthVoice3)this.voiceUnits[track].voice).engine3.params[unitIndex];
        this.applyUnitNote(track, effect, paramIndex, trackIndex, false, -1);
        this.refreshRow2(1);
    }

    public void sendRightNote(int track, byte noteValue, byte velocity, boolean flag) {
        Sequencer unit = this.voiceUnits[track];
        unit.sendNoteOnRight(noteValue, velocity, flag);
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        TrackBase track = ((SynthVoice3)this.voiceUnits[i].voice).engine3;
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.voiceUnits[i];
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
        AudioEngine.resync();
        this.tempo = this.getTempo();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        this.applyProgressState();
        // Everything is reapplied on attach only when both connected and ready.
        if (this.connected && this.ready) {
            this.applyAll(false, true);
        }

    }

    public void applyNoteCommand(int track, int unitIndex, int paramIndex, byte tickIndex) {
        ParamEffect effect = ((SynthVoice3)this.voiceUnits[track].voice).engine3.params[unitIndex];
        this.applyNoteUpdate(track, effect, paramIndex, tickIndex, -1);
        this.refreshNoteRow(1);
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.voiceUnits[i];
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
                    this.controlPanel.editor.reset();
                }

                // The editor is hidden only when mOffsetY is 4, 5 or 6.
                if (this.mOffsetY == 4 || this.mOffsetY == 5 || this.mOffsetY == 6) {
                    this.controlPanel.editor.setVisible(false);
                }
            }
        }

    }

    /**
     * With tickIndex set to -1, no pan is sent. markEndReached runs on every path.
     */
    public void applyUnitNote(int deviceIndex, ParamEffect paramEffect, int noteId, byte noteValue, boolean updateEffect, int tickIndex) {
        Sequencer unit = this.voiceUnits[deviceIndex];
        // While batching, the value is written as a sample. The local host is updated only outside
        // remote mode.
        if (this.batching) {
            unit.writeParamSample(paramEffect, noteId, noteValue, this.activeVoice, this.bankOffset, AppSettings.writeMode);
            if (!this.remoteMode) {
                paramEffect.host.applyValue(noteId, noteValue);
                if (tickIndex != -1) {
                    unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
                }
            }
        } else {
            // Outside batching, the value goes to the remote side only when both remote mode and
            // the connection are on, and it is always applied locally afterwards.
            if (this.remoteMode && this.connected) {
                unit.applyParamValue(paramEffect, noteId, noteValue, updateEffect);
            }

            paramEffect.host.applyValue(noteId, noteValue);
            if (tickIndex != -1) {
                unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
            }
        }

        unit.markEndReached();
    }

    public void setTransportState(boolean isActive) {
        if (isActive) {
            this.setTempoOverride(true);
        } else {
            this.setTempoOverride(false);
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
                int limit = AudioEngine.channelCount;

                for(int count = 0; count < 12; ++count) {
                    // On page 1, strips 0 to 11 map to channels 12 to 23. For example, strip 3
                    // maps to channel 15 and is skipped when the channel count is 15 or less.
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        Sequencer unit = this.channelUnits[unitIndex];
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
    public void onSequenceEvent(int deviceIndex, byte keyIndex, byte velocity, boolean isMuted) {
        super.onSequenceEvent(deviceIndex, keyIndex, velocity, isMuted);
        if (this.bypassEnabled && this.pendingRunnable != null) {
            try {
                // Posted 100 ms later on the left panel's handler. A RuntimeException here,
                // including a null panel, is swallowed so the change below still runs.
                this.leftPanelState.handler.postDelayed(this.pendingRunnable, 100L);
            } catch (RuntimeException ignored) {
            }
        }

        this.onChange(deviceIndex, keyIndex, true, true);
    }

    public void applyNoteUpdate(int deviceIndex, ParamEffect paramEffect, int noteId, byte noteValue, int tickIndex) {
        Sequencer unit = this.voiceUnits[deviceIndex];
        // Releases the value where applyUnitNote applies it; the pan and end-mark steps are the
        // same.
        paramEffect.host.releaseValue(noteId, noteValue);
        if (tickIndex != -1) {
            unit.sendPan(deviceIndex, tickIndex, noteValue, -1, -1, false);
        }

        unit.markEndReached();
    }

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
                int limit = AudioEngine.channelCount;

                for(int count = 0; count < 12; ++count) {
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        ChannelSection section = (ChannelSection)this.channelUnits[unitIndex].voice;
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
        if (AudioEngine.voiceCount > deviceIndex) {
            // The control change is applied first; the branches below only refresh views or state
            // for the event type.
            this.applyControlChange(deviceIndex, eventType, value, false, -1);
            if (eventType == 1 || eventType == 2) {
                this.playSlot(deviceIndex, 1);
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
                                if (deviceIndex == this.currentTrack) {
                                    this.applySettings(false);
                                }

                                return;
                        }
                    }

                    // Type 61 reaches this point; type 60 takes the branch below, and both end
                    // with applySettings(false) on the current track only.
                    if (deviceIndex == this.currentTrack) {
                        this.stopRecording();
                        this.applySettings(false);
                    }
                } else if (deviceIndex == this.currentTrack) {
                    this.updateSources();
                    this.applySettings(false);
                }
            } else {
                this.updateSlotFlag(deviceIndex, 1);
            }
        }

    }

    public void handleTurnEnd(int deviceIndex, int slotIndex) {
        Sequencer unit = this.selectedUnit;
        // Selection-specific teardown runs only when the selected unit matches both the slot type
        // and the channel. The per-slot row refresh below runs either way.
        if (unit != null && unit.sequencerType == slotIndex && unit.sequencerChannel == deviceIndex) {
            if (this.batching) {
                this.setPlaying(false);
            }

            if (!AppSettings.keepPage) {
                this.selectPage(0, false);
            }

            if (slotIndex == 0) {
                this.refreshAll3();
                this.setMode(0, false, false);
                if (this.holdActive) {
                    this.releaseHold();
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
                    this.releaseSecondHold();
                }

                this.stopTimers();
                this.syncVoiceFromUnit();
            }

            this.refreshAllViews(true);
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
                        if (AppSettings.compactLayout && this.remoteMode) {
                            this.refreshRow(2);
                            this.refreshNoteRow(2);
                            this.onLayoutChanged();
                        } else {
                            this.updateCells(true, 2);
                            this.refreshRow2(2);
                            this.refreshNoteRow(2);
                            this.onSaveHook();
                            this.onLayoutChanged();
                        }

                        this.onFocusChanged(true);
                    }
                } else {
                    if (AppSettings.compactLayout && this.remoteMode) {
                        this.refreshNoteRow(3);
                        this.onCleared();
                    } else {
                        this.refreshRow2(3);
                        this.refreshNoteRow(3);
                        this.onCleared();
                        this.onPatchCleared();
                    }

                    this.onTransportChanged(true);
                }
            } else {
                if (AppSettings.compactLayout && this.remoteMode) {
                    this.clearSlots(true);
                    this.refreshRow(1);
                    this.refreshNoteRow(1);
                    this.updateSlotLabels(deviceIndex, slotIndex);
                    this.refreshSlotRow(deviceIndex, slotIndex);
                } else {
                    this.clearSlots(true);
                    this.updateCells(true, 1);
                    this.refreshRow2(1);
                    this.refreshNoteRow(1);
                    this.updateSlotLabels(deviceIndex, slotIndex);
                    this.refreshSlotRow(deviceIndex, slotIndex);
                }

                this.notifySlotChange(deviceIndex, slotIndex, true);
                this.refreshTrackCell(deviceIndex);
            }
        } else {
            if (AppSettings.compactLayout && this.remoteMode) {
                this.clearSlots(true);
                this.refreshRow(0);
                this.refreshNoteRow(0);
                this.updateSlotLabels(deviceIndex, slotIndex);
                this.refreshSlotRow(deviceIndex, slotIndex);
            } else {
                this.clearSlots(true);
                this.updateCells(true, 0);
                this.refreshRow2(0);
                this.refreshNoteRow(0);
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
                int limit = AudioEngine.channelCount;

                for(int count = 0; count < 12; ++count) {
                    int unitIndex = this.pageOffset == 1 ? count + 12 : count;
                    if (unitIndex < limit) {
                        Sequencer unit = this.channelUnits[unitIndex];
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
                if (this.selectedUnit != null && this.selectedUnit.sequencerType == 1) {
                    TrackBase track = ((SynthVoice3)this.selectedUnit.voice).engine3;
                    this.controlPanel.showEditorState(track.getEditorState());
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    public void playSound(int index) {
        this.soundPlayer.notifyIsPlaying(index);
    }

    public void setVoiceState(int track, byte voiceIndex) {
        // Only a value of exactly 1 sets the flag; 0 and every other byte clear it.
        this.setVoiceFlag(track, voiceIndex == 1, -1);
        this.refreshVoiceControls(track);
    }

    public void routeTurnEnd(int deviceIndex, int sequencerType) {
        // In remote mode the turn end only clears the flag; none of the slot views are refreshed.
        if (this.remoteMode) {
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
                int count = AudioEngine.voiceCount;

                for(int i = 0; i < 12; ++i) {
                    if (i < count) {
                        Sequencer unit = this.voiceUnits[i];
                        ChannelStrip strip = this.auxEnvelopes[i];
                        strip.setFlags(unit.playing, unit.muted, unit == this.selectedUnit);
                        strip.setIndicator(this.indicatorOf(unit));
                    }
                }
            } catch (RuntimeException ignored) {
            }

        }
    }
}
