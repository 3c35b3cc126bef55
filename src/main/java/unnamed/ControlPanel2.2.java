package unnamed;

import android.os.Handler;
import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.xypad.CustomXyPad;

public class ControlPanel2 extends SequencerBase
        implements MidiEventListener, ProcessorListener, Listener {

    public static boolean active = true;
    public PanelState leftPanelState;
    public PanelState bottomPanelState;
    public PanelController panelController;
    public byte pendingNote;
    public long lastTapTime;
    public RoundButtonHolder[] delayTimers;
    public SlotDispatcher[] dispatchers;
    public boolean batching;
    public int activeVoice;
    public EditPanel mainFader;
    public XyPadRow[] xyPadRows;
    public Unit[] filterArray;
    public Unit[] altMeterBars;
    public EditPanel bandRenderer;
    public PanelButtons filterTimer;
    public PanelButtons fastTimer;
    public PanelButtons modeButtons;
    public GridRow[] deviceGroups;
    public EditPanel stepPanel;
    public Unit[] auxUnits;
    public Controller activeTrack;
    public LedgerView ledgerView;
    public Channel[] instrumentSlots;
    public ParamPanel controlPanel;
    public RoundButtonHolder[] keyStatesHighlight = null;
    public RoundButtonHolder[] auxEnvelopesHolder = null;
    public boolean holdLatched = false;
    public int metronomeMode = 0;
    public boolean enabled = true;
    public int selectedSlot = -1;
    public boolean animate = true;
    public int gridSize = 4;
    public int selectedPage = 0;
    public int bankOffset = 0;
    public PeriodicTimer gestureTimer = null;
    public boolean gestureActive = false;
    public boolean hasFocus = false;
    public boolean holdActive = false;
    public TickListener mOnTickAction = new TickListener() {
        @Override
        public void onTick() {
            refreshIfNeeded(false);
        }
    };
    public PeriodicTimer mStopCallback = null;
    public boolean settingsDirty = false;
    public int focusedSlot = -1;
    public View focusedView = null;
    public Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            runLayoutUpdate();
        }
    };
    public ControlPanelView2[][] applyProgressUpdate = new ControlPanelView2[4][];
    public boolean[][][] gateMatrix = null;
    public ToggleSeekPanel[][] cellRows = new ToggleSeekPanel[3][];
    public ToggleSeekControl[] cellStates = new ToggleSeekControl[3];
    public MeterPanelView[] effectCache = new MeterPanelView[3];
    public Runnable pendingRunnable = null;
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
                EffectParams unit;
                // While batching, each value may be overridden through readUnitByte. Otherwise the
                // stored parameters are shown directly.
                if (batching) {
                    byte b;
                    byte v;

                    for (int i = 0; i < bound; ++i) {
                        effect = items[i];
                        knobSetItem = knobSet[i];
                        unit = effect.params;

                        // swapSet decides which pair drives the primary position. Unswapped,
                        // parameters 0 and 1 are primary and 3 and 4 secondary. Swapped, the
                        // reverse. Parameter 2 is never part of a pair.
                        if (swapSet[i]) {
                            // Collapsed entries show both pairs on one XY pad instead of two bars.
                            if (collapsed[i]) {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getValue(0) : b;
                                byte v1 = v;

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getValue(1) : b;
                                byte v0 = v;

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getValue(3) : b;
                                byte v2 = v;

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getValue(4) : b;
                                byte v3 = v;

                                // The arguments go in reverse index order, as in the non-batching
                                // branch, which passes getValue(4), getValue(3) here. Both
                                // branches must keep the same mapping, or the display shifts when
                                // batching changes.
                                knobSetItem.xyPad.setPosition(v3, v2);
                                knobSetItem.xyPad.setSecondaryPosition(v0, v1);
                            } else {
                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getValue(3) : b;
                                knobSetItem.firstBar.setProgress(v);

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getValue(4) : b;
                                knobSetItem.secondBar.setProgress(v);

                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getValue(0) : b;
                                knobSetItem.firstBar.setSecondaryProgress(v);

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getValue(1) : b;
                                knobSetItem.secondBar.setSecondaryProgress(v);
                            }
                        } else {
                            if (collapsed[i]) {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getValue(0) : b;
                                byte v1 = v;

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getValue(1) : b;
                                byte v0 = v;

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getValue(3) : b;
                                byte v2 = v;

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getValue(4) : b;
                                byte v3 = v;

                                // v0 holds parameter 1 and v1 holds parameter 0, so this passes
                                // (value 1, value 0), the same as the non-batching call below.
                                knobSetItem.xyPad.setPosition(v0, v1);
                                knobSetItem.xyPad.setSecondaryPosition(v3, v2);
                            } else {
                                b = readUnitByte(0, effect, sequencer);
                                v = (b == -128) ? unit.getValue(0) : b;
                                knobSetItem.firstBar.setProgress(v);

                                b = readUnitByte(1, effect, sequencer);
                                v = (b == -128) ? unit.getValue(1) : b;
                                knobSetItem.secondBar.setProgress(v);

                                b = readUnitByte(3, effect, sequencer);
                                v = (b == -128) ? unit.getValue(3) : b;
                                knobSetItem.firstBar.setSecondaryProgress(v);

                                b = readUnitByte(4, effect, sequencer);
                                v = (b == -128) ? unit.getValue(4) : b;
                                knobSetItem.secondBar.setSecondaryProgress(v);
                            }
                        }

                        b = readUnitByte(2, effect, sequencer);
                        v = (b == -128) ? unit.getValue(2) : b;
                        // The toggle is on only for exactly 1. Any other value, including an
                        // override, leaves it off.
                        knobSetItem.setToggled(v == 1);
                    }
                } else {
                    for (int i = 0; i < bound; ++i) {
                        knobSetItem = knobSet[i];
                        unit = items[i].params;

                        if (swapSet[i]) {
                            if (collapsed[i]) {
                                knobSetItem.xyPad.setPosition(unit.getValue(4), unit.getValue(3));
                                knobSetItem.xyPad.setSecondaryPosition(unit.getValue(1), unit.getValue(0));
                            } else {
                                knobSetItem.firstBar.setProgress(unit.getValue(3));

                                knobSetItem.secondBar.setProgress(unit.getValue(4));

                                knobSetItem.firstBar.setSecondaryProgress(unit.getValue(0));

                                knobSetItem.secondBar.setSecondaryProgress(unit.getValue(1));
                            }
                        } else {
                            if (collapsed[i]) {
                                knobSetItem.xyPad.setPosition(unit.getValue(1), unit.getValue(0));
                                knobSetItem.xyPad.setSecondaryPosition(unit.getValue(4), unit.getValue(3));
                            } else {
                                knobSetItem.firstBar.setProgress(unit.getValue(0));

                                knobSetItem.secondBar.setProgress(unit.getValue(1));

                                knobSetItem.firstBar.setSecondaryProgress(unit.getValue(3));

                                knobSetItem.secondBar.setSecondaryProgress(unit.getValue(4));
                            }
                        }

                        knobSetItem.setToggled(unit.getValue(2) == 1);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshIfNeeded(boolean force) {
        // Without force, a refresh happens only while playing and after something set
        // settingsDirty, for example onTrackPair when refreshOnStep is on.
        if (force || (playing && settingsDirty)) {
            // The flag is cleared before the refresh. If it is set again while the refresh runs,
            // the next tick refreshes once more instead of losing the change.
            settingsDirty = false;

            if (controlPanel != null) {
                applySettings(false);
            }

            PanelState leftState = leftPanelState;
            if (leftState != null) {
                updateAllLabels(leftState);
            }

            PanelState bottomState = bottomPanelState;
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
                syncProgress();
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

        uLedger(paramType, 0);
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
                refreshNoteControls();
                break;
        }
    }

    public void resetSelection() {
        selectStep(findNextStep(true));
    }

    // readUnitByte returns -128 when no override exists; the stored value is shown instead.
    public void updateCells(boolean loadEnvelope, int rowId) {
        ToggleSeekPanel[] rowPanels = cellRows[rowId];
        if (rowPanels != null) {
            try {
                ToggleSeekControl ctl = cellStates[rowId];
                int slot = ctl.position;

                Sequencer seq = getRowSequencer(slot, rowId);
                ByteTable ledger = getParamTable(slot, rowId);
                EffectChain chain = getEffectChain(slot, rowId);
                DeviceSetup.NoteMap nm = DeviceSetup.noteMaps[rowId];
                int i, b, v;

                if (batching) {
                    TileGrid bs = getTileGrid(slot, rowId);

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
                        v = (b == -128) ? ledger.getValue(paramBase0) : b;
                        panel.primarySlider.setProgress(v);

                        b = readUnitByte(rangeLimitIndex, bs, seq);
                        v = (b == -128) ? ledger.getValue(rangeLimitIndex) : b;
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
                            v = ledger.getFlag(k);
                            panel.setModeActive(v == 1);
                        }

                        b = readUnitByte(paramBase1, bs, seq);
                        v = (b == -128) ? ledger.getValue(paramBase1) : b;
                        panel.secondarySlider.setProgress(v);
                    }

                    if (chain.offsetEnabled) {
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(true);
                        }
                        b = readUnitByte(nm.masterOffset, bs, seq);
                        v = (b == -128) ? ledger.getValue(nm.masterOffset) : b;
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

                        panel.primarySlider.setProgress(ledger.getValue(paramBase0));

                        panel.tertiarySlider.setProgress(ledger.getValue(rangeLimitIndex) + 100);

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
                            v = ledger.getFlag(k);
                            panel.setModeActive(v == 1);
                        }

                        panel.secondarySlider.setProgress(ledger.getValue(paramBase1));
                    }

                    if (chain.offsetEnabled) {
                        if (loadEnvelope) {
                            ctl.setOffsetEnabled(true);
                        }
                        ctl.seekBar.setProgress(ledger.getValue(nm.masterOffset) + 100);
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

                        boolean checked = ledger.getFlag(paramBase0) == 1;
                        panel.setChecked(checked);

                        if (i != 1) {
                            int v0 = ledger.getFlag(rangeLimitIndex);
                            panel.setMode(v0);
                        }
                    }

                    v = ledger.getFlag(nm.masterToggle);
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
    public void onTrackSelected(Sequencer track) {
        if (track == selectedTrack) {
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
                if (v == 1 && ((ChannelGroupRenderer) masterTrack.processor).parameterSet.values.getFlag(0) == 1) {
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
            applyStepVelocity(trackNumber, value, false);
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
                    Sequencer sequencer = getRowSequencer(selectedRow, cellIndex);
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
                RoundButtonHolder holder;

                // At most twelve pads are covered. If padCount is below twelve, the rest are
                // skipped.
                for (int i = 0; i < 12; ++i) {
                    if (i < displayStylePosition) {
                        sequence = padTracks[i];
                        holder = delayTimers[i];

                        holder.setTrackState(sequence.soloed, sequence.muted, sequence == selectedTrack);

                        holder.setIndicator(trackIndicator(sequence));
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void updateStepStates(Channel[] cells) {
        try {
            Sequencer sequencer = this.selectedTrack;
            int patternSize = sequencer.getBeatLength();

            for (int j = 0, count = cells.length; j < count; ++j) {
                // A cell starts a beat when its index is a multiple of the beat length. With 4,
                // cells 0, 4, 8 and 12 are marked. A beat length of zero throws, the exception is
                // swallowed, and all cells stay unchanged.
                cells[j].setBeatMarker((j % patternSize) == 0);

                if (DeviceSetup.highlightSteps) {
                    cells[j].setPlaying(sequencer.currentStep == j);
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

    @Override
    public void onTrackStep(Sequencer seq, int p) {
        try {
            // Steps of tracks other than the selected one are ignored.
            if (seq == selectedTrack) {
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
        Sequencer sequencer = masterTrack;
        ParameterSet envelope = ((ChannelGroupRenderer) sequencer.processor).parameterSet;
        // While batching, the value is recorded against the current voice and bank. It reaches the
        // live parameter set and the mixer only when the transport is stopped.
        if (batching) {
            sequencer.recordParam(envelope, id, v, activeVoice, bankOffset, DeviceSetup.recordMode);

            if (!playing) {
                envelope.values.setValue(id, v);

                // A mixer of -1 means no control message is sent.
                if (mixer != -1) {
                    sequencer.sendControl(mixer, v, -1, -1, false);
                }
            }
        } else {
            // Outside batching, automation is recorded only while playing and recording, but the
            // value is always applied.
            if (playing && recording) {
                sequencer.recordAutomation(envelope, id, v, undoable);
            }
            envelope.values.setValue(id, v);

            if (mixer != -1) {
                sequencer.sendControl(mixer, v, -1, -1, false);
            }
        }
        // Listeners are notified on every path, even when the value was only recorded.
        sequencer.notifyChanged();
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

                Sequencer seq = getRowSequencer(slot, rowId);
                ByteTable ledger = getParamTable(slot, rowId);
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

                    int v0 = ledger.getFlag(paramBase0);
                    panel.setChecked(v0 == 1);

                    if (i != 1) {
                        v0 = ledger.getFlag(rangeLimitIndex);
                        panel.setMode(v0);
                    }
                }

                int v = ledger.getFlag(nm.masterToggle);
                ctl.setChecked(v == 1);

                if (rowId != 2) {
                    ctl.setSoloed(seq.soloed);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public void refreshValueLabels() {
        final RoundButtonHolder[] holders = this.delayTimers;
        if (holders != null) {
            try {
                int displayStylePosition = AppLimits.padCount;
                TrackInstrument instrument;

                for (int i = 0; i < 12; ++i) {
                    if (i < displayStylePosition) {
                        instrument = ((DrumProcessor) padTracks[i].processor).instrument;

                        holders[i].setLabel(instrument.getLabel());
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
            setUnitMuted(key, !instrumentTracks[key].muted, toggleId);
        }
    }

    @Override
    public void onTrackPair(Sequencer sequencer, int p1, int p2) {
        // This only flags a refresh. mOnTickAction performs it on its next tick.
        if (DeviceSetup.refreshOnStep) {
            settingsDirty = true;
        }

        try {
            if (DeviceSetup.highlightSteps && sequencer == selectedTrack) {
                Channel[] cells = instrumentSlots;
                if (cells != null) {
                    // p1 is unmarked before p2 is marked, so when both are the same cell it ends
                    // up marked.
                    cells[p1].unmarkPlaying();
                    cells[p2].markPlaying();
                }
            }

            if (DeviceSetup.layoutMode == 1 && !batching && sequencer == selectedTrack) {
                onDeferredUpdate();
            }
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void onStateUpdate(boolean initial, boolean reloaded, boolean withSound, boolean fullScreen) {
        if (withSound && !isSoundMuted()) {
            playSound(0);
        }

        // A pending index, or any track that is modified, has queued events or is not loaded,
        // forces a full reapply after the superclass update.
        boolean clearOptions = pendingIndex >= 0;

        if (!clearOptions) {
            for (Sequencer seq : allTracks) {
                if (seq.modified || seq.pendingEvents.count() > 0 || !seq.loaded) {
                    clearOptions = true;
                    break;
                }
            }
        }

        // The check above reads track state before this call, so it reflects the state on entry.
        super.onStateUpdate(initial, reloaded, withSound, fullScreen);

        if (clearOptions) {
            applyAll(true, true);
        }

        applyProgressState();

        if (isStarted()) {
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
        Sequencer sequencer = masterTrack;
        ((ChannelGroupRenderer) sequencer.processor).parameterSet.values.putValue(id, v);

        if (mixer != -1) {
            sequencer.sendControl(mixer, v, -1, -1, false);
        }
        sequencer.notifyChanged();
    }

    public void setTrackValue(int sequencerId, byte mute, byte solo, boolean preview, boolean undoable) {
        Sequencer sequencer = instrumentTracks[sequencerId];
        if (batching) {
            // Only the first byte is recorded, as parameter 14. The second is used only when the
            // transport is stopped.
            sequencer.recordParam(((SynthProcessor) sequencer.processor).params, 14, mute, activeVoice, bankOffset, DeviceSetup.recordMode);
            if (!playing) {
                applyUnitSettings(sequencerId, mute, solo, preview, undoable);
            }
        } else if (playing && recording) {
            previewTrackValue(sequencerId, mute, solo, preview, undoable);
        } else {
            applyUnitSettings(sequencerId, mute, solo, preview, undoable);
        }
        sequencer.notifyChanged();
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
                        sequenceUnit = padTracks[i];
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
            setUnitSoloed(key, !instrumentTracks[key].soloed, toggleId);
        }
    }
}
