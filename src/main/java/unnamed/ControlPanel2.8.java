package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import com.jalvilix.audio.efx.Effect;

public class ControlPanel2 extends SequencerBase implements MidiEventListener, ProcessorListener, Listener {
    public static final int[] TRACK_SLOTS = {0, 1, 2, 3, 4};
    public static final int[] UNIT_SLOTS = {0, 1, 2, 3, 4};
    public static final int[] PANEL_SLOTS = {0, 1, 2, 3, 4};
    private static final int CHECK_TIME_ANTI_HANG = 1;
    private static final int CC_TARGET_FOLLOW_PLAYBACK = 1;
    private static final int MODE_INITIALIZE_BANK = 84;
    private static final int MODE_INITIALIZE_RECORD = 121;
    public KeyboardPanel leftPanelState;
    public HandlerThread handlerThread;
    public Handler handler;
    public KeyboardPanel bottomPanelState;
    public Engine engine;
    public boolean mSustained;
    public boolean mLatched;
    public long mTimeLastPoll;
    public Dispatcher[] dispatchers;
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
    public boolean holdActive = false;
    public int mFocus = 0;
    public boolean mIsTracking = true;
    public boolean mIsDirty = false;
    public boolean mAutoRefresh = true;
    public int mPosition = 1;
    public boolean mIsLongPress = false;
    public PeriodicTimer mStopCallback = null;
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
            pendingTask();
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
            refreshMarkers();
            syncDispatchers();
            resetDispatchers();
            refreshDispatchers(true);
        }
    };
    public Handler midiHandler = null;
    public Handler executor = null;
    public double tempo = 120.0;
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
     * mRoutine is created before super.attach, so it is already set while the base class attaches.
     */
    @Override 
    public void attach(ResampledAudioSource s) {
        mRoutine = new ProcessorAdapter(this);

        super.attach(s);

            // After attaching, unit 0 is unmuted, the mode is set from initialMode, the panel
            // starts disabled and the pending count is reset.
            setUnitMuted(0,false);
            MidiConfig.setMode(initialMode);
            mIsEnabled = false;
            Settings.pendingCount = 0;
            // Animation and timer threads start only when enabled in Settings; the polling thread
            // always starts.
            if ( Settings.animationEnabled ) startAnimationThread();
            if ( Settings.timerEnabled ) startTimerThread();
            startPollingThread();

            // Enabled-state changes go to applyPendingFlag, while connection changes drive the
            // highlight state.
            DeviceMonitor.setEnabledListener(new DeviceMonitor.EnabledListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    applyPendingFlag(enabled);
                }
            });

            DeviceMonitor.setConnectionListener(new DeviceMonitor.EnabledListener() {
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
        if ( MidiConfig.trackCount <= t ) return;

        applyNoteToPad(t,p,v,false,-1);
        switch (p) {
            // Parameters 2 and 27 reset the main position, and 9 notifies the track dispatcher.
            case 2: setMainPosition(t,0); break;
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
            case 27: setMainPosition(t,0); break;
            default:
                // Any other parameter refreshes the display only for the selected track.
                if ( t == selectedTrack ) onDisplayReady(false);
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

    public void refreshPanels() {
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
    public void showEffect(EffectView view, EffectSlot slot, boolean mirrored, boolean enabled) {
        Effect effect = slot.getEffect();
        // With no effect, the view gets "-" as its name, no images or texts, no switchable parts
        // and a step count of 0. The slot's params are still shown.
        if ( effect == null ) {
            view.show("-", null, null, null, null, false, slot.getParam(0) == 1, false, slot.getParam(1) == 1, 0,
                    slot.getParam(2) == 1, slot.getParam(3), slot.getParam(4) == 1, enabled);
            return;
        }
        // Mirroring swaps the first and second images and texts, but the switchable flags keep
        // their order.
        view.show(effect.getName(), mirrored ? effect.secondImage : effect.firstImage,
                mirrored ? effect.secondText : effect.firstText, mirrored ? effect.firstImage : effect.secondImage,
                mirrored ? effect.firstText : effect.secondText, effect.firstSwitchable, slot.getParam(0) == 1,
                effect.secondSwitchable, slot.getParam(1) == 1, effect.stepCount, slot.getParam(2) == 1,
                slot.getParam(3), slot.getParam(4) == 1, enabled);
    }

    /**
     * Acts only when the current sequencer has type 1, whose current track is taken to be a
     * SynthVoice3.
     */
    public void resetSynthState() {
        Sequencer seq = this.currentSequencer;
        if ( seq == null ) return;
        if ( seq.sequencerType != 1 ) return;

        SynthTrack track = (SynthTrack)((SynthVoice3)seq.currentTrack).engine.activeTrack;
        // A held track is released before latch and sustain are cleared, so the lights match the
        // track.
        if ( track.isHolding() ) track.release();
        mLatched = false;
        mSustained = false;
        statusLights.setLatched(false);
        statusLights.setSustained(false);
        // The parameter light is on only when parameter 37 equals 1.
        statusLights.setParamActive(track.getParam(37) == 1);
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
        if ( (MidiConfig.noteFlags & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return;

        // The level is clamped only when a mapping mode is active. Mode 0 passes it through
        // unchanged.
        if ( MidiConfig.mappingMode != 0 ) a = clampLevel(a);

        int nt = MidiConfig.unitCount;
        int unit = selectedUnit;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( MidiConfig.matchesUnit(ii,unit,x,y) ) {
                // Note-off only stores the level in the pad state; velocity s is not used.
                setPadState(ii,(byte)a);
            }
        }
        int np = MidiConfig.trackCount;
        int track = selectedTrack;
        for ( ii = 0; ii < np; ii++ ) {
            if ( MidiConfig.matchesTrack(ii,track,x,y) ) {
                releaseNoteById(ii,false);
            }
        }
        if ( MidiConfig.matchesGlobal(x,y) ) {
            // Only lookup results 0-23 release a note, each with the same id; every other result
            // is ignored.
            int tp = NoteMap.playParams.lookup(a);
            switch (tp) {
                case 0: releaseNoteById(0,false); break;
                case 1: releaseNoteById(1,false); break;
                case 2: releaseNoteById(2,false); break;
                case 3: releaseNoteById(3,false); break;
                case 4: releaseNoteById(4,false); break;
                case 5: releaseNoteById(5,false); break;
                case 6: releaseNoteById(6,false); break;
                case 7: releaseNoteById(7,false); break;
                case 8: releaseNoteById(8,false); break;
                case 9: releaseNoteById(9,false); break;
                case 10: releaseNoteById(10,false); break;
                case 11: releaseNoteById(11,false); break;
                case 12: releaseNoteById(12,false); break;
                case 13: releaseNoteById(13,false); break;
                case 14: releaseNoteById(14,false); break;
                case 15: releaseNoteById(15,false); break;
                case 16: releaseNoteById(16,false); break;
                case 17: releaseNoteById(17,false); break;
                case 18: releaseNoteById(18,false); break;
                case 19: releaseNoteById(19,false); break;
                case 20: releaseNoteById(20,false); break;
                case 21: releaseNoteById(21,false); break;
                case 22: releaseNoteById(22,false); break;
                case 23: releaseNoteById(23,false); break;
                default: break;
            }
        }
        
        startTimerB();
    }

    public void setItemByte(int g, byte a) {
        setItemFlag(g,a,false,-1);    
    }

    /**
     * With no sequencer, or one not of type 0, this returns early and mIsDirty stays true.
     */
    public void releaseSoundFlag() {
        if ( mIsDirty ) {
            Sequencer seq = this.currentSequencer;
            if ( seq == null || seq.sequencerType != 0 ) return;
            ((ChannelSection)seq.currentTrack).refresh();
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
        
        if ( (MidiConfig.noteFlags & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return;

        if ( MidiConfig.mappingMode != 0 ) a = clampLevel(a);
        
        int nt = MidiConfig.unitCount;
        int unit = selectedUnit;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( MidiConfig.matchesUnit(ii,unit,x,y) ) {
                // The level and velocity are narrowed to bytes, so values above 127 wrap: 200
                // becomes -56.
                setPadNoteAndRefresh(ii,(byte)a,(byte)s);
            }
        }
        int np = MidiConfig.trackCount;
        int track = selectedTrack;
        for ( ii = 0; ii < np; ii++ ) {
            if ( MidiConfig.matchesTrack(ii,track,x,y) ) {
                setPairValue(ii,(byte)a,(byte)s);
            }
        }
        if ( MidiConfig.matchesGlobal(x,y) ) {
            // Lookup result ranges map to indexed actions by offset. 0-23 set the mixer value with
            // velocity s. 48-71 call redrawStepRange(tp - 48). 72-83 call updateIfBelow(tp - 72).
            // 85-108 call redrawFromStep(tp - 85). 109-120 call updateIfOutdated(tp - 109).
            // 128-191 call selectBank(tp - 128), so 130 selects bank 2. Results 24-47, 122-125,
            // 192-200 and anything above 203 do nothing.
            int tp = NoteMap.playParams.lookup(a);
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
                case MODE_INITIALIZE_BANK: fillBank(); animate(); refreshAll2(); break;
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
                case MODE_INITIALIZE_RECORD: fillActiveSlot(); animate(); refreshAll2(); break;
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
                case 201: onVisibilityChanged(true,false,true); break;
                case 202: toggleMainFlags(true,true); break;
                case 203: applyMode(true); break;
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
        refreshVoice(g);
    }

    /**
     * With no sequencer, or one not of type 1, this returns early and holdActive stays true.
     */
    public void clearPendingFlag() {
        if ( holdActive ) {
            Sequencer seq = this.currentSequencer;
            if ( seq == null || seq.sequencerType != 1 ) return;
            ((SynthVoice3)seq.currentTrack).refresh();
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
        int np = MidiConfig.trackCount;
        
        if ( np <= t ) return;
        if ( b < 0 || b >= MidiConfig.bankCount ) return;
        
        tt = sequencers[t];
        tt.selectEntry(b,true,false);
        // A playing track's slot flag is updated before the track slot is reset.
        if ( tt.playing ) updateSlotFlag(t,0,false);
        resetTrackSlot(t,0);
    }

    /**
     * Pitch bend is gated by controlFlags, not noteFlags, and writes parameter 41 of each matching
     * unit.
     */
    @Override 
    public void onPitchBend(Canvas2 g, int x, int y, int a) {
        if ( !isAudioReady() ) return;

        int ii;
        
        if ( (MidiConfig.controlFlags & CC_TARGET_FOLLOW_PLAYBACK) != CC_TARGET_FOLLOW_PLAYBACK ) return; 
        
        int nt = MidiConfig.unitCount;
        int unit = selectedUnit;
        for ( ii = 0; ii < nt; ii++ ) {
            if ( MidiConfig.matchesUnit(ii,unit,x,y) ) {
                // The bend is scaled with bounds -100 and 100 before being narrowed to a byte.
                // Only a result within those bounds stays inside the byte range.
                applyControlChange(ii,41,(byte)NoteMap.scaleToShortRange(a,-100,100),false,-1);
                // Panels are redrawn only when the matching unit is the selected one.
                if ( ii == selectedUnit ) refreshPanels();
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
                if ( t == selectedTrack ) onDisplayReady(true);
                break;
        }
    }

    /**
     * Dispatchers are reset only when dispatch is true, after all views have refreshed.
     */
    public void refreshViews(boolean dispatch) {
        refreshIndicators();
        refreshMeters();
        pushVolumeLevels();
        refreshPads();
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

        if ( Settings.useFlaggedBanks ) applyFlaggedBank(t,false);
        else applyPlainBank(t,false);

        applyDefaults();
    }

    /**
     * Control changes are accepted and ignored here.
     */
    @Override 
    public void onControlChange(Canvas2 g, int x, int y, int a, int t) {
    }
}
